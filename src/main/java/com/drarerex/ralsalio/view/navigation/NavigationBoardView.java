/*
 * Draws a thumbnail of a clip's freehand strokes. setClipData stores the clip and the
 * board-to-thumbnail matrix and asks for a redraw. onDraw maps each stroke's points into view
 * pixels and smooths them into one Path. Paths of equal color are merged into one Path per color,
 * and each color is drawn once with a 1-pixel stroke.
 */
package com.drarerex.ralsalio.view.navigation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.drarerex.ralsalio.model.bean.Clip;
import com.drarerex.ralsalio.model.bean.Stroke;

import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.Nullable;

public class NavigationBoardView extends View {
    private Clip clip;

    private com.drarerex.ralsalio.model.bean.Matrix clipMatrix;

    private Path strokePath = new Path();
    private Paint strokePaint = new Paint();
    private Matrix drawMatrix = new Matrix();
    private Path colorPath = new Path();
    /**
     * Maps a stroke color to the Path that collects every stroke of that color during one onDraw.
     */
    private SparseArray<Path> colorPaths = new SparseArray<>();

    public NavigationBoardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(3);
        strokePaint.setColor(Color.RED);
    }

    /**
     * Both values are kept by reference, and nothing is drawn until both are non-null.
     */
    public void setClipData(Clip clip, com.drarerex.ralsalio.model.bean.Matrix clipMatrix) {
        this.clip = clip;
        this.clipMatrix = clipMatrix;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (clip == null || clipMatrix == null) {
            return;
        }
        CopyOnWriteArrayList<Stroke> strokes = clip.getStrokes();
        if (strokes.size() <= 0) {
            return;
        }
        colorPath.reset();
        // Dropping the previous frame's groups keeps strokes that were removed from the clip from
        // being drawn again.
        colorPaths.clear();
        for (int i = 0; i < strokes.size(); i++) {
            strokePath.reset();
            Stroke stroke = strokes.get(i);
            if (strokePaint.getStyle() == Paint.Style.FILL) {
                strokePaint.setStyle(Paint.Style.STROKE);
            }
            strokePaint.setColor(stroke.getColor());

            strokePath.reset();
            int size = stroke.getPoints().size();
            // A stroke with zero or one point adds nothing, since at least one segment is needed.
            if (size > 1) {
                for (int j = 0; j < size - 1; j++) {
                    // Board coordinates become thumbnail pixels by subtracting the matrix offset
                    // and dividing by the scale; e.g. offsetX 100, m11 4 and x 500 give (500 -
                    // 100) / 4 = 100.
                    float startX = (stroke.getPoints().get(j).getX() - clipMatrix.offsetX) / clipMatrix.m11;
                    float startY = (stroke.getPoints().get(j).getY() - clipMatrix.offsetY) / clipMatrix.m22;
                    float endX = (stroke.getPoints().get(j + 1).getX() - clipMatrix.offsetX) / clipMatrix.m11;
                    float endY = (stroke.getPoints().get(j + 1).getY() - clipMatrix.offsetY) / clipMatrix.m22;

                    // The first segment moves the pen, and is a straight line when it is the only
                    // one. Each later segment uses its start point as the control point and the
                    // midpoint to the next point as the end, which smooths corners; the last one
                    // ends at the last point.
                    if (j == 0) {
                        // first step
                        strokePath.moveTo(startX, startY);
                        if (size == 2) {
                            strokePath.lineTo(endX, endY);
                        }
                    } else if (j < size - 2) {
                        // With points (0,0), (10,0), (20,10), (30,10), j = 1 curves through
                        // control (10,0) to the midpoint (15,5), then j = 2 curves through (20,10)
                        // to the last point (30,10).
                        strokePath.quadTo(startX, startY, (endX + startX) / 2, (endY + startY) / 2);
                    } else if (j == size - 2) {
                        strokePath.quadTo(startX, startY, endX, endY);
                    }
                }

                // Finds the group for this color, creating it on first use; the colorPath field is
                // pointed at that group so addPath appends to it.
                if (colorPaths.get(stroke.getColor()) == null) {
                    colorPath = new Path();
                    colorPaths.put(stroke.getColor(), colorPath);
                } else {
                    colorPath = colorPaths.get(stroke.getColor());
                }
                colorPath.addPath(strokePath);
            }
        }
        // Every group is drawn with this width instead of the 3 set in the constructor, and each
        // key is used directly as an ARGB color.
        strokePaint.setStrokeWidth(1);
        for (int i = 0; i < colorPaths.size(); i++) {
            int key = colorPaths.keyAt(i);
            strokePaint.setColor(key);
            canvas.drawPath(colorPaths.get(key), strokePaint);
        }
    }
}
