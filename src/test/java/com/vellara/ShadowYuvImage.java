package com.vellara;

import android.graphics.YuvImage;

import org.robolectric.annotation.Implements;

/**
 * The host's part: Robolectric has no shadow of YuvImage, so its JPEG encoder answers false. This
 * lets YuvImage's own native code run.
 */
@Implements(value = YuvImage.class, minSdk = 35, callNativeMethodsByDefault = true)
public class ShadowYuvImage {
}
