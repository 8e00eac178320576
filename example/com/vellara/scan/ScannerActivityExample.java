/*
 * Drives ScannerActivity under Robolectric from start to finish and prints what a user would see.
 * It optionally grants the camera permission, sets up the activity and runs the main looper. It
 * then reports the status text, the scan button's label and state, and any permissions the
 * activity asked for. Next it decodes a PNG, hands it to e_2.setPicture and clicks scan when the
 * button is enabled. It prints each result row, whether the preview holds a bitmap, and the row
 * picked by clicking the first item, and it can save the window's decor view as a PNG.
 */
package com.vellara.scan;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import c.f.a.a.a.e_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

/**
 * The Android host: starts ScannerActivity with -Dpicture=<png> before the reader's camera,
 * [-DcameraDenied=true], [-Dscreenshot=<png file>].
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerActivityExample {

    @Test
    public void run() throws Exception {
        // Boolean.getBoolean is true only when the property reads "true", so the camera is granted
        // unless -DcameraDenied=true is given. The grant happens before setup, which runs the
        // activity's create and resume steps.
        if (!Boolean.getBoolean("cameraDenied")) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        ScannerActivity activity = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        // Runs work the activity posted during setup, so the status and button are read after it
        // has taken effect.
        shadowOf(Looper.getMainLooper()).idle();
        TextView status = activity.findViewById(R.id.tvStatus);
        Button scan = activity.findViewById(R.id.btnScan);
        System.out.println("status=" + status.getText());
        System.out.println("button=" + scan.getText() + " enabled=" + scan.isEnabled());
        // getLastRequestedPermission is null when the activity asked for nothing, and the loop is
        // then skipped.
        if (shadowOf(activity).getLastRequestedPermission() != null) {
            for (String permission : shadowOf(activity).getLastRequestedPermission().requestedPermissions) {
                System.out.println("requested " + permission);
            }
        }

        // A missing -Dpicture gives Path.of a null and throws NullPointerException before anything
        // is clicked.
        byte[] png = Files.readAllBytes(Path.of(System.getProperty("picture")));
        // BitmapFactory.decodeByteArray returns null when the bytes are not a decodable image.
        e_2.setPicture(BitmapFactory.decodeByteArray(png, 0, png.length));
        if (scan.isEnabled()) {
            scan.performClick();
        }
        // Lets the work the click posted finish before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.listResult);
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            System.out.println("row " + row(rows, i));
        }
        Drawable preview = ((ImageView) activity.findViewById(R.id.ivPreview)).getDrawable();
        // getDrawable is null when no image is set, and instanceof is false for null, so that case
        // prints "empty".
        boolean shown = preview instanceof BitmapDrawable && ((BitmapDrawable) preview).getBitmap() != null;
        System.out.println("preview=" + (shown ? "set" : "empty"));
        if (rows.getCount() > 0) {
            // Clicks position 0 without a view. The printed row is looked up through
            // activity.selectedIndex, so it shows the index the activity recorded rather than
            // assuming 0.
            list.performItemClick(null, 0, 0);
            System.out.println("selected " + row(rows, activity.selectedIndex));
        }

        String screenshot = System.getProperty("screenshot");
        if (screenshot != null) {
            // Drains the looper so the latest state is drawn. The bitmap takes the decor view's
            // laid-out size, and a zero width or height makes createBitmap throw.
            shadowOf(Looper.getMainLooper()).idle();
            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(screenshot)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /**
     * Each adapter item must be a Map; a missing "resultText" or "resultType" key prints as null.
     */
    private static String row(ListAdapter rows, int position) {
        Map<?, ?> row = (Map<?, ?>) rows.getItem(position);
        return row.get("resultText") + " | " + row.get("resultType");
    }
}
