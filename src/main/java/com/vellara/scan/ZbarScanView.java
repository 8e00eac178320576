/*
 * Wraps a BarcodeView as a Flutter platform view driven by a channel made for this view id.
 * Scanning starts as soon as the view is built. The Dart method names match HmsScanView's except
 * that there is no showScanRect, so that call gets notImplemented here. dispose removes the
 * channel handler and then destroys the view.
 */
package com.vellara.scan;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.vellara.scan.draw.BarcodeView;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

public class ZbarScanView implements PlatformView, MethodChannel.MethodCallHandler {
    private final static String TAG = "ZbarScanView";

    private BarcodeView barcodeView;
    private MethodChannel channel;

    ZbarScanView(Activity activity, Context context, BinaryMessenger messenger, int id, boolean isFullScreen, Map<String, Boolean> params) {

        // Uses the same name pattern as HmsScanView, so Dart code can reach either kind of view by
        // id alone.
        channel = new MethodChannel(messenger, "com.vellara.scan/scanview_" + id);
        channel.setMethodCallHandler(this);

        // A null AttributeSet is passed because the view is built in code, not inflated from XML.
        barcodeView = new BarcodeView(context, null, params);

        // Spotting starts at creation, without waiting for a startSpot call from Dart.
        barcodeView.startSpot();
    }

    @Override
    public void onMethodCall(@NonNull MethodCall methodCall, @NonNull MethodChannel.Result result) {
        // Every handled method replies with "ok".
        switch (methodCall.method) {
            case "startCamera":
                barcodeView.startCamera();
                result.success("ok");
                break;
            case "stopCamera":
                barcodeView.stopCamera();
                result.success("ok");
                break;
            case "startSpot":
                barcodeView.startSpot();
                result.success("ok");
                break;
            case "stopSpot":
                barcodeView.stopSpot();
                result.success("ok");
                break;
            // offScan only acknowledges the call and changes nothing in the view.
            case "offScan":
                result.success("ok");
                break;
            case "turnFlashOn":
                barcodeView.openFlashlight();
                result.success("ok");
                break;
            case "turnFlashOff":
                barcodeView.closeFlashlight();
                result.success("ok");
                break;
            case "setOcr":
                // isOcr must be sent as a bool, since a missing value cannot be unboxed. The same
                // holds for the two flags below.
                boolean isOcr = methodCall.argument("isOcr");
                barcodeView.setOcr(isOcr);
                result.success("ok");
                break;
            case "setBaiduOcr":
                boolean isBaiduOcr = methodCall.argument("isBaiduOcr");
                barcodeView.setBaiduOcr(isBaiduOcr);
                result.success("ok");
                break;
            case "setSaveImageToGallery":
                boolean isSaveImageToGallery = methodCall.argument("isSaveImageToGallery");
                barcodeView.setSaveImageToGallery(isSaveImageToGallery);
                result.success("ok");
                break;
            default:
                // Unlisted names, including showScanRect, end up here.
                result.notImplemented();
                break;
        }
    }


    @Override
    public View getView() {
        return barcodeView;
    }

    @Override
    public void dispose() {
        // Removing the handler first stops calls from reaching the view after onDestroy.
        channel.setMethodCallHandler(null);
        barcodeView.onDestroy();
    }

}
