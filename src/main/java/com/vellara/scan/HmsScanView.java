/*
 * Wraps an HwScanView as a Flutter platform view. It reacts to calls on a channel made just for
 * this view, and scanning starts right away. Each Dart method name maps to one view action:
 * camera, spot, flashlight, scan-rect layout or one of the three flags. dispose detaches the
 * channel before destroying the view.
 */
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

public class HmsScanView implements PlatformView, MethodChannel.MethodCallHandler {
    private final static String TAG = "HmsScanView";

    private HwScanView hwScanView;
    private MethodChannel channel;

    HmsScanView(Activity activity, Context context, BinaryMessenger messenger, int id, boolean isFullScreen, Map<String, Boolean> params) {
        // Adding the view id gives every view its own channel, so several views can share one
        // messenger; the Dart side must build the same name.
        channel = new MethodChannel(messenger, "com.vellara.scan/scanview_" + id);
        channel.setMethodCallHandler(this);
        hwScanView = new HwScanView(context, null, params);
        // Spotting starts at creation, before Dart has sent any startSpot call.
        hwScanView.startSpot();
    }

    @Override
    public void onMethodCall(@NonNull MethodCall methodCall, @NonNull MethodChannel.Result result) {
        // Every handled method replies with "ok".
        switch (methodCall.method) {
            case "startCamera":
                hwScanView.startCamera();
                result.success("ok");
                break;
            case "stopCamera":
                hwScanView.stopCamera();
                result.success("ok");
                break;
            case "startSpot":
                hwScanView.startSpot();
                result.success("ok");
                break;
            case "stopSpot":
                hwScanView.stopSpot();
                result.success("ok");
                break;
            // offScan only acknowledges the call and makes no change to the view.
            case "offScan":
                result.success("ok");
                break;
            case "showScanRect":
                // Dart must send isFull as a bool. A missing value cannot be unboxed into the
                // boolean.
                boolean isFullScreen = methodCall.argument("isFull");
                hwScanView.showScanRectMiddle(isFullScreen);
                result.success("ok");
                break;
            case "turnFlashOn":
                hwScanView.openFlashlight();
                result.success("ok");
                break;
            case "turnFlashOff":
                hwScanView.closeFlashlight();
                result.success("ok");
                break;
            case "setOcr":
                // As with isFull, the named argument must be present for the unboxing to succeed,
                // and the same holds for the two flags below.
                boolean isOcr = methodCall.argument("isOcr");
                hwScanView.setOcr(isOcr);
                result.success("ok");
                break;
            case "setBaiduOcr":
                boolean isBaiduOcr = methodCall.argument("isBaiduOcr");
                hwScanView.setBaiduOcr(isBaiduOcr);
                result.success("ok");
                break;
            case "setSaveImageToGallery":
                boolean isSaveImageToGallery = methodCall.argument("isSaveImageToGallery");
                hwScanView.setSaveImageToGallery(isSaveImageToGallery);
                result.success("ok");
                break;
            default:
                // Any name not listed above gets notImplemented, so Dart sees a missing-plugin
                // error.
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
        // The handler is removed first, so no late call reaches a view that has already been
        // destroyed.
        channel.setMethodCallHandler(null);
        hwScanView.onDestroy();
    }

}
