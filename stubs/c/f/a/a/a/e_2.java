// Stand-in for the DataMan reader SDK (closed, not served): a phone-camera reader device. Its camera
// sees the picture the host puts before it (setPicture); the codes in it are read with ZXing. The
// reader reports to its listeners on the main looper.
package c.f.a.a.a;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import com.solvilio.dataman.sdk.h_2;
import com.solvilio.dataman.sdk.x.a_2;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

public class e_2 {
    /** Half the height given to the outline of a one-dimensional code, read along a single row. */
    private static final int LINE_CODE_HALF_HEIGHT = 20;
    private static Bitmap picture;

    private final Context context;
    private final ViewGroup container;
    private final ImageView preview;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final EnumSet<g_2> symbologies = EnumSet.noneOf(g_2.class);
    private f_2 listener;
    private boolean withPicture;
    private boolean withGraphics;
    private h_2 state = h_2.Disconnected;
    private Runnable scan;

    /** Told when a connection or a setting has been made; error is null on success. */
    public interface d_2 {
        void a(e_2 source, Throwable error);
    }

    public interface f_2 {
        /** The connection state changed. */
        void a(e_2 source);

        void a(e_2 source, c_2 results);
    }

    public enum g_2 {
        C128("Code 128", BarcodeFormat.CODE_128), C39("Code 39", BarcodeFormat.CODE_39);

        private final String name;
        private final BarcodeFormat format;

        g_2(String name, BarcodeFormat format) {
            this.name = name;
            this.format = format;
        }

        public String a() {
            return name;
        }
    }

    private e_2(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
        preview = new ImageView(context);
        container.addView(preview, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Puts a picture before the camera (the host's part). */
    public static void setPicture(Bitmap bitmap) {
        picture = bitmap;
    }

    /** A phone-camera reader whose preview stands in container. */
    public static e_2 a(Context context, int cameraMode, int options, ViewGroup container) {
        return new e_2(context, container);
    }

    public void a(f_2 listener) {
        this.listener = listener;
    }

    /** Whether each result carries the picture read. */
    public void a(boolean enable) {
        withPicture = enable;
    }

    /** Whether each result carries the graphics data of its code. */
    public void b(boolean enable) {
        withGraphics = enable;
    }

    /** Connects; fails with an a_2 error while the app may not use the camera. */
    public void a(d_2 done) {
        main.post(() -> {
            if (context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                setState(h_2.Disconnected);
                done.a(this, new a_2("camera permission denied"));
            } else {
                setState(h_2.Connected);
                done.a(this, null);
            }
        });
    }

    public h_2 c() {
        return state;
    }

    public void a(g_2 symbology, boolean enable, d_2 done) {
        if (enable) {
            symbologies.add(symbology);
        } else {
            symbologies.remove(symbology);
        }
        if (done != null) {
            main.post(() -> done.a(this, null));
        }
    }

    /** Starts a scan of what the camera sees; its results reach the listener. */
    public void e() {
        if (state != h_2.Connected) {
            return;
        }
        Bitmap seen = picture;
        preview.setImageBitmap(seen);
        scan = () -> {
            scan = null;
            if (listener != null) {
                listener.a(this, read(seen));
            }
        };
        main.post(scan);
    }

    /** Stops a scan whose results have not been reported yet. */
    public void g() {
        if (scan != null) {
            main.removeCallbacks(scan);
            scan = null;
        }
    }

    public void b() {
        g();
        setState(h_2.Disconnected);
    }

    /** Frees the camera: its preview leaves the container. */
    public void f() {
        container.removeView(preview);
    }

    private void setState(h_2 newState) {
        if (state != newState) {
            state = newState;
            if (listener != null) {
                listener.a(this);
            }
        }
    }

    private c_2 read(Bitmap seen) {
        List<b_2> results = new ArrayList<>();
        String size = seen == null ? null : seen.getWidth() + "," + seen.getHeight();
        if (seen != null && !symbologies.isEmpty()) {
            int width = seen.getWidth();
            int height = seen.getHeight();
            int[] pixels = new int[width * height];
            seen.getPixels(pixels, 0, width, 0, 0, width, height);
            List<BarcodeFormat> formats = new ArrayList<>();
            for (g_2 symbology : symbologies) {
                formats.add(symbology.format);
            }
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            try {
                Result[] codes = new GenericMultipleBarcodeReader(new MultiFormatReader())
                        .decodeMultiple(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
                for (Result code : codes) {
                    results.add(new b_2(withPicture ? seen : null, withGraphics ? size + "|" + corners(code) : null,
                            code.getText(), symbologyOf(code.getBarcodeFormat()), true));
                }
            } catch (NotFoundException e) {
                // nothing read: a NO READ below
            }
        }
        if (results.isEmpty()) {
            results.add(new b_2(withPicture ? seen : null, withGraphics ? size : null, null, null, false));
        }
        return new c_2(results);
    }

    private static g_2 symbologyOf(BarcodeFormat format) {
        for (g_2 symbology : g_2.values()) {
            if (symbology.format == format) {
                return symbology;
            }
        }
        return null;
    }

    /** The corners of the box around a code's points, clockwise from the top left. */
    private static String corners(Result code) {
        float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
        for (ResultPoint point : code.getResultPoints()) {
            left = Math.min(left, point.getX());
            top = Math.min(top, point.getY());
            right = Math.max(right, point.getX());
            bottom = Math.max(bottom, point.getY());
        }
        if (bottom - top < 2 * LINE_CODE_HALF_HEIGHT) {
            float middle = (top + bottom) / 2;
            top = middle - LINE_CODE_HALF_HEIGHT;
            bottom = middle + LINE_CODE_HALF_HEIGHT;
        }
        return left + "," + top + "," + right + "," + top + "," + right + "," + bottom + "," + left + "," + bottom;
    }
}
