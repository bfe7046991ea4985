/*
 * Provides one process-wide bitmap LRU cache whose capacity and entry sizes are both counted in
 * kilobytes.
 */
package com.drarerex.ralsalio.bitmap_loader;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

class GlobalBitmapLruCache {

    private static volatile LruCache<String, Bitmap> cache;

    private GlobalBitmapLruCache() {
    }

    public static LruCache<String, Bitmap> getCache() {

        if (cache == null) {
            // Double-checked locking on the volatile field creates the cache once, even when
            // several threads make the first call together.
            synchronized (GlobalBitmapLruCache.class) {
                if (cache == null) {
                    cache = new LruCache<String, Bitmap>(computeMaxCacheSize()) {
                        @Override
                        protected int sizeOf(String key, Bitmap value) {
                            // 重写此方法来衡量每张图片的大小，默认返回图片数量。
                            return value.getRowBytes() * value.getHeight() / 1024;
                        }
                    };
                }
            }
        }

        return cache;
    }

    private static int computeMaxCacheSize() {
        // The budget is one eighth of the heap limit in KB: a 256 MB limit gives 262144 / 8 =
        // 32768 KB.
        long maxMemory = Runtime.getRuntime().maxMemory();
        long m = maxMemory / 1024;
        return (int) (m / 8);
    }

}
