/*
 * Draws the viewport marker: the area outside a given rectangle is dimmed with translucent black,
 * and the rectangle is outlined with a red 1-pixel stroke.
 */
package com.drarerex.ralsalio.view.navigation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import org.jetbrains.annotations.Nullable;

public class NavigationRectView extends View {

    private Paint rectPaint = new Paint();

    private Rect rect;

    public NavigationRectView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        rectPaint.setColor(Color.RED);
        rectPaint.setStrokeWidth(1.0f);
        rectPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * A null argument is ignored, so the last rectangle keeps showing; the Rect is stored by
     * reference, so later changes made by the caller appear on the next redraw.
     */
    public void setRect(Rect rect) {
        if (rect == null) {
            return;
        }
        this.rect = rect;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rect != null) {
            canvas.save();
            // Clips out the inside of the rectangle, inset by the stroke width at the top and
            // right, so drawColor only dims the area outside it; older platforms get the same
            // effect with an XOR region op.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                canvas.clipOutRect(rect.left, rect.top + rectPaint.getStrokeWidth(), rect.right - rectPaint.getStrokeWidth(), rect.bottom);
            } else {
                canvas.clipRect(rect.left, rect.top + rectPaint.getStrokeWidth(), rect.right - rectPaint.getStrokeWidth(), rect.bottom, Region.Op.XOR);
            }
            canvas.drawColor(Color.parseColor("#30000000"));
            // Restoring before the outline lets the outline draw over the clipped-out area.
            canvas.restore();
            canvas.drawRect(rect.left + 1, rect.top, rect.right, rect.bottom - 1, rectPaint);
        }
    }
}
