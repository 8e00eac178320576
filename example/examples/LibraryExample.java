/*
 * Calls library pieces directly under Robolectric, chosen by -Dcase. launchUtil disables and then
 * enables the ScannerActivity component and prints the state PackageManager reports after each
 * step. bitmapUtils builds a bitmap from a raw frame with optional crop and rotation, writes it
 * and Base64-encodes it, then builds a second bitmap from grey pixels taken from the frame's first
 * width*height bytes. views builds a ScanCodeView and a CircleView, draws the circle on black and
 * counts its white pixels. The shared write helper saves a PNG only when -Dout is set.
 */
package examples;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.vellaVo.tool.BitmapUtils;
import com.vellara.LaunchUtil;
import com.vellara.scan.ScanCodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * A caller of the library pieces: -Dcase=launchUtil, bitmapUtils or views.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        // The "" default sends a missing -Dcase to the usage line; a switch on a null String would
        // throw NullPointerException.
        switch (System.getProperty("case", "")) {
            case "launchUtil":
                launchUtil();
                break;
            case "bitmapUtils":
                bitmapUtils();
                break;
            case "views":
                views();
                break;
            default:
                System.out.println("-Dcase=launchUtil|bitmapUtils|views");
        }
    }

    private void launchUtil() {
        PackageManager pm = context.getPackageManager();
        ComponentName scanner = new ComponentName(context, "com.vellara.scan.ScannerActivity");
        LaunchUtil launchUtil = new LaunchUtil(pm);
        launchUtil.disableComponent(scanner);
        System.out.println("disableComponent -> " + state(pm.getComponentEnabledSetting(scanner)));
        launchUtil.enableComponent(scanner);
        System.out.println("enableComponent -> " + state(pm.getComponentEnabledSetting(scanner)));
    }

    /**
     * COMPONENT_ENABLED_STATE_DEFAULT and any unknown value both print "default".
     */
    private static String state(int setting) {
        switch (setting) {
            case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
                return "enabled";
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
                return "disabled";
            default:
                return "default";
        }
    }

    private void bitmapUtils() throws Exception {
        byte[] frame = Files.readAllBytes(Path.of(System.getProperty("frame")));
        // Unboxing Integer.getInteger into an int throws NullPointerException when -Dwidth or
        // -Dheight is missing.
        int width = Integer.getInteger("width");
        int height = Integer.getInteger("height");
        int rotation = Integer.getInteger("rotation", 0);
        // crop stays null without -Dcrop. For example, -Dcrop=0,0,320,240 becomes {0, 0, 320,
        // 240}; spaces around the values are trimmed, and a non-number throws
        // NumberFormatException.
        int[] crop = null;
        if (System.getProperty("crop") != null) {
            String[] values = System.getProperty("crop").split(",");
            crop = new int[values.length];
            for (int i = 0; i < values.length; i++) {
                crop[i] = Integer.parseInt(values[i].trim());
            }
        }
        Bitmap bitmap = BitmapUtils.createBitmap(frame, width, height, crop, rotation);
        System.out.println("bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight());
        write(bitmap);
        System.out.println("base64 jpeg length " + BitmapUtils.encodeToBase64(bitmap, Bitmap.CompressFormat.JPEG, 90).length());
        // Uses only the first width*height bytes, the NV21 luma plane, and turns each into a grey
        // pixel. For example, byte -56 becomes 200 after & 0xFF and gives rgb(200, 200, 200). A
        // frame shorter than width*height throws ArrayIndexOutOfBoundsException.
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int y = frame[i] & 0xFF;
            pixels[i] = Color.rgb(y, y, y);
        }
        // Uses the same rotation as the frame-based bitmap so the two printed sizes can be
        // compared.
        Bitmap turned = BitmapUtils.createBitmap(pixels, width, height, rotation);
        System.out.println("int[] bitmap " + turned.getWidth() + "x" + turned.getHeight());
    }

    private void views() throws Exception {
        ScanCodeView scanCodeView = new ScanCodeView(context, null);
        System.out.println("ScanCodeView imageView=" + (scanCodeView.getImageView() != null ? "ImageView" : "null")
                + " children=" + scanCodeView.getChildCount());
        // CircleView is package-private in its SDK package: a layout inflates it the same way
        Constructor<?> constructor = Class.forName("com.solvilio.dataman.sdk.CircleView").getConstructor(Context.class, AttributeSet.class);
        // Needed because the class is package-private; without it newInstance would throw
        // IllegalAccessException.
        constructor.setAccessible(true);
        View circle = (View) constructor.newInstance(context, null);
        // Measured and laid out at exactly 212x212 before drawing, so the view draws at a known
        // size.
        circle.measure(View.MeasureSpec.makeMeasureSpec(212, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(212, View.MeasureSpec.EXACTLY));
        circle.layout(0, 0, 212, 212);
        Bitmap bitmap = Bitmap.createBitmap(212, 212, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The black background means every white pixel counted was drawn by the circle.
        canvas.drawColor(Color.BLACK);
        circle.draw(canvas);
        int white = 0;
        for (int y = 0; y < 212; y++) {
            for (int x = 0; x < 212; x++) {
                // Only exact opaque white counts, so anti-aliased edge pixels are left out.
                if (bitmap.getPixel(x, y) == Color.WHITE) {
                    white++;
                }
            }
        }
        System.out.println("CircleView 212x212 white pixels=" + white);
        write(bitmap);
    }

    private static void write(Bitmap bitmap) throws Exception {
        String out = System.getProperty("out");
        if (out != null) {
            try (FileOutputStream file = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
            }
            System.out.println("wrote " + out);
        }
    }
}
