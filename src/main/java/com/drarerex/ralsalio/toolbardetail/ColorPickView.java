/*
 * Shows a circular palette image with a stroked ring marking the chosen spot, and lets the user
 * drag that ring to pick a color. initAttributes runs once during construction: it reads the radii
 * and ring color and builds the scaled bitmap, paints and points. onMeasure, onDraw and
 * onTouchEvent then share those. Each move event places the ring, clamped to a circle around the
 * center, and passes the palette pixel under it to the registered listener.
 */
package com.drarerex.ralsalio.toolbardetail;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.drarerex.ralsalio.fragments.R;

public class ColorPickView extends View {
    private Context context;
    private Bitmap paletteBitmap;
    private Paint strokePaint;
    private Paint fillPaint;
    private int circleRadius;
    private int centerRadius;
    private int centerColor;
    private Point centerPoint;
    private Point selectorPoint;
    private int touchDistance;
    private OnColorChangedListener colorChangedListener;

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    public ColorPickView(Context context) {
        super(context);
    }

    /**
     * Returns the point dRadius away from pCenter in the direction of pInterior, with the offsets
     * truncated to int. For example, center (100,100), interior (250,100) and radius 90 give angle
     * 0 and the point (190,100).
     */
    public static Point pointAtAngle(Point pCenter, Point pInterior, int dRadius) {
        float angle = angleBetween(pCenter, pInterior);
        return new Point(pCenter.x + (int) (dRadius * Math.cos(angle)),
                (pCenter.y + (int) (dRadius * Math.sin(angle))));
    }

    /**
     * The Euclidean distance, truncated toward zero to an int.
     */
    public static int distance(float x1, float y1, float x2, float y2) {
        return (int) Math.sqrt(Math.pow((x1 - x2), 2) + Math.pow((y1 - y2), 2));
    }

    /**
     * acos only yields 0 to pi, which cannot tell above from below. So the sign is flipped when
     * current lies above the center (smaller y on screen), giving -pi to pi. Center (100,100) and
     * current (100,50) give acos(0) = pi/2, negated to -pi/2, which points straight up.
     */
    public static float angleBetween(Point center, Point current) {
        float offx = current.x - center.x;
        float offy = (current.y - center.y);
        float angle = (float) Math.acos(offx / (float) Math.sqrt(offx * offx + offy * offy));
        int normalization = 1;
        if (current.y < center.y)
            normalization = -1;
        return angle * normalization;
    }

    /**
     * Defaults are 100 px for the palette radius, 10 px for the ring radius and opaque white for
     * the ring color. The TypedArray is recycled in finally even if a lookup throws.
     */
    private void initAttributes(AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.color_picker);
        try {
            circleRadius = a.getDimensionPixelOffset(R.styleable.color_picker_circle_radius, 100);
            centerRadius = a.getDimensionPixelOffset(R.styleable.color_picker_center_radius, 10);
            centerColor = a.getColor(R.styleable.color_picker_center_color,
                    0xFFFFFFFF);
        } finally {
            a.recycle();
        }

        Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.piccolor);
        paletteBitmap = Bitmap.createScaledBitmap(myBitmap, circleRadius * 2, circleRadius * 2, false);
        // Bitmap and view coordinates coincide because onDraw draws the bitmap at (0,0). The ring
        // starts on a copy of the center.
        centerPoint = new Point(circleRadius, circleRadius);
        selectorPoint = new Point(centerPoint);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        strokePaint = new Paint();
        strokePaint.setColor(centerColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(5.0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 画bitmap
        canvas.drawBitmap(paletteBitmap, 0, 0, fillPaint);
        canvas.drawCircle(selectorPoint.x, selectorPoint.y, centerRadius, strokePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, so the view is always exactly as large as the scaled
        // palette.
        setMeasuredDimension(circleRadius * 2, circleRadius * 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touchDistance = distance(event.getX(), event.getY(), centerPoint.x, centerPoint.y);
                // A press outside the reachable circle returns without invalidating; a press
                // inside falls through to the shared redraw. Neither moves the ring; only
                // ACTION_MOVE does.
                if (touchDistance > circleRadius - centerRadius)
                    return true;
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                touchDistance = distance(event.getX(), event.getY(), centerPoint.x, centerPoint.y);
                // The ring center may travel at most circleRadius - centerRadius from the center,
                // so the whole ring stays on the palette. With radii 100 and 10 the limit is 90,
                // so a move at (250,100), which is 150 away, is pulled in to (190,100).
                if (touchDistance <= circleRadius - centerRadius) {
                    selectorPoint.set(((int) event.getX()), (int) event.getY());
                } else {
                    selectorPoint = pointAtAngle(
                            centerPoint,
                            new Point((int) event.getX(), (int) event.getY()),
                            circleRadius - centerRadius);
                }
                // In that example the clamp keeps the sampled coordinates between 10 and 190,
                // inside the 200 x 200 bitmap.
                colorChangedListener.onColorChanged(paletteBitmap.getPixel(selectorPoint.x, selectorPoint.y));
            }
            break;
        }
        invalidate();
        return true;
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        colorChangedListener = listener;
    }

    public ColorPickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initAttributes(attrs);
    }

    public ColorPickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initAttributes(attrs);
    }

}
