/*
 * Draws every element of the current Clip onto one canvas and records where each was drawn. onDraw
 * draws unselected elements of types up to 2 first, as bitmaps through drawBitmapElement, then the
 * other unselected types through Element.drawElement, and finally the selected element on top with
 * a translucent paint. Bitmaps are looked up in two parallel caches of originals and
 * half-screen-width copies, and are loaded into both on a miss. Each draw refreshes the per-id
 * bounds and matrices exposed by getRect and getMatrix, so those hold values only for elements
 * drawn at least once.
 */
package com.drarerex.ralsalio.board;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.drarerex.ralsalio.model.Screen;
import com.drarerex.ralsalio.model.bean.Clip;
import com.drarerex.ralsalio.model.bean.Element;
import com.drarerex.ralsalio.model.bean.Matrix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class ElementView extends View {

    /**
     * 原图缓存，{@link #useBitmapCaches}为true或只有一项时使用
     */
    public List<Map<String, Bitmap>> bitmapCaches = new ArrayList<>();
    /**
     * 缩小后的图片缓存，{@link #useBitmapCaches}为false时使用
     */
    public List<Map<String, Bitmap>> scaledBitmapCaches = new ArrayList<>();

    /**
     * When false and more than one cache entry exists, drawing uses the scaled copies; with a
     * single entry the originals are always used.
     */
    public boolean useBitmapCaches = true;

    /**
     * The shared project Matrix handed to every non-bitmap element's drawElement.
     */
    private Matrix matrix = new Matrix();
    /**
     * 每个元素的绘制区域
     */
    private Map<String, RectF> rectCache = new HashMap<>();
    /**
     * 每个元素的变换矩阵
     */
    private Map<String, android.graphics.Matrix> matrixCache = new HashMap<>();
    /**
     * 每次绘制时转换用的矩形
     */
    private RectF tempRect = new RectF();
    /**
     * 画笔
     */
    private Paint paint = new Paint();


    /**
     * 每次绘制时转换用的矩阵
     */
    private android.graphics.Matrix drawMatrix;
    /**
     * 当前要绘制的帧
     */
    private Clip clip;

    private boolean clipFromCache;

    public ElementView(Context context) {
        super(context);
        // An alpha of 170 out of 255 makes this paint translucent; onDraw passes it only for the
        // selected element, and other elements are drawn with null.
        paint.setAlpha(170);
        drawMatrix = new android.graphics.Matrix();
    }

    public ElementView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setAlpha(170);
        drawMatrix = new android.graphics.Matrix();
    }

    /**
     * 绘制图片类型的元素
     *
     * @param element
     * @param canvas
     * @param paint
     */
    private void drawBitmapElement(Element element, Canvas canvas, Paint paint) {
        Bitmap elementBitmap = null;
        // Every cache entry is scanned and the last match wins. Entries are appended to both lists
        // together, so index i of the scaled list matches index i of the original list.
        for (int i = 0; i < bitmapCaches.size(); i++) {
            if (useBitmapCaches || bitmapCaches.size() == 1) {
                if (bitmapCaches.get(i).containsKey(element.getId())) {
                    elementBitmap = bitmapCaches.get(i).get(element.getId());
                }
            } else {
                if (scaledBitmapCaches.get(i).containsKey(element.getId())) {
                    elementBitmap = scaledBitmapCaches.get(i).get(element.getId());
                }
            }
        }
        // On a miss, the element's own bitmap is used for this draw and added as a new one-entry
        // map to both caches, with a scaled copy in the second.
        if (elementBitmap == null) {
            elementBitmap = element.getElementData();
            HashMap<String, Bitmap> stringBitmapHashMap = new HashMap<>();
            stringBitmapHashMap.put(element.getId(), elementBitmap);
            bitmapCaches.add(new HashMap<>(stringBitmapHashMap));
            HashMap<String, Bitmap> stringBitmapHashMap2 = new HashMap<>();
            Bitmap bitmap = scaleBitmap(elementBitmap);
            stringBitmapHashMap2.put(element.getId(), bitmap);
            scaledBitmapCaches.add(stringBitmapHashMap2);
        }
        if (elementBitmap != null) {
            // Scale factors that stretch the bitmap to the element's width and height.
            float widthRatio = element.getWidth() / elementBitmap.getWidth();
            float heightRatio = element.getHeight() / elementBitmap.getHeight();

            // Steps are scale, then rotation about the element's centre in its scaled size, then
            // translation to its location plus the element matrix offset; a different order would
            // rotate around the wrong point.
            drawMatrix.setScale(widthRatio, heightRatio);
            drawMatrix.postRotate(element.getAngle(), element.getWidth() / 2.0F, element.getHeight() / 2.0F);
            drawMatrix.postTranslate(element.getLocationX() + element.getMatrix().offsetX, element.getLocationY() + element.getMatrix().offsetY);
            RectF rectF = rectCache.get(element.getId());
            if (rectF == null) {
                rectF = new RectF();
                rectCache.put(element.getId(), rectF);
            }
            rectF.setEmpty();
            tempRect.left = 0;
            tempRect.top = 0;
            tempRect.right = elementBitmap.getWidth() * 1;
            tempRect.bottom = elementBitmap.getHeight() * 1;
            // Maps the bitmap bounds through the matrix, giving the axis-aligned box around the
            // rotated image that getRect returns.
            drawMatrix.mapRect(rectF, tempRect);
            rectCache.put(element.getId(), rectF);
            // A copy is stored because drawMatrix is reused and reset for the next element.
            matrixCache.put(element.getId(), new android.graphics.Matrix(drawMatrix));
            canvas.drawBitmap(elementBitmap, drawMatrix, paint);
        }

    }

    /**
     * 根据元素类型分别进行绘制
     *
     * @param element
     * @param canvas
     * @param paint
     */
    private void drawElementShape(Element element, Canvas canvas, Paint paint) {
        int elementType = element.getElementType();
        // Types up to 2 are drawn as bitmaps; other types draw themselves and ignore the paint
        // argument.
        if (elementType <= 2) {
            drawBitmapElement(element, canvas, paint);
        } else {
            // For self-drawn elements the cached bounds are just location and size, without any
            // rotation.
            element.drawElement(matrix, canvas);
            RectF rect = rectCache.get(element.getId());
            if (rect == null) {
                rect = new RectF();
                rectCache.put(element.getId(), rect);
            }
            rect.setEmpty();
            rect.left = element.getLocationX();
            rect.top = element.getLocationY();
            rect.right = element.getLocationX() + element.getWidth();
            rect.bottom = element.getLocationY() + element.getHeight();
            rectCache.put(element.getId(), rect);
        }
    }

    /**
     * 对图片进行等比缩放以适应屏幕
     *
     * @param originBitmap
     * @return
     */
    private Bitmap scaleBitmap(Bitmap originBitmap) {
        if (originBitmap == null) return null;
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        Bitmap createBitmap;
        // Any bitmap wider than half the screen is shrunk uniformly to exactly half. On a 1080 px
        // screen a 1620 px bitmap gives ex = 3 and becomes 540 px wide, while a 500 px bitmap is
        // returned unchanged.
        float ex = ((float) originBitmap.getWidth() / Screen.screenWidth) * 2.0f;
        if (ex > 1) {
            matrix.postScale(1 / ex, 1 / ex);
            createBitmap = Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(), originBitmap.getHeight(), matrix, true);
        } else {
            createBitmap = originBitmap;
        }
        return createBitmap;
    }

    /**
     * Stores the clip and the flag, then invalidates the view so onDraw repaints with the new
     * clip.
     */
    public void setClip(Clip clip, boolean isClip) {
        clipFromCache = isClip;
        this.clip = clip;
        invalidate();
    }

    /**
     * Returns null for an id that has not been drawn as a bitmap yet.
     */
    public android.graphics.Matrix getMatrix(String id) {
        return matrixCache.get(id);
    }

    public RectF getRect(String id) {
        return rectCache.get(id);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until setClip has supplied a clip.
        if (clip == null) return;
        Element selectElement = null;
        if (clip.getElements().size() > 0) {
            // The first pass draws unselected bitmap-type elements, so they end up beneath all
            // other types; null entries are skipped.
            for (int i = 0; i < clip.getElements().size(); i++) {
                Element element = clip.getElements().get(i);
                if (element != null) {
                    if (element.isSelected()) {
                        selectElement = element;
                    } else {
                        if (element.getElementType() <= 2) {
                            drawElementShape(clip.getElements().get(i), canvas, null);
                        }
                    }
                }
            }
            // The second pass draws unselected non-bitmap elements over the bitmaps, while
            // tracking the last selected element in list order.
            for (int i = 0; i < clip.getElements().size(); i++) {
                Element element = clip.getElements().get(i);
                if (element != null) {
                    if (element.isSelected()) {
                        selectElement = element;
                    } else if (element.getElementType() > 2) {
                        drawElementShape(clip.getElements().get(i), canvas, null);
                    }
                }
            }
        }
        // The selected element is drawn last, so it appears above everything else.
        if (selectElement != null) {

            drawElementShape(selectElement, canvas, paint);
        }
    }
}
