package com.drarerex.ralsalio_phone.utils;

import io.reactivex.functions.Consumer;

/**
 * Prints the error first, then passes it to onError. With a null listener, the error is only
 * printed.
 */
final class CompressErrorConsumer2 implements Consumer<Throwable> {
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
