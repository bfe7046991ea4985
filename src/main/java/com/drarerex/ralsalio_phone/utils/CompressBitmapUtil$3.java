package com.drarerex.ralsalio_phone.utils;

import io.reactivex.functions.Consumer;

import java.io.File;

/**
 * Forwards each emitted file to onCompressed. A null listener makes each emission a no-op.
 */
final class CompressFileConsumer2 implements Consumer<File> {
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
