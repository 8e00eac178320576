/*
 * Converts camera frames to bitmaps and bitmaps to Base64 text. NV21 bytes are compressed to JPEG
 * at quality 100 through YuvImage, decoded back, then cropped and rotated in a single createBitmap
 * call. An ARGB int array can also become a rotated bitmap.
 */
package com.vellaVo.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    public static Bitmap createBitmap(byte[] data, int width, int height,
                                      int[] cropRect, int rotation) {
        YuvImage yuv = new YuvImage(data, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        // The whole frame is compressed, and cropping happens only after decoding.
        yuv.compressToJpeg(new Rect(0, 0, yuv.getWidth(), yuv.getHeight()),
                100, out);

        byte[] compressed = out.toByteArray();

        //bitmap
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        Bitmap bitmap  = BitmapFactory.decodeByteArray(compressed, 0, compressed.length, options);

        //crop
        int[] cropped = new int[4];
        // A null crop rect, or one without exactly four entries, keeps the full bitmap.
        if(cropRect == null || cropRect.length != 4){
            cropped[0] = 0;
            cropped[1] = 0;
            cropped[2] = bitmap.getWidth();
            cropped[3] = bitmap.getHeight();
        }else {
            // Entries 2 and 3 become the width and height passed to createBitmap, not right and
            // bottom. For example, {10, 20, 100, 50} on a 640x480 frame gives a 100x50 region
            // starting at (10, 20).
            cropped[0] = Math.max(cropRect[0], 0);
            cropped[1] = Math.max(cropRect[1], 0);
            cropped[2] = Math.min(cropRect[2], bitmap.getWidth());
            cropped[3] = Math.min(cropRect[3], bitmap.getHeight());
        }

        //rotate
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // filter=true smooths the pixels when the matrix rotates by an angle that is not a
        // multiple of 90.
        bitmap = Bitmap.createBitmap(bitmap, cropped[0], cropped[1], cropped[2], cropped[3], matrix, true);

        return bitmap;
    }

    public static Bitmap createBitmap(int[] bitmapArray, int width, int height, int rotation){
        // The stride equals width, so the array must hold at least width*height pixels, in row
        // order.
        Bitmap bitmap = Bitmap.createBitmap(bitmapArray, 0, width, width, height, Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality)
    {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        image.compress(compressFormat, quality, byteArrayOS);
        // Base64.DEFAULT inserts line breaks in the output. Callers that need a single line must
        // strip them.
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT);
    }
}
