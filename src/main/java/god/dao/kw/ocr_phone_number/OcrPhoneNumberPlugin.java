/*
 * Connects a Flutter method channel to an OCR controller that reads phone numbers from camera
 * frames. A "getOcrPhoneNumbers" call stores its reply object, wraps the NV21 bytes, width and
 * height into a frame and hands that frame to the controller. The controller later calls
 * handleOcrResult, which keeps the labels matching a mobile-number pattern and answers the stored
 * reply with those numbers and a JPEG of the controller's result image, or with an error. The
 * controller exists only while an activity is attached, so frames can be processed only after
 * onAttachedToActivity has run.
 */
package god.dao.kw.ocr_phone_number;

import android.app.Activity;
import android.graphics.Bitmap;

import com.ant.phone.xmedia.algorithm.OCR;
import com.vellaVo.OCRController;
import com.vellaVo.tool.DeviceType;
import com.vellaVo.tool.model.NV21Frame;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class OcrPhoneNumberPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, OCRController.OcrHandler, ActivityAware {

    private static final String TAG = "OcrPhoneNumberPlugin";
    private static final String CHANNEL = "god.dao.kw/ocr_phone_number";
    private static final String ARGUMENT_KEY_DATA = "data";
    private static final String ARGUMENT_KEY_WIDTH = "width";
    private static final String ARGUMENT_KEY_HEIGHT = "height";
    private MethodChannel channel;
    private OCRController mOcrController;
    /**
     * Reply of the latest call, kept so the asynchronous handleOcrResult can answer it; each new
     * call overwrites it.
     */
    private MethodChannel.Result result;
    private Activity activity;

    /**
     * Optional prefix 0, 86 or +86, then 1, a digit from 3 to 9 and nine more digits;
     * "13812345678" and "+8613812345678" both match, "12812345678" does not.
     */
    private static final String regex = "(?:0|86|\\+86)?1[3456789]\\d{9}";

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Removing the handler stops the engine from dispatching further calls to this instance.
        channel.setMethodCallHandler(null);
        mOcrController = null;
        activity = null;
        result = null;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Stored before dispatch so that both the error path here and the later OCR callback reply
        // through the same object.
        this.result = result;
        if (call.method.equals("getOcrPhoneNumbers")) {
            byte[] data = call.argument(ARGUMENT_KEY_DATA);
            // Dart must send width and height as integers, since the values are unboxed to int.
            int width = call.argument(ARGUMENT_KEY_WIDTH);
            int height = call.argument(ARGUMENT_KEY_HEIGHT);
            try {
                NV21Frame frame = new NV21Frame(data, width, height, 0, 1);
                // On success nothing is replied here; the answer comes when the controller calls
                // handleOcrResult.
                mOcrController.onFrame(frame);
            } catch (Exception e) {
                e.printStackTrace();
                // Failures in building or submitting the frame are reported with code "500" and
                // the exception message.
                result.error("500", e.getMessage(), null);
            }
        } else {
            result.notImplemented();
        }
    }

    @Override
    public void handleOcrResult(List<OCR.Result> results) {
        List<String> phoneNumbers = new ArrayList<>();
        if (results != null) {
            for (int i = 0; i < results.size(); i++) {
                String phone = results.get(i).label;
                // The whole label must match, so a label such as "Tel 13812345678" is dropped.
                if (isValidPhoneNumber(phone)) {
                    phoneNumbers.add(phone);
                }
            }
        }
        if (phoneNumbers.size() > 0) {
            // The image is read from the controller's result map under the key "resultImage" and
            // sent as JPEG at quality 100.
            Bitmap bitmap = (Bitmap) mOcrController.resultImage().get("resultImage");
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            Map<String, Object> map = new HashMap<>();
            map.put("phoneNumbers", phoneNumbers);
            map.put("bytes", outputStream.toByteArray());
            result.success(map);
        } else {
            // A null result list and a list with no matching label both end here with code "405".
            result.error("405", "未识别到到有效手机号码，请重试", null);
        }
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        activity = binding.getActivity();
        mOcrController = new OCRController(activity, DeviceType.PDA, this);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // A configuration change is treated as a full detach, and reattaching builds a fresh
        // controller.
        onDetachedFromActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivity() {
        mOcrController = null;
        activity = null;
    }

    private byte[] toByteArray(Object object) {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        ObjectOutputStream out;
        byte[] bytes = null;
        try {
            out = new ObjectOutputStream(bout);
            out.writeObject(object);
            out.flush();
            bytes = bout.toByteArray();
            out.close();
            bout.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    private boolean isValidPhoneNumber(String str) {
        return Pattern.compile(regex).matcher(str).matches();
    }
}
