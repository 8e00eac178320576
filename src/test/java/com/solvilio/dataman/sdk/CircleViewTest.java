/*
 * Draws a CircleView at 212x212 onto a black bitmap and checks four points to pin down which part
 * of the circle is drawn white.
 */
package com.solvilio.dataman.sdk;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CircleViewTest {

    @Test
    public void drawsAWhiteArcClockwiseFromThreeOClock() {
        CircleView view = new CircleView(RuntimeEnvironment.getApplication(), null);
        view.measure(View.MeasureSpec.makeMeasureSpec(212, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(212, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 212, 212);
        Bitmap bitmap = Bitmap.createBitmap(212, 212, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The black fill makes any pixel the view leaves untouched read as BLACK. The two BLACK
        // checks therefore show that the arc is absent at those points.
        canvas.drawColor(Color.BLACK);
        view.draw(canvas);

        // centre (106, 106), radius 100: three o'clock and six o'clock lie on the arc, nine and twelve do not
        assertEquals(Color.WHITE, bitmap.getPixel(206, 106));
        assertEquals(Color.WHITE, bitmap.getPixel(106, 206));
        assertEquals(Color.BLACK, bitmap.getPixel(6, 106));
        assertEquals(Color.BLACK, bitmap.getPixel(106, 6));
    }
}
