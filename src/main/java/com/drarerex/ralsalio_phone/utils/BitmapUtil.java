/*
 * Bitmap helpers that encode to JPEG bytes or to a file, capture a window or view into a bitmap,
 * decode a file or a compressed copy at a reduced sample size, measure byte size and blur through
 * RenderScript. decodeSampledFile relies on computeSampleSize, which rounds the estimate from
 * computeInitialSampleSize to a power of two or a multiple of eight. toJpegBytes and saveBitmap
 * recycle the bitmap they are given, so callers must not use it afterwards.
 */
package com.drarerex.ralsalio_phone.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtil {
    /**
     * Bitmap 转 jpeg
     */
    public static byte[] toJpegBytes(Bitmap bitmap) {
        // Quality 100 keeps full JPEG quality. The bitmap is recycled right after encoding, so it
        // is unusable once this returns.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        bitmap.recycle();
        System.gc();
        return bos.toByteArray();
    }

    /**
     * 根据Activity截图
     *
     */
    public static Bitmap captureActivity(Activity activity) {
        // 允许当前窗口保存缓存信息
        activity.getWindow().getDecorView().setDrawingCacheEnabled(true);
        // The drawing cache stays enabled on the decor view after this call.
        return activity.getWindow().getDecorView().getDrawingCache();
    }


    /**
     * Rounds the initial estimate to a clean factor: estimates up to 8 go up to the next power of
     * two, and larger ones go up to a multiple of 8. Example: 3 becomes 4, 8 stays 8, and 10
     * becomes (10+7)/8*8 = 16.
     */
    private static int computeSampleSize(
            BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);

        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;

            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * lowerBound is the smallest factor that keeps the pixel count within maxNumOfPixels.
     * upperBound is the largest factor that keeps both sides at least minSideLength. A value of -1
     * disables either limit. Example: 4000x3000 with a maximum of 1920*1080 pixels gives
     * lowerBound ceil(sqrt(12000000/2073600)) = 3, and a minimum side of 1080 gives upperBound
     * min(3,2) = 2. The bounds don't overlap, so 3 is returned.
     */
    private static int computeInitialSampleSize(
            BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = (maxNumOfPixels == -1) ? 1 :
                (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 :
                (int) Math.min(Math.floor(w / minSideLength),
                        Math.floor(h / minSideLength));

        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        // When both limits are set and they overlap, upperBound wins: the coarsest factor that
        // still keeps the minimum side.
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * 由 view 获得 bitmap
     *
     */
    public static Bitmap viewToBitmap(View view) {
        // The drawing-cache settings are switched on and left on. The bitmap itself is rendered
        // fresh, by drawing the view onto a canvas at its measured size.
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        view.setDrawingCacheBackgroundColor(0xFF000000);
        //build bitmap
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);
        // Filling with black first makes transparent areas of the view come out black. The view
        // must already be measured, because a zero width or height makes createBitmap throw.
        canvas.drawColor(0xFF000000);
        view.draw(canvas);

        return bitmap;
    }

    /**
     * Returns null for a missing file or when decoding runs out of memory. When both requested
     * sizes are positive, a sample size is chosen so the decoded image stays near
     * reqWidth*reqHeight pixels with its shorter side near min(reqWidth, reqHeight). Otherwise
     * options stay null and the image is decoded at full size.
     */
    public static Bitmap decodeSampledFile(File imageFile, int reqWidth, int reqHeight) {

        if (imageFile == null || !imageFile.exists()) {
            return null;
        }

        BitmapFactory.Options options = null;
        if (reqWidth > 0 && reqHeight > 0) {
            options = new BitmapFactory.Options();
            // This first decode only fills outWidth and outHeight and allocates no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imageFile.getPath(), options);

            int maxNumOfPixels = reqWidth * reqHeight;
            int minSideLength = Math.min(reqWidth, reqHeight);
            options.inSampleSize = computeSampleSize(options, minSideLength, maxNumOfPixels);
            options.inJustDecodeBounds = false;
            options.inInputShareable = true;
            options.inPurgeable = true;

        }

        Bitmap bmp = null;
        try {
            bmp = BitmapFactory.decodeFile(imageFile.getPath(), options);
        } catch (java.lang.OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }

        return bmp;
    }


    /**
     * 获取Bitmap大小
     */
    @SuppressLint("NewApi")
    public static int getBitmapSize(Bitmap bitmap) {
        // getAllocationByteCount (API 19+) counts the whole backing buffer, which can be larger
        // than getByteCount when a bitmap is reused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return bitmap.getAllocationByteCount();
        } else {
            return bitmap.getByteCount();
        }
    }

    /**
     * 图片压缩
     *
     */
    public static Bitmap compressBitmap(Bitmap bitmap, float maxWidth, float maxHeight) {
        // Encodes to JPEG at quality 100 and, if the result exceeds 1024 KB, re-encodes at 50. The
        // bytes are then decoded twice, first for bounds only, then with a sample size. Example: a
        // 4000x3000 image with maxWidth 1920 is landscape, so sampleSize = (int)(4000/1920) = 2. A
        // square image falls through to 1.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        if ((out.toByteArray().length / 1024) > 1024) {
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(out.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        int sampleSize;
        if (w > h && w > maxWidth) {// 如果宽度大的话根据宽度固定大小缩放
            sampleSize = (int) (w / maxWidth);
        } else if (w < h && h > maxHeight) {// 如果高度高的话根据高度固定大小缩放
            sampleSize = (int) (h / maxHeight);
        } else {
            sampleSize = 1;
        }
        // A negative maxWidth or maxHeight gives a negative ratio, which this clamps to 1.
        newOpts.inSampleSize = sampleSize > 0 ? sampleSize : 1;// 设置缩放比例
        // 重新读入图片，注意这次要把options.inJustDecodeBounds 设为 false哦
        isBm = new ByteArrayInputStream(out.toByteArray());
        return BitmapFactory.decodeStream(isBm, null, newOpts);
    }

    /**
     * 模糊图片
     */
    private static Bitmap blurBitmap(Context context, Bitmap bitmap, int radius, float scale) {
        // Blurs a downscaled copy: a scale of 0.25 turns 800x600 into 200x150, which lowers the
        // cost of the blur. The blurred pixels are copied back into the scaled bitmap, and that
        // bitmap is returned at the scaled size.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), false);

        RenderScript rs = RenderScript.create(context);
        Allocation overlayAlloc = Allocation.createFromBitmap(rs, scaledBitmap);
        Allocation outAlloc = Allocation.createTyped(rs, overlayAlloc.getType());

        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(
                rs, Element.U8_4(rs));

        blur.setInput(overlayAlloc);

        // Value must be within range (0,25]
        blur.setRadius(radius);

        blur.forEach(outAlloc);

        outAlloc.copyTo(scaledBitmap);

        // Releases the RenderScript context once the output has been copied into the bitmap.
        rs.destroy();

        return scaledBitmap;
    }

    public static void saveBitmap(Bitmap bitmap, String fileName) {
        try {
            // Writes a full-quality JPEG to the path, then recycles the bitmap. Any failure, such
            // as a missing directory, is only printed, and the bitmap is then left unrecycled.
            FileOutputStream fileOutputStream = new FileOutputStream(fileName);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.close();
            bitmap.recycle();
            System.gc();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
