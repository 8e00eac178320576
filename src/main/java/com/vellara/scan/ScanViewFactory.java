/*
 * Builds scan platform views for Flutter. A factory made with type ZBAR creates a ZbarScanView,
 * and any other type creates an HmsScanView. The creation args, decoded by StandardMessageCodec,
 * go to the view as a map of booleans.
 */
package com.vellara.scan;

import android.app.Activity;
import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

public class ScanViewFactory extends PlatformViewFactory {
    private final static String TAG = "ScanViewFactory";
    private final Activity activity;
    private final BinaryMessenger messenger;
    static final int HW = 1;
    static final int ZBAR = 2;
    private final int type;

    ScanViewFactory(Activity activity, BinaryMessenger messenger, int type) {
        super(StandardMessageCodec.INSTANCE);
        this.activity = activity;
        this.messenger = messenger;
        this.type = type;
    }

    @Override
    public PlatformView create(Context context, int id, Object args) {
        // The cast is unchecked: keys and values are not checked against String and Boolean here.
        @SuppressWarnings("unchecked") final Map<String, Boolean> params = (Map<String, Boolean>) args;
        boolean isFullScreen = false;
        // Null params, or a missing isFullScreen key, throws while unboxing. The catch prints the
        // error and leaves isFullScreen false.
        try {
            isFullScreen = params.get("isFullScreen");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (type == ZBAR) {
            return new ZbarScanView(activity, context, messenger, id, isFullScreen, params);
        } else {
            return new HmsScanView(activity, context, messenger, id, isFullScreen, params);
        }
    }
}
