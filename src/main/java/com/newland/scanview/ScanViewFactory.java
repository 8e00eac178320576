/*
 * Builds the scan platform views Flutter asks for. Each view gets its context, view id, creation
 * arguments and the single method channel passed in at construction. Arguments are decoded with
 * StandardMessageCodec before they reach create.
 */
package com.newland.scanview;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

/**
 * Creates the PDA scan views; every view reports on the one channel the plug-in hands in.
 */
public class ScanViewFactory extends PlatformViewFactory {
    private final MethodChannel methodChannel;

    /** The views talk through methodChannel alone, so the messenger is not kept. */
    public ScanViewFactory(BinaryMessenger messenger, MethodChannel methodChannel) {
        super(StandardMessageCodec.INSTANCE);
        this.methodChannel = methodChannel;
    }

    @Override
    @SuppressWarnings("unchecked")
    public PlatformView create(Context context, int id, Object args) {
        // A null args passes the unchecked cast as null; any non-map value throws
        // ClassCastException here.
        return new ScanView(context, id, (Map<String, Object>) args, methodChannel);
    }
}
