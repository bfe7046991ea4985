/*
 * Renders a screen-sized thumbnail bitmap of a Clip: the background, then each element bitmap
 * placed by a matrix, then stroke paths. It caches the results in an LruCache keyed by ThumbInfo
 * and holds each bitmap through a weak reference. getThumbnail reuses the cached bitmap unless the
 * collector has cleared it or the clip reports changes since the stored key's generate date, and
 * otherwise renders again and replaces the entry. A single Matrix and Paint, created once in the
 * constructor, are reset and reused for every element and stroke drawn.
 */
package com.drarerex.ralsalio.thumb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.LruCache;

import com.drarerex.ralsalio.bean.ThumbInfo;
import com.drarerex.ralsalio.model.Screen;
import com.drarerex.ralsalio.model.bean.Clip;
import com.drarerex.ralsalio.model.bean.Element;
import com.drarerex.ralsalio.model.bean.Stroke;

import io.reactivex.annotations.NonNull;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 该类用于缓存生成的画板缩略图信息
 */
public class ThumbDrawableFactory {
    private static ThumbDrawableFactory instance;

    private LruCache<ThumbInfo, WeakReference<Bitmap>> thumbCache;

    private Matrix matrix;

    private Paint strokePaint;

    private ThumbDrawableFactory() {
        // sizeOf is not overridden, so the limit of 30 counts entries, and the least recently used
        // entry is evicted first.
        this.thumbCache = new LruCache<ThumbInfo, WeakReference<Bitmap>>(30);
        this.matrix = new Matrix();

        //初始化画笔
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        // Red is only the starting colour; each stroke sets its own colour before it is drawn.
        strokePaint.setColor(Color.RED);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setAntiAlias(true);
    }

    public static ThumbDrawableFactory getInstance() {
        if (instance == null) {
            synchronized (ThumbDrawableFactory.class) {
                if (instance == null) {
                    instance = new ThumbDrawableFactory();
                }
            }
        }
        return instance;
    }

    public Bitmap getThumbnail(Context context, @NonNull Clip clip) {
        if (clip == null) {
            return null;
        }

        String clipId = clip.getId();
        if (TextUtils.isEmpty(clip.getId())) {
            return null;
        }
        ThumbInfo thumbInfo = new ThumbInfo(clipId);
        ThumbInfo cachedInfo = thumbInfo;
        // Searches the cached keys for one equal to the new key so the stored generate date can be
        // checked; if none matches, the check uses the freshly made key.
        for (ThumbInfo key : this.thumbCache.snapshot().keySet()) {
            if (key.equals(thumbInfo)) {
                cachedInfo = key;
                break;
            }
        }
        // get also marks the entry as recently used in the LRU order.
        WeakReference<Bitmap> retReference = this.thumbCache.get(thumbInfo);
        if (retReference == null || retReference.get() == null
                || clip.isContentModified(cachedInfo.getGenerateDate())) {
            Bitmap bitmap = renderClipThumb(context, clip);
            if (bitmap != null) {
                //缓存
                retReference = new WeakReference<Bitmap>(bitmap);
                // Removing before put makes the map store the new ThumbInfo object. A put on an
                // equal existing key would keep the old key object and its old generate date.
                thumbCache.remove(thumbInfo);
                thumbCache.put(thumbInfo, retReference);
            }
        }
        return retReference != null ? retReference.get() : null;
    }

    private Bitmap renderClipThumb(Context context, @NonNull Clip clip) {
        int backgroundType = clip.getBackgroundType();
        // ARGB_4444 uses 2 bytes per pixel, half of what the pattern backgrounds use.
        Bitmap result = Bitmap.createBitmap(Screen.screenWidth, Screen.screenHeight, Bitmap.Config.ARGB_4444);
        Canvas tempCanvas = new Canvas(result);
        // save and restore bracket the drawing, so the matrix and clip state of the canvas end
        // where they began.
        tempCanvas.save();
        drawBackground(context, backgroundType, tempCanvas);
        drawElementsAndStrokes(clip, tempCanvas);
        tempCanvas.drawBitmap(result, 0, 0, null);
        tempCanvas.restore();
        return result;
    }

    private void drawBackground(Context context, int backgroundType, Canvas canvas) {
        Drawable backDrawable = BackgroundFactory.getInstance().getBackgroundDrawable(context, backgroundType);
        if (backDrawable != null) {
            backDrawable.setBounds(0, 0, Screen.screenWidth, Screen.screenHeight);
            backDrawable.draw(canvas);
        }
    }

    private void drawElementsAndStrokes(Clip clip, Canvas tempCanvas) {
        //元素和涂鸦
        List<Element> elements = clip.getElements();
        for (Element element : elements) {
            matrix.reset();
            Bitmap temBitmap = element.getThumbElementData(Screen.screenWidth, Screen.screenHeight);
            // The scale is the ratio of the element's size to the size of the bitmap it returns,
            // so the bitmap is stretched to the element's bounds.
            float scaleX = element.getWidth() / temBitmap.getWidth();
            float scaleY = element.getHeight() / temBitmap.getHeight();
            matrix.setScale(scaleX, scaleY);
            // The order is scale, then rotate about the element's centre, then move to its
            // location plus its matrix offset, so the rotation happens before the shift.
            matrix.postRotate(element.getAngle(), element.getWidth() / 2f, element.getHeight() / 2f);
            matrix.postTranslate((element.getLocationX() + element.getMatrix().offsetX),
                    (element.getLocationY() + element.getMatrix().offsetY));
            tempCanvas.drawBitmap(temBitmap, matrix, null);
        }

        List<Stroke> strokes = clip.getStrokes();
        for (Stroke stroke : strokes) {
            if (stroke == null) {
                continue;
            }
            strokePaint.setColor(stroke.getColor());
            // Stroke width is clamped to at least 0.8: a width of 0.5 draws at 0.8, and 2.0 draws
            // unchanged.
            strokePaint.setStrokeWidth(stroke.getWidth().floatValue() < 0.8
                    ? 0.8f : stroke.getWidth().floatValue());
            // Strokes without a path are skipped, as are null entries above.
            if (stroke.isHasmPath()) {
                tempCanvas.drawPath(stroke.getmPath(), strokePaint);
            }
        }
    }

}
