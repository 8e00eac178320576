/*
 * Hosts the two Flutter plug-ins in plain Java and picks one path from -Dcase. Each test instance
 * builds one DartExecutor, one PlatformViewsController and a binding over both, and hands that
 * binding to whichever plug-in is attached. The OCR path attaches OcrPhoneNumberPlugin to the
 * binding and an activity, invokes a method on its channel with a frame's bytes and size, and
 * prints or saves the reply. The scan-view path points external storage at a folder and registers
 * a handler for calls sent toward Dart. It then creates the view through the controller, sends
 * scanner broadcasts with pauses between them so frames and callbacks can arrive, and disposes the
 * view at the end.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import god.dao.kw.ocr_phone_number.OcrPhoneNumberPlugin;
import god.dao.newland_scan_view.NewlandScanViewPlugin;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewsController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * The Flutter engine's part for the two plug-ins: -Dcase=ocrPhoneNumbers or -Dcase=newlandScanView.
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterHostExample {
    private final DartExecutor engine = new DartExecutor();
    private final PlatformViewsController views = new PlatformViewsController();
    /**
     * engine and views are shared through this binding, so a plug-in attached to it is reached
     * through the same engine and controller that the test calls.
     */
    private final FlutterPlugin.FlutterPluginBinding binding = new FlutterPlugin.FlutterPluginBinding(engine, views);
    /**
     * The activity is built and set up when the test instance is created, before run picks a path.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void run() throws Exception {
        // Any other value, or no -Dcase at all, runs the OCR path.
        if ("newlandScanView".equals(System.getProperty("case"))) {
            newlandScanView();
        } else {
            ocrPhoneNumbers();
        }
    }

    private void ocrPhoneNumbers() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        OcrPhoneNumberPlugin plugin = new OcrPhoneNumberPlugin();
        plugin.onAttachedToEngine(binding);
        // The activity binding is a lambda that only supplies the activity.
        plugin.onAttachedToActivity(() -> activity);
        Map<String, Object> args = new HashMap<>();
        args.put("data", Files.readAllBytes(Path.of(System.getProperty("frame"))));
        // Integer.getInteger returns null when the property is missing or not a number, so the map
        // can hold null sizes.
        args.put("width", Integer.getInteger("width"));
        args.put("height", Integer.getInteger("height"));
        // Falls back to "getOcrPhoneNumbers" when -Dmethod is not set.
        String method = System.getProperty("method", "getOcrPhoneNumbers");
        engine.invokePlatform("god.dao.kw/ocr_phone_number", new MethodCall(method, args), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                Map<?, ?> map = (Map<?, ?>) result;
                // The reply must be a map with a byte array under "bytes"; jpeg.length throws
                // NullPointerException when that entry is missing.
                byte[] jpeg = (byte[]) map.get("bytes");
                System.out.println("phoneNumbers=" + map.get("phoneNumbers") + " bytes=" + jpeg.length);
                String out = System.getProperty("out");
                if (out != null) {
                    try (FileOutputStream file = new FileOutputStream(out)) {
                        file.write(jpeg);
                    } catch (Exception e) {
                        // Wrapped because success cannot throw a checked IOException.
                        throw new RuntimeException(e);
                    }
                }
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                System.out.println("error " + errorCode + " " + errorMessage);
            }

            @Override
            public void notImplemented() {
                System.out.println("notImplemented");
            }
        });
    }

    private void newlandScanView() throws Exception {
        // the PDA's SD card, kept under target/ so that the saved pictures outlive the run
        Path sdCard = Files.createDirectories(Path.of("target", "pda-sdcard")).toAbsolutePath();
        // Environment now reports sdCard as its external storage directory.
        ShadowEnvironment.setExternalStorageDirectory(sdCard);
        // Without the mounted state, Environment would not report the storage as usable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Answers the calls the plug-in sends toward Dart on this channel. It prints each frame's
        // size, data length and the optional img and sheetCode, then replies success(null) so the
        // sender's call completes.
        engine.setDartHandler("god.dao.kw/newLand_scan_view", (call, result) -> {
            Map<?, ?> map = (Map<?, ?>) call.arguments;
            System.out.println("callback width=" + map.get("width") + " height=" + map.get("height")
                    + " data=" + ((byte[]) map.get("data")).length + " img=" + orDash(map.get("img"))
                    + " sheetCode=" + orDash(map.get("sheetCode")));
            result.success(null);
        });
        // Attached only after the handler is registered, so a callback sent as soon as the view
        // exists finds it.
        new NewlandScanViewPlugin().onAttachedToEngine(binding);
        Map<String, Object> args = new HashMap<>();
        args.put("isSaveImage", true);
        // View id 0 of type "OcrView4NewLand", created with isSaveImage set to true.
        PlatformView view = views.createView(activity, "OcrView4NewLand", 0, args);
        letFramesArrive();

        String barcode = System.getProperty("barcode");
        System.out.println("broadcast SCAN_STATE=ok SCAN_BARCODE1=" + barcode);
        // A successful scan broadcast; without -Dbarcode the SCAN_BARCODE1 extra is null.
        activity.sendBroadcast(new Intent("nlscan.action.SCANNER_RESULT").putExtra("SCAN_BARCODE1", barcode).putExtra("SCAN_STATE", "ok"));
        letFramesArrive();
        System.out.println("broadcast SCAN_STATE=fail");
        // A failed scan broadcast with no barcode extra.
        activity.sendBroadcast(new Intent("nlscan.action.SCANNER_RESULT").putExtra("SCAN_STATE", "fail"));
        letFramesArrive();
        String custom = System.getProperty("custom");
        // The third, custom-action broadcast is sent only when -Dcustom is given.
        if (custom != null) {
            System.out.println("broadcast com.scanner.broadcast data=" + custom);
            activity.sendBroadcast(new Intent("com.scanner.broadcast").putExtra("data", custom));
            letFramesArrive();
        }
        // Disposed only after the last pause, so callbacks from every broadcast have had time to
        // arrive.
        view.dispose();
    }

    /** About a second of the PDA's frames, with the main looper run between them. */
    private static void letFramesArrive() throws InterruptedException {
        // Ten rounds of a real 100 ms sleep plus 300 ms of looper time give about one second of
        // wall time and three seconds of main-looper time. Background threads and delayed
        // main-thread messages therefore both get to run.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }

    /**
     * Prints "-" for absent optional entries instead of "null".
     */
    private static Object orDash(Object value) {
        return value == null ? "-" : value;
    }
}
