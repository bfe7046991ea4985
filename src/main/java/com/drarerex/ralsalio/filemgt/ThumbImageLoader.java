/*
 * Process-wide singleton that decodes image files into small, JPEG-recompressed thumbnails and
 * caches them by path. getThumbnail checks the cache and decodes on a miss. decodeThumb first
 * subsamples the file by its pixel size, then compressToThumb shrinks the encoded form before the
 * result is cached.
 */
package com.drarerex.ralsalio.filemgt;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.WeakHashMap;

/** thumbnail image loader */
public class ThumbImageLoader {
    private static volatile ThumbImageLoader instance = null;
    /**
     * WeakHashMap keys are held weakly, so an entry can vanish once no other strong reference to
     * that path string remains, and the next request decodes the file again.
     */
    private WeakHashMap<String, Bitmap> cache = new WeakHashMap<>();

    private ThumbImageLoader() {}

    public static Bitmap compressToThumb(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        image.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        // re-encode until the JPEG is at most 20 KB or the quality floor is reached
        int quality = 90;
        // The /1024 is integer division, so anything under 21504 bytes passes. After the first
        // encode at 80, the qualities tried are 90, 80 and so on down to 20; the loop then stops
        // at 10 whatever the size.
        while (baos.toByteArray().length / 1024 > 20 && quality > 10) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 10;
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(bais, null, null);
    }

    private Bitmap decodeThumb(String pointImageFilePath) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            Bitmap thumb = BitmapFactory.decodeFile(pointImageFilePath, opts);
            opts.inJustDecodeBounds = false;

            int itemWidth = opts.outWidth;
            int itemHeight = opts.outHeight;
            int sampleSize = 0;
            // Example: 800×600 gives 800/79 = 10, and 600×800 gives 800/105 = 7. A square image
            // matches neither branch and keeps a sample size of 1.
            if (itemWidth > itemHeight && itemWidth > 79) {
                sampleSize = (int) (itemWidth / (float) 79);
            } else if (itemWidth < itemHeight && itemHeight > 105) {
                sampleSize = (int) (itemHeight / (float) 105);
            }

            opts.inSampleSize = sampleSize > 0 ? sampleSize : 1;
            thumb = BitmapFactory.decodeFile(pointImageFilePath, opts);
            thumb = compressToThumb(thumb);

            cache.put(pointImageFilePath, thumb);
            return thumb;
        } catch (Exception e) {
            return null;
        }
    }

    public static ThumbImageLoader getInstance() {
        if (instance == null) {
            // Double-checked locking; volatile on instance makes the finished object visible to
            // threads that skip the lock.
            synchronized (ThumbImageLoader.class) {
                if (instance == null) {
                    instance = new ThumbImageLoader();
                }
            }
        }

        return instance;
    }

    /**
     * create or get image thumb
     */
    public Bitmap getThumbnail(String pointImageFilePath) {
        Bitmap result = cache.get(pointImageFilePath);
        if (result == null) {
            result = decodeThumb(pointImageFilePath);
        }
        return result;
    }
}
