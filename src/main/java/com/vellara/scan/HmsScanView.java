package com.vellara.scan;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.vellara.scan.draw.HwScanView;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

/**
 * Flutter platform view wrapping HwScanView. Each instance handles calls on its own channel.
 */
public class HmsScanView implements PlatformView, MethodChannel.MethodCallHandler {
    private final static String TAG = "HmsScanView";

    private HwScanView hwScanView;

    HmsScanView(Activity activity, Context context, BinaryMessenger messenger, int id, boolean isFullScreen, Map<String, Boolean> params) {
        // The view id in the channel name keeps several views from sharing one handler.
        // ZbarScanView uses the same prefix.
        new MethodChannel(messenger, "com.vellara.scan/scanview_" + id).setMethodCallHandler(this);
        hwScanView = new HwScanView(context, null, params);
        // Spotting starts as soon as the view is created, without waiting for startSpot.
        hwScanView.startSpot();
    }

    @Override
    public void onMethodCall(@NonNull MethodCall methodCall, @NonNull MethodChannel.Result result) {
        // Only startSpot, stopSpot and offScan reply with "ok". The other handled methods send no
        // reply at all.
        switch (methodCall.method) {
            case "startCamera":
                hwScanView.startCamera();
                break;
            case "stopCamera":
                hwScanView.stopCamera();
                break;
            case "startSpot":
                hwScanView.startSpot();
                result.success("ok");
                break;
            case "stopSpot":
                hwScanView.stopSpot();
                result.success("ok");
                break;
            // Only acknowledges the call; the view's state is not changed.
            case "offScan":
                result.success("ok");
                break;
            case "showScanRect":
                // A missing or null "isFull" argument throws NullPointerException when unboxed.
                boolean isFullScreen = methodCall.argument("isFull");
                hwScanView.showScanRectMiddle(isFullScreen);
                break;
            case "turnFlashOn":
                hwScanView.openFlashlight();
                break;
            case "turnFlashOff":
                hwScanView.closeFlashlight();
                break;
            case "setOcr":
                boolean isOcr = methodCall.argument("isOcr");
                hwScanView.setOcr(isOcr);
                break;
            case "setBaiduOcr":
                boolean isBaiduOcr = methodCall.argument("isBaiduOcr");
                hwScanView.setBaiduOcr(isBaiduOcr);
                break;
            case "setSaveImageToGallery":
                boolean isSaveImageToGallery = methodCall.argument("isSaveImageToGallery");
                hwScanView.setSaveImageToGallery(isSaveImageToGallery);
                break;
            default:
                result.notImplemented();
                break;
        }
    }


    @Override
    public View getView() {
        return hwScanView;
    }

    @Override
    public void dispose() {
        // Flutter calls dispose when the platform view is removed.
        hwScanView.onDestroy();
    }

}
