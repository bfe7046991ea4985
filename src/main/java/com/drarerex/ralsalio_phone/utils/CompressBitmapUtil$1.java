package com.drarerex.ralsalio_phone.utils;

import io.reactivex.functions.Consumer;

import java.io.File;

/**
 * Forwards each emitted file to onCompressed. With a null listener, emissions are ignored.
 */
final class CompressFileConsumer implements Consumer<File> {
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
