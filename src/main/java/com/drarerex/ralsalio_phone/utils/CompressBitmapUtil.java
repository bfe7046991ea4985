/*
 * compressFileWithDefaults fills in the size limits and JPEG settings and forwards to
 * compressFile. compressFile passes the file at filePath to onCompressed and returns null, so
 * callers have no subscription to dispose. The nested consumer classes adapt an OnCompressListener
 * to RxJava Consumer callbacks: one pair routes files to onCompressed, and the other pair prints
 * the stack trace and routes errors to onError.
 */
package com.drarerex.ralsalio_phone.utils;

import android.content.Context;
import android.graphics.Bitmap;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;

public class CompressBitmapUtil {
    public static final int DEFAULT_MAX_WIDTH = 1920;
    public static final int DEFAULT_MAX_HEIGHT = 1080;
    /**
     * Width override, where -1 means DEFAULT_MAX_WIDTH. It is public and static, so a value set
     * here applies to every later compressFileWithDefaults call.
     */
    public static int maxWidth = -1;
    /**
     * Height override, where -1 means DEFAULT_MAX_HEIGHT.
     */
    public static int maxHeight = -1;
    public static final Bitmap.CompressFormat DEFAULT_FORMAT = Bitmap.CompressFormat.JPEG;
    public static final int DEFAULT_QUALITY = 70;

    private CompressBitmapUtil() {
    }

    public static void adjustScale(float oldRatio, float validRatio) {
    }

    /**
     * A finished file is delivered through onCompressed, and a failure through onError.
     */
    public interface OnCompressListener {

        void onCompressed(File file);

        void onError(Throwable e);
    }

    /**
     * Calls back synchronously on the caller's thread with a File for filePath, then returns null.
     * A null listener is skipped.
     */
    public static Disposable compressFile(Context context, final String filePath, final String destFilePath, boolean isPortrait, final Bitmap.CompressFormat compressFormat, int maxWidth, int maxHeight, int quality, OnCompressListener listener) {
        File file = new File(filePath);
        if (listener != null) {
            listener.onCompressed(file);
        }
        return null;
    }


    /**
     * Example: with maxWidth and maxHeight left at -1, this forwards 1920x1080, JPEG and quality
     * 70. Setting maxWidth to 1280 changes only the width.
     */
    public static Disposable compressFileWithDefaults(Context context, final String filePath, final String destFilePath, boolean isPortrait, OnCompressListener listener) {
        int width = maxWidth == -1 ? DEFAULT_MAX_WIDTH : maxWidth;
        int height = maxHeight == -1 ? DEFAULT_MAX_HEIGHT : maxHeight;
        return compressFile(context, filePath, destFilePath, isPortrait, DEFAULT_FORMAT, width, height,
                DEFAULT_QUALITY, listener);
    }

    /**
     * Forwards a successful File to onCompressed; a null listener makes it a no-op.
     */
    static final class CompressFileConsumer implements Consumer<File> {
        final CompressBitmapUtil.OnCompressListener compressListener;

        CompressFileConsumer(CompressBitmapUtil.OnCompressListener compressListener) {
            this.compressListener = compressListener;
        }

        @Override
        public void accept(File file) {

            if (compressListener != null) {
                compressListener.onCompressed(file);
            }
        }
    }

    /**
     * Error side: prints the stack trace first, then forwards to onError if a listener is present.
     */
    static final class CompressErrorConsumer implements Consumer<Throwable> {
        final CompressBitmapUtil.OnCompressListener compressListener;

        CompressErrorConsumer(CompressBitmapUtil.OnCompressListener compressListener) {
            this.compressListener = compressListener;
        }

        @Override
        public void accept(Throwable throwable) {
            throwable.printStackTrace();

            if (compressListener != null) {
                compressListener.onError(throwable);
            }
        }
    }

    /**
     * Same forwarding as CompressFileConsumer, as a separate type.
     */
    static final class CompressFileConsumer2 implements Consumer<File> {
        final CompressBitmapUtil.OnCompressListener compressListener;

        CompressFileConsumer2(CompressBitmapUtil.OnCompressListener compressListener) {
            this.compressListener = compressListener;
        }

        @Override
        public void accept(File file) {

            if (compressListener != null) {
                compressListener.onCompressed(file);
            }
        }
    }

    /**
     * Same behaviour as CompressErrorConsumer.
     */
    static final class CompressErrorConsumer2 implements Consumer<Throwable> {
        final CompressBitmapUtil.OnCompressListener compressListener;

        CompressErrorConsumer2(CompressBitmapUtil.OnCompressListener compressListener) {
            this.compressListener = compressListener;
        }

        @Override
        public void accept(Throwable throwable) {
            throwable.printStackTrace();

            if (compressListener != null) {
                compressListener.onError(throwable);
            }
        }
    }
}
