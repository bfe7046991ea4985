/*
 * Static two-level cache of element bitmaps, keyed by the element's path strings. getElementBitmap
 * returns a version shrunk to at most half the screen width and holds it only through weak
 * references, so it can be collected when nothing else uses it. getZoomElementBitmap uses an
 * LruCache of up to 10 entries, each counted as one, holding either the full element data or a
 * version shrunk to one third of the screen width.
 */
package com.drarerex.ralsalio.board;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.LruCache;

import com.drarerex.ralsalio.model.Screen;
import com.drarerex.ralsalio.model.bean.Element;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Bitmap缓存池
 */
public class ElementBitmapPool {

    //一级缓存
    public static Map<String, WeakReference<Bitmap>> weakBitmapCache = new HashMap<>();

    //二级缓存，保存放缩的bitmap
    public static LruCache<String, Bitmap> lruBitmapCache = new LruCache<>(10);

    private ElementBitmapPool() {
    }

    /**
     * Returns null when the element has no bitmap path or no data. If the weakly held bitmap has
     * already been collected, it is rebuilt from getElementData and cached again.
     */
    public static Bitmap getElementBitmap(Element element) {
        if (TextUtils.isEmpty(element.getBitmapPath())) {
            return null;
        }
        //首先查找一级缓存
        if (weakBitmapCache.containsKey(element.getBitmapPath())
                && weakBitmapCache.get(element.getBitmapPath()) != null
                && weakBitmapCache.get(element.getBitmapPath()).get() != null) {
            return weakBitmapCache.get(element.getBitmapPath()).get();
        }

        // getElementData is called only on a cache miss. If scaleBitmap returns null for a
        // recycled bitmap, an empty reference is stored, so the next call counts as a miss again.
        Bitmap bitmap = element.getElementData();
        if (bitmap != null) {
            bitmap = scaleBitmap(bitmap, false);
            weakBitmapCache.put(element.getBitmapPath(), new WeakReference<Bitmap>(bitmap));
            return bitmap;
        } else {
            return null;
        }
    }

    /**
     * 获取缩放后的图片，从二级缓存中去找
     *
     * @param isMore  是否放大的比较多
     */
    public static Bitmap getZoomElementBitmap(Element element, boolean isMore) {

        // Both paths must be set, even in the non-isMore branch, which uses only the plain path.
        if (TextUtils.isEmpty(element.getBitmapPath()) || TextUtils.isEmpty(element.getScaleBitmapPath())) {
            return null;
        }
        // With isMore, the cache is keyed by the scale path and holds the one-third-width version.
        // Otherwise it is keyed by the plain path and holds the unscaled element data.
        if (isMore) {
            if (lruBitmapCache.get(element.getScaleBitmapPath()) == null) {
                Bitmap bitmap = element.getElementData();
                if (bitmap != null) {
                    bitmap = scaleBitmap(bitmap, true);
                    // A recycled source makes scaleBitmap return null, and nothing is cached.
                    if (bitmap == null) {
                        return null;
                    }
                    lruBitmapCache.put(element.getScaleBitmapPath(), bitmap);
                    return bitmap;
                } else {
                    return null;
                }
            } else {
                return lruBitmapCache.get(element.getScaleBitmapPath());
            }
        } else {
            // This cache and the weak cache share the plain path as a key but hold different
            // bitmaps: the full-size one here and the shrunk one in the weak cache.
            if (lruBitmapCache.get(element.getBitmapPath()) == null) {
                Bitmap bitmap = element.getElementData();
                if (bitmap != null) {
                    lruBitmapCache.put(element.getBitmapPath(), bitmap);
                } else {
                    return null;
                }
                return bitmap;
            } else {
                return lruBitmapCache.get(element.getBitmapPath());
            }
        }
    }

    /**
     * Shrinks a bitmap only when it is wider than half the screen (one third with isMore), down to
     * exactly that width while keeping its aspect ratio. For example, on a 1080-wide screen a
     * 1620-wide bitmap gets scale 3 and becomes 540 wide; with isMore the scale is 4.5 and it
     * becomes 360 wide. A 400-wide bitmap gets scale 0.74 and is returned unchanged.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, boolean isMore) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        //位图宽度超过屏幕宽的1/2（isMore时为1/3）则缩小到该宽度
        Matrix matrix = new Matrix();
        float scale;
        if (isMore) {
            scale = 3 * (bitmap.getWidth() / (float) Screen.screenWidth);
        } else {
            scale = 2 * (bitmap.getWidth() / (float) Screen.screenWidth);
        }

        if (scale > 1) {
            float aim = 1 / scale;
            matrix.postScale(aim, aim);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }


        return bitmap;
    }


}
