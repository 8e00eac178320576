/*
 * Builds NV21 test frames by drawing text on a white ARGB bitmap and converting its pixels.
 */
package com.vellara;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Arrays;

/**
 * Test frames: black text drawn on white, as NV21 with neutral chroma.
 */
public final class Frames {
    private Frames() {
    }

    /** lines[i] is drawn 40 px high with its baseline at ys[i], starting at x. */
    public static byte[] nv21WithText(int width, int height, int x, int[] ys, String... lines) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(40);
        // ys must have at least as many entries as lines, or ArrayIndexOutOfBoundsException is
        // thrown.
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], x, ys[i], paint);
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int i = 0; i < pixels.length; i++) {
            // The red channel serves as luma because black-on-white text is grey, so red equals
            // the grey level; anti-aliased edges give values in between.
            nv21[i] = (byte) Color.red(pixels[i]);
        }
        // The remaining width*height/2 chroma bytes are 128, meaning no colour. For 640x480 that
        // is 307200 luma bytes followed by 153600 chroma bytes.
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        return nv21;
    }
}
