/*
 * Runs the scanner activity under Robolectric and checks what it shows: the connection status, the
 * scan button, the result list and the preview. Each test first calls start, which sets the camera
 * permission before the activity is built and then drains the main looper so the reader's posted
 * connection reply has arrived. scan puts a picture before the reader with e_2.setPicture, taps
 * the scan button, drains the looper again so the posted read reports its results, and flattens
 * each list row to a "text | type" string. Pictures builds the bitmaps with the named codes drawn
 * in them.
 */
package com.vellara.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.vellara.Pictures;

import c.f.a.a.a.e_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScannerActivityTest {
    private ScannerActivity activity;

    /**
     * The permission must be set before the activity is built, because the reader checks it inside
     * the connect task it posts. Idling runs that task, so the status is settled before any
     * assertion.
     */
    private void start(boolean cameraGranted) {
        if (cameraGranted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        activity = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> scan(android.graphics.Bitmap picture) {
        // The picture sits in a static field of e_2, so it stays in place for later scans until it
        // is replaced.
        e_2.setPicture(picture);
        activity.findViewById(R.id.btnScan).performClick();
        // The reader posts the read to the main looper, so without this idle the results would not
        // yet have reached the list.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.listResult);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i);
            // A NO READ row comes out as "NO READ | ", so its type must be an empty string. A null
            // type would print "null".
            rows.add(row.get("resultText") + " | " + row.get("resultType"));
        }
        return rows;
    }

    private boolean previewShown() {
        Drawable preview = ((ImageView) activity.findViewById(R.id.ivPreview)).getDrawable();
        // False for an empty view, and false for a drawable that is not a bitmap.
        return preview instanceof BitmapDrawable && ((BitmapDrawable) preview).getBitmap() != null;
    }

    @Test
    public void connectsScansTheCodesBeforeTheCameraAndSelectsATappedRow() throws Exception {
        start(true);
        Button scan = activity.findViewById(R.id.btnScan);
        assertEquals("已连接", ((TextView) activity.findViewById(R.id.tvStatus)).getText().toString());
        assertTrue(scan.isEnabled());

        // Two codes in one picture give two rows. The size check together with containsAll accepts
        // them in either order.
        List<String> rows = scan(Pictures.withCodes(BarcodeFormat.CODE_128, "YT1234567890123", BarcodeFormat.CODE_39, "ABC123"));

        assertEquals(2, rows.size());
        assertTrue(rows.containsAll(List.of("YT1234567890123 | Code 128", "ABC123 | Code 39")));
        assertTrue(previewShown());
        assertEquals("开始扫码", scan.getText().toString());
        ListView list = activity.findViewById(R.id.listResult);
        // Position 0 stands for a tap on the first row. selectedIndex is read directly because the
        // test shares the activity's package.
        list.performItemClick(null, 0, 0);
        assertEquals(0, activity.selectedIndex);
    }

    @Test
    public void showsOneCodeOrOneNoReadRow() throws Exception {
        start(true);

        assertEquals(List.of("ABC123 | Code 39"), scan(Pictures.withCodes(BarcodeFormat.CODE_39, "ABC123")));
        assertTrue(previewShown());
        // A picture with no codes still yields exactly one result, a NO READ, so the list shows
        // one row rather than none.
        assertEquals(List.of("NO READ | "), scan(Pictures.withCodes()));
        // a QR code is no symbology the screen switches on
        assertEquals(List.of("NO READ | "), scan(Pictures.withCodes(BarcodeFormat.QR_CODE, "ABC123")));
    }

    @Test
    public void asksForTheCameraWhenItIsRefused() {
        start(false);

        assertEquals("Disconnected", ((TextView) activity.findViewById(R.id.tvStatus)).getText().toString());
        assertEquals(false, activity.findViewById(R.id.btnScan).isEnabled());
        // After the refusal the activity asks for the camera on its own. Only the first permission
        // of that request is checked.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
