/*
 * Paints a static arc: the constructor sets up one Paint, the rectangle and the angle once, and
 * onDraw reuses them unchanged on every draw.
 */
package com.solvilio.dataman.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

// Draws a white stroked arc inside a fixed square
class CircleView extends View {
    private final Paint paint = new Paint();
    private final RectF bounds;
    private float sweepAngle;

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(Color.WHITE);
        // The 6-pixel inset keeps the 6-pixel stroke, which is centred on the rectangle edge,
        // inside the view; the 200-pixel box does not follow the view's actual size.
        bounds = new RectF(6, 6, 206, 206);
        sweepAngle = 120.0f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Starts at three o'clock and sweeps clockwise; passing false draws only the curve, with
        // no lines to the centre.
        canvas.drawArc(bounds, 0, sweepAngle, false, paint);
    }
}
