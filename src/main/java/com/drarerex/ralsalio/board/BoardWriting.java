/*
 * Overlay view that draws either touch points or the stroke currently being written. Callers fill
 * the public fields clip, currentStroke and strokePaint, and call setPoints or requestClear. Each
 * onDraw takes exactly one of three paths: clear, draw the pending points, or draw the current
 * stroke's path clipped to its padded bounds. Stroke bounds are in clip coordinates and are mapped
 * to view coordinates through the clip matrix.
 */
package com.drarerex.ralsalio.board;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import com.drarerex.ralsalio.model.bean.Clip;
import com.drarerex.ralsalio.model.bean.Point;
import com.drarerex.ralsalio.model.bean.Stroke;
import com.drarerex.ralsalio.view.TouchPoint;

import java.util.List;

public class BoardWriting extends View {

    public Stroke currentStroke;
    public Paint strokePaint;
    public Clip clip;
    public List<Point> points;
    /**
     * pointsChanged marks a new point list waiting to be drawn. cleared records that the last draw
     * was a clear. clearRequested asks the next draw to clear.
     */
    private boolean pointsChanged;
    private boolean cleared;
    private boolean clearRequested;
    /**
     * Maps a clip x coordinate to view pixels using the matrix's x scale and offset. For example,
     * with m11 = 2 and offsetX = 10, x = 5 becomes 20.
     */
    private float toViewX(float x) {
        return x * clip.getMatrix().m11 + clip.getMatrix().offsetX;
    }

    private float toViewY(float y) {
        return y * clip.getMatrix().m22 + clip.getMatrix().offsetY;
    }


    /**
     * A repeated clear request is skipped until something has been drawn since the last clear;
     * drawing points resets cleared.
     */
    public void requestClear() {
        if (cleared) {
            return;
        }

        clearRequested = true;
        invalidate();
    }

    /**
     * Does not call invalidate, so the new points appear only on the next onDraw that something
     * else triggers.
     */
    public void setPoints(List<Point> points) {
        this.points = points;
        pointsChanged = true;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // A pending clear request takes precedence over both points and stroke for this frame.
        if (clearRequested) {
            canvas.drawColor(0, PorterDuff.Mode.OVERLAY);
            cleared = true;
            clearRequested = false;
        } else {
            if (pointsChanged && points != null) {
                // An empty list draws color 0 first, and the loop then has nothing to draw.
                if (points.size() == 0) {
                    canvas.drawColor(0, PorterDuff.Mode.OVERLAY);
                }

                for (Point point : points) {
                    TouchPoint.drawPoint(getContext(), canvas, point.getX(), point.getY());
                }
                cleared = false;
                pointsChanged = false;
            } else {
                if (strokePaint != null && currentStroke != null && currentStroke.getPoints().size() > 0) {
                    // The bounds are padded by 5 units in clip space before mapping. With m11 = 2,
                    // that becomes 10 pixels on each side.
                    float clipMargin = 5.0f;
                    float left = toViewX(currentStroke.getMinX() - clipMargin);
                    float right = toViewX(currentStroke.getMaxX() + clipMargin);
                    float top = toViewY(currentStroke.getMinY() - clipMargin);
                    float bottom = toViewY(currentStroke.getMaxY() + clipMargin);

                    // From API 28, clipRect accepts only intersect and difference ops, so the
                    // plain intersecting overload is used there; older versions pass UNION.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                        canvas.clipRect(left, top, right, bottom);
                    } else {
                        canvas.clipRect(left, top, right, bottom, Region.Op.UNION);
                    }

                    strokePaint.setColor(currentStroke.getColor());
                    strokePaint.setStrokeWidth(currentStroke.getWidth());
                    strokePaint.setAntiAlias(true);
                    canvas.drawPath(currentStroke.getmPath(), strokePaint);

                }
                pointsChanged = false;

            }
        }
    }

    public BoardWriting(Context context) {
        super(context);
    }

    public BoardWriting(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
