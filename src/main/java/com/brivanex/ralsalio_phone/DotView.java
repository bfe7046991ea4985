/*
 * Image view that draws an orange outline circle of radius 3 dp with a 1 dp stroke, centred at
 * half the view's width on both axes, then draws its image on top via super.onDraw.
 */
package com.brivanex.ralsalio_phone;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import org.jetbrains.annotations.Nullable;

public class DotView extends AppCompatImageView {
    private final Context context;
    private final Paint paint;

    public DotView(Context context) {
        this(context, null);
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: at density 2.75, 3 dp is 8.25 + 0.5 = 8.75, truncated to 8.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }


    public DotView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Used as both centre coordinates, so the circle sits in the middle only when the view is
        // square.
        int radius = getWidth() / 2;
        int thickStrokeWidth = dpToPx(context, 2);
        int thinStrokeWidth = dpToPx(context, 1);
        paint.setColor(Color.parseColor("#FF9800"));
        paint.setStyle(Paint.Style.STROKE);

        paint.setStrokeWidth(thinStrokeWidth);
        canvas.drawCircle(radius, radius, dpToPx(context, 3), paint);

        super.onDraw(canvas);
    }
}
