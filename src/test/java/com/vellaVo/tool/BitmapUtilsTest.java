/*
 * Tests BitmapUtils' two createBitmap forms and its Base64 encoder on small, known pictures. frame
 * builds an NV21 frame whose only dark area is a band on the left, so after cropping and turning,
 * the band's new position shows the direction of the turn.
 */
package com.vellaVo.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {

    /** A white 640x480 NV21 frame with a black band along the left 40 columns of its top-left quarter. */
    private static byte[] frame() {
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        Arrays.fill(nv21, (byte) 255);
        // Chroma at 128 is neutral, so every pixel is grey and luma alone decides light or dark.
        Arrays.fill(nv21, 640 * 480, nv21.length, (byte) 128);
        for (int y = 0; y < 240; y++) {
            // Rows 0 to 239 get their first 40 luma bytes set to 0.
            Arrays.fill(nv21, y * 640, y * 640 + 40, (byte) 0);
        }
        return nv21;
    }

    private static boolean dark(Bitmap bitmap, int x, int y) {
        // Pixels are grey, so the red channel alone decides dark; anything below 64 counts.
        return Color.red(bitmap.getPixel(x, y)) < 64;
    }

    @Test
    public void cropsAFrameAndTurnsItClockwise() {
        // The crop {0, 0, 320, 240} keeps the 320x240 top-left quarter, and the 90-degree turn
        // swaps it to 240 wide and 320 high.
        Bitmap bitmap = BitmapUtils.createBitmap(frame(), 640, 480, new int[]{0, 0, 320, 240}, 90);

        assertEquals(240, bitmap.getWidth());
        assertEquals(320, bitmap.getHeight());
        // the band on the left edge now runs along the top
        assertTrue(dark(bitmap, 120, 10));
        assertTrue(!dark(bitmap, 120, 300) && !dark(bitmap, 10, 160));
    }

    @Test
    public void keepsTheWholeFrameWithoutAFourValueCrop() {
        // A crop with only three values is not applied, so the full 640x480 frame comes back.
        Bitmap bitmap = BitmapUtils.createBitmap(frame(), 640, 480, new int[]{0, 0, 320}, 0);

        assertEquals(640, bitmap.getWidth());
        assertEquals(480, bitmap.getHeight());
    }

    @Test
    public void turnsPixelsAndEncodesThemAsBase64() {
        int[] pixels = new int[4 * 2];
        Arrays.fill(pixels, Color.WHITE);
        pixels[0] = Color.BLACK;
        // Turning 4x2 pixels by 90 degrees gives 2x4. The black pixel moves from (0,0) to (1,0),
        // the top-right corner, which shows the turn is clockwise.
        Bitmap bitmap = BitmapUtils.createBitmap(pixels, 4, 2, 90);

        assertEquals(2, bitmap.getWidth());
        assertEquals(4, bitmap.getHeight());
        assertEquals(Color.BLACK, bitmap.getPixel(1, 0));
        // PNG at quality 100 is lossless, so the decoded pixel still matches exactly.
        byte[] png = Base64.decode(BitmapUtils.encodeToBase64(bitmap, Bitmap.CompressFormat.PNG, 100), Base64.DEFAULT);
        assertEquals(Color.BLACK, BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(1, 0));
    }
}
