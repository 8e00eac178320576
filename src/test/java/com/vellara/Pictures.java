/*
 * Draws codes with ZXing onto a white 640x480 bitmap, one code per pair of arguments, each encoded
 * at 560x120, placed at x 40 and stacked 200 px apart.
 */
package com.vellara;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

/**
 * Test pictures for the reader: white, with codes stacked from the top.
 */
public final class Pictures {
    private Pictures() {
    }

    /** codes alternate format and text, e.g. CODE_128, "YT1", CODE_39, "ABC". */
    public static Bitmap withCodes(Object... codes) throws Exception {
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        for (int i = 0; i < codes.length; i += 2) {
            // Arguments must come in format-then-text pairs; an odd count throws
            // ArrayIndexOutOfBoundsException and a swapped pair throws ClassCastException.
            BitMatrix matrix = new MultiFormatWriter().encode((String) codes[i + 1], (BarcodeFormat) codes[i], 560, 120);
            // i / 2 is the code's index, so tops fall at 40, 240 and 440. A third code at 440
            // needs rows up to 559, past 480, and setPixel then throws.
            int top = 40 + i / 2 * 200;
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    if (matrix.get(x, y)) {
                        picture.setPixel(40 + x, top + y, Color.BLACK);
                    }
                }
            }
        }
        return picture;
    }
}
