/*
 * Calls the phone-number OCR plugin the way Dart would, through the DartExecutor messenger on the
 * plugin's channel, and checks its replies. Before every test, attach builds an activity, grants
 * storage read access and attaches a fresh plugin to both the engine and the activity. call sends
 * a 1280 by 720 NV21 frame drawn by Frames and records the kind of each reply in replies, keeping
 * the last success value in reply. The messenger delivers calls on the calling thread, so replies
 * is complete by the time call returns.
 */
package god.dao.kw.ocr_phone_number;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.BitmapFactory;

import com.vellaVo.AntVideoOCREngine;
import com.vellara.Frames;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformViewsController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OcrPhoneNumberPluginTest {
    private static final String CHANNEL = "god.dao.kw/ocr_phone_number";
    private final DartExecutor engine = new DartExecutor();
    private final List<String> replies = new ArrayList<>();
    private Object reply;
    private Application application;

    @Before
    public void attach() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        application = (Application) activity.getApplicationContext();
        // Storage read access is granted up front. The permission test below denies it to see the
        // plugin refuse.
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        OcrPhoneNumberPlugin plugin = new OcrPhoneNumberPlugin();
        // Attaching to the engine registers the plugin's handler on CHANNEL. The activity binding
        // supplies the activity, and without it the plugin answers 500, as a test below shows.
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(engine, new PlatformViewsController()));
        plugin.onAttachedToActivity(() -> activity);
    }

    private void call(String method, byte[] frame) {
        Map<String, Object> args = new HashMap<>();
        // The size given here must match what Frames drew, 1280 by 720, for the plugin to read the
        // frame correctly.
        args.put("data", frame);
        args.put("width", 1280);
        args.put("height", 720);
        engine.invokePlatform(CHANNEL, new MethodCall(method, args), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                replies.add("success");
                reply = result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                replies.add("error " + errorCode);
            }

            @Override
            public void notImplemented() {
                replies.add("notImplemented");
            }
        });
    }

    @Test
    public void readsThePhoneNumbersInTheFrame() {
        // Two numbers, each drawn at its own position from the array, come back in that order. The
        // leading plus and country code of the second stay part of the number.
        call("getOcrPhoneNumbers", Frames.nv21WithText(1280, 720, 420, new int[]{250, 400}, "13812345678", "+8613987654321"));

        assertEquals(List.of("success"), replies);
        Map<?, ?> result = (Map<?, ?>) reply;
        assertEquals(List.of("13812345678", "+8613987654321"), result.get("phoneNumbers"));
        byte[] jpeg = (byte[]) result.get("bytes");
        // The JPEG that comes back is 512 pixels wide, not 1280, so the picture is not sent at the
        // full width of the frame.
        assertEquals(512, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
    }

    @Test
    public void answers405WhenNoLabelInTheReadingRegionIsAPhoneNumber() {
        // a second digit of 2 is no mobile number, and a valid number left of the region is not read
        call("getOcrPhoneNumbers", Frames.nv21WithText(1280, 720, 420, new int[]{250}, "12812345678"));
        call("getOcrPhoneNumbers", Frames.nv21WithText(1280, 720, 20, new int[]{250}, "13812345678"));

        // Both failures give code 405, so the reply cannot tell a misread label apart from a
        // number outside the region.
        assertEquals(List.of("error 405", "error 405"), replies);
    }

    @Test
    public void answers405WithoutTheStoragePermissionAndReadsOnceItIsGranted() throws Exception {
        // AntVideoOCREngine keeps a static instance. Clearing it means the refusal below meets a
        // first start, not an engine left over from an earlier test.
        Field instance = AntVideoOCREngine.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        shadowOf(application).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        byte[] frame = Frames.nv21WithText(1280, 720, 420, new int[]{250}, "13812345678");
        call("getOcrPhoneNumbers", frame);
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The same frame succeeds once the permission is granted, so the earlier refused start
        // does not block later calls.
        call("getOcrPhoneNumbers", frame);

        assertEquals(List.of("error 405", "success"), replies);
    }

    @Test
    public void answersAnErrorWhenCalledBeforeAnActivityIsAttached() {
        // The messenger keeps one handler per channel, so this plugin's handler replaces the one
        // set in attach. The call therefore reaches a plugin that never got an activity.
        new OcrPhoneNumberPlugin().onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(engine, new PlatformViewsController()));
        call("getOcrPhoneNumbers", Frames.nv21WithText(1280, 720, 420, new int[]{250}, "13812345678"));

        assertEquals(List.of("error 500"), replies);
    }

    @Test
    public void answersNotImplementedForOtherMethods() {
        // The empty frame does not matter here. Any method other than getOcrPhoneNumbers is
        // answered with notImplemented.
        call("foo", new byte[0]);

        assertEquals(List.of("notImplemented"), replies);
    }
}
