/*
 * Creates the scan platform view through its plugin and checks what the view sends to Dart over
 * its channel. It looks for preview frames carrying size, bytes and a saved image path, and for
 * the sheet code taken from a scanner result broadcast. createView writes a blank 1280 by 800
 * preview frame to a temporary file named by the nls.preview system property. It then registers a
 * Dart-side handler that records the arguments of each call in callbacks, and creates the view
 * with image saving on. Callbacks come in while the test waits, so each test polls with
 * awaitCallbacks, and stopEngine disconnects the scan tool and clears the property after every
 * test.
 */
package god.dao.newland_scan_view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.newland.broadcastreceiver.ScanResultReceiver;
import com.newland.pdalibrary.Native;
import com.newland.pdalibrary.ScanTool;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewsController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class NewlandScanViewPluginTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The Dart-side handler fills this list with one copied argument map per call, in the order
     * the calls arrived.
     */
    private final List<Map<String, Object>> callbacks = new ArrayList<>();

    @After
    public void stopEngine() {
        // Disconnect stops an engine the test left running. The property is cleared because system
        // properties live on across tests in the same JVM.
        new ScanTool(context).Disconnect();
        System.clearProperty("nls.preview");
    }

    private void awaitCallbacks(int count) throws InterruptedException {
        // Polls at most 50 times, about five seconds of real time, and returns without error on
        // timeout, leaving the assertions to fail. Each round sleeps for real so that work off the
        // main thread can run, then advances the paused main looper by 300 ms so that posted
        // messages are delivered.
        for (int i = 0; i < 50 && callbacks.size() < count; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }

    private PlatformView createView() throws Exception {
        File preview = File.createTempFile("preview", ".yv12");
        // 1280 * 800 * 3 / 2 = 1,536,000 bytes, one YV12 frame: a 1280 by 800 luma plane plus two
        // quarter-size chroma planes.
        Files.write(preview.toPath(), new byte[1280 * 800 * 3 / 2]);
        System.setProperty("nls.preview", preview.getPath());
        // With storage marked as mounted, a failed save in the test below comes from the blocked
        // folder and not from missing storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DartExecutor engine = new DartExecutor();
        // The handler is set before the plugin attaches, so no call from the new view is missed.
        // Each argument map is copied, so a later change by the sender cannot alter a recorded
        // entry.
        engine.setDartHandler("god.dao.kw/newLand_scan_view", (call, result) -> {
            callbacks.add(new HashMap<>((Map<String, Object>) call.arguments));
            result.success(null);
        });
        PlatformViewsController views = new PlatformViewsController();
        new NewlandScanViewPlugin().onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(engine, views));
        Map<String, Object> args = new HashMap<>();
        args.put("isSaveImage", true);
        // The view type and id must match what the plugin registers. isSaveImage set to true asks
        // for each picture to be saved and its path sent as img.
        return views.createView(context, "OcrView4NewLand", 1, args);
    }

    @Test
    public void sendsPreviewFramesAndTheScannedSheetCodeToDart() throws Exception {
        createView();

        awaitCallbacks(1);
        Map<String, Object> first = callbacks.get(0);
        assertEquals(1280, first.get("width"));
        assertEquals(800, first.get("height"));
        // The data is as long as the preview file, so the frame is passed on whole.
        assertEquals(1280 * 800 * 3 / 2, ((byte[]) first.get("data")).length);
        assertTrue(new File((String) first.get("img")).isFile());

        // Frames keep arriving, so the count taken before the broadcast marks where to look for
        // the sheet-code callback.
        int before = callbacks.size();
        context.sendBroadcast(new Intent("nlscan.action.SCANNER_RESULT")
                .putExtra("SCAN_BARCODE1", "YT1234567890123").putExtra("SCAN_STATE", "ok"));
        awaitCallbacks(before + 1);
        assertEquals("YT1234567890123", callbacks.get(before).get("sheetCode"));
    }

    @Test
    public void sendsNoImagePathWhenThePictureCannotBeSaved() throws Exception {
        File sdCard = Files.createTempDirectory("sdcard").toFile();
        // A plain file takes the place where the picture folder would go under the fake external
        // storage, so the folder cannot be made and saving fails.
        ShadowEnvironment.setExternalStorageDirectory(sdCard.toPath());
        assertTrue(new File(sdCard, "newland-pics").createNewFile());
        createView();

        awaitCallbacks(1);
        // img is still sent, with a null value, rather than being left out of the map.
        assertTrue(callbacks.get(0).containsKey("img"));
        assertNull(callbacks.get(0).get("img"));
    }

    @Test
    public void disposingTheViewStopsTheEngineAndUnregistersTheReceiver() throws Exception {
        createView().dispose();
        AtomicInteger frames = new AtomicInteger();
        // Set after dispose, this listener counts any frame the engine still delivers. None
        // arriving within 500 ms shows the engine has stopped.
        Native.setOnImageListenerEx((data, type, ver, cmd, coordinate, local, global, width, info) -> frames.incrementAndGet());
        Thread.sleep(500);

        assertEquals(0, frames.get());
        // After dispose, no ScanResultReceiver may remain registered with the application.
        assertTrue(shadowOf((Application) context).getRegisteredReceivers().stream()
                .noneMatch(wrapper -> wrapper.broadcastReceiver instanceof ScanResultReceiver));
    }
}
