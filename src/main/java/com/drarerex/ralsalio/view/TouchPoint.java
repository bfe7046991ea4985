/*
 * Draws a touch marker on a canvas as a faint white filled circle of radius 15 with a 25-radius
 * white shadow glow, using one shared static Paint. A touch_point bitmap is decoded into a weak
 * reference when the class loads, and getBitmap decodes it again from the given context's
 * resources once that reference has been cleared.
 */
package com.drarerex.ralsalio.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.drarerex.ralsalio.fragments.R;

import java.lang.ref.WeakReference;

public class TouchPoint {

    private static final float radius = 15.0f;

    private static final float shadowRadius = 25.0f;

    private static Paint paint = new Paint();

    static {
        paint.setColor(Color.parseColor("#22ffffff"));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setShadowLayer(shadowRadius, 0, 0, Color.parseColor("#ffffffff"));
    }

    /**
     * Decoded through Resources.getSystem() at class load and held weakly, so garbage collection
     * may free it; getBitmap reloads it when needed.
     */
    private static WeakReference<Bitmap> bitmapRef = new WeakReference<>(BitmapFactory.decodeResource(Resources.getSystem(), R.drawable.touch_point));

    private TouchPoint() {
    }

    public static void drawPoint(Context context, Canvas canvas, float x, float y) {

        // x and y are the circle's centre in canvas coordinates; only the circle is drawn.
        canvas.drawCircle(x, y, radius, paint);
    }

    private static WeakReference<Bitmap> getBitmap(Context context) {
        WeakReference<Bitmap> bitmapRef = TouchPoint.bitmapRef;
        // Decodes again when the reference is null or its bitmap has been collected, and returns
        // the static reference rather than the local copy.
        if (bitmapRef == null || bitmapRef.get() == null) {
            TouchPoint.bitmapRef = new WeakReference<>(BitmapFactory.decodeResource(context.getResources(), R.drawable.touch_point));
        }
        return TouchPoint.bitmapRef;
    }

}
