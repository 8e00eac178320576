// Stand-in for the DataMan reader SDK (closed, not served): draws the outline of each code of a
// result from its graphics data ("width,height" of the picture, then "|x1,y1,...,x4,y4" per code),
// scaled to the size set with a(height) and b(width).
package c.e.a;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

public class c_2 {
    private final float[] size;
    private final float[][] outlines;
    private int height;
    private int width;

    private c_2(float[] size, float[][] outlines) {
        this.size = size;
        this.outlines = outlines;
        this.height = (int) size[1];
        this.width = (int) size[0];
    }

    public static c_2 e(String data) {
        String[] parts = data.split("\\|");
        float[][] outlines = new float[parts.length - 1][];
        for (int i = 1; i < parts.length; i++) {
            outlines[i - 1] = numbers(parts[i]);
        }
        return new c_2(numbers(parts[0]), outlines);
    }

    public void a(int height) {
        this.height = height;
    }

    public void b(int width) {
        this.width = width;
    }

    public void a(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
        paint.setColor(Color.GREEN);
        float sx = width / size[0];
        float sy = height / size[1];
        for (float[] corners : outlines) {
            Path path = new Path();
            path.moveTo(corners[0] * sx, corners[1] * sy);
            for (int i = 2; i < corners.length; i += 2) {
                path.lineTo(corners[i] * sx, corners[i + 1] * sy);
            }
            path.close();
            canvas.drawPath(path, paint);
        }
    }

    private static float[] numbers(String text) {
        String[] fields = text.split(",");
        float[] values = new float[fields.length];
        for (int i = 0; i < fields.length; i++) {
            values[i] = Float.parseFloat(fields[i]);
        }
        return values;
    }
}
