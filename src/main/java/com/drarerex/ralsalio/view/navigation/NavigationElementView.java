/*
 * Draws a thumbnail of a clip's elements with the same board-to-thumbnail matrix as the stroke
 * thumbnail. In onDraw, elements whose type is 2 or less are drawn first as bitmaps from
 * ElementBitmapPool. drawMatrix scales, rotates and positions each of these bitmaps. All other
 * elements are drawn afterwards by their own drawElement with the clip matrix, so they appear over
 * the bitmaps.
 */
package com.drarerex.ralsalio.view.navigation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.drarerex.ralsalio.board.ElementBitmapPool;
import com.drarerex.ralsalio.model.bean.Clip;
import com.drarerex.ralsalio.model.bean.Element;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class NavigationElementView extends View {

    private Clip clip;

    private com.drarerex.ralsalio.model.bean.Matrix clipMatrix;

    private Path elementPath = new Path();
    private Paint elementPaint = new Paint();
    /**
     * This matrix is reused for every bitmap element and reset before each one, so no transform
     * carries over.
     */
    private Matrix drawMatrix = new Matrix();

    public NavigationElementView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        elementPaint.setStyle(Paint.Style.STROKE);
        elementPaint.setStrokeCap(Paint.Cap.ROUND);
        elementPaint.setStrokeJoin(Paint.Join.ROUND);
        elementPaint.setAntiAlias(true);
        elementPaint.setStrokeWidth(3);
        elementPaint.setColor(Color.RED);
    }

    /**
     * Stored by reference; NavigationView passes the same matrix instance on every update.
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
        List<Element> elements = clip.getElements();
        if (elements.size() <= 0) {
            return;
        }
        // 图片元素先绘制
        for (int i = 0; i < elements.size(); i++) {
            Element element = elements.get(i);
            int type = element.getElementType();
            if (type <= 2) {
                drawMatrix.reset();
                // When the pool returns null, the element is skipped for this frame.
                Bitmap elementImage = ElementBitmapPool.getZoomElementBitmap(element, true);
                if (elementImage != null) {
                    // This factor stretches the bitmap to the element's board size, and dividing
                    // by m11 then converts it to thumbnail pixels; e.g. an element 200 wide, a
                    // bitmap 100 wide and m11 4 give 2 / 4 = 0.5, so the bitmap is drawn 50 pixels
                    // wide.
                    float xScale = element.getWidth() / elementImage.getWidth();
                    float yScale = element.getHeight() / elementImage.getHeight();
                    drawMatrix.setScale(xScale / clipMatrix.m11, yScale / clipMatrix.m22);
                    // The pivot is the center of the scaled bitmap and rotation comes before
                    // translation, so the element turns in place.
                    drawMatrix.postRotate(element.getAngle(),
                            xScale * elementImage.getWidth() / clipMatrix.m11 / 2,
                            yScale * elementImage.getHeight() / clipMatrix.m22 / 2);
                    // The element's location plus its own matrix offset gives its board position,
                    // which is mapped to thumbnail pixels the same way as stroke points.
                    drawMatrix.postTranslate((element.getLocationX() + element.getMatrix().offsetX - clipMatrix.offsetX) / clipMatrix.m11,
                            (element.getLocationY() + element.getMatrix().offsetY - clipMatrix.offsetY) / clipMatrix.m22);
                    canvas.drawBitmap(elementImage, drawMatrix, null);
                }
            }
        }

        for (int i = 0; i < elements.size(); i++) {
            Element element = elements.get(i);
            int type = element.getElementType();
            if (type > 2) {
                drawMatrix.reset();
                drawMatrix.setScale(element.getWidth() / clipMatrix.m11, element.getHeight() / clipMatrix.m22);
                drawMatrix.postRotate(element.getAngle(),
                        element.getWidth() * element.getHeight() / clipMatrix.m11 / 2,
                        element.getHeight() * element.getHeight() / clipMatrix.m22 / 2);
                drawMatrix.postTranslate((element.getLocationX() + element.getMatrix().offsetX - clipMatrix.offsetX) / clipMatrix.m11,
                        (element.getLocationY() + element.getMatrix().offsetY - clipMatrix.offsetY) / clipMatrix.m22);

                // Non-bitmap elements draw themselves from the clip matrix.
                element.drawElement(clipMatrix, canvas);
            }
        }
    }
}
