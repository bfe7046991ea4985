/*
 * Hides entries whose name is null, empty or starts with a dot, whatever the mode or category.
 */
package com.ralsalio.filebroswer.base;

import android.text.TextUtils;

public class DefaultFilter implements BaseFilter {

    @Override
    public boolean accept(int mode, int fileCategory, String fileName) {
        return TextUtils.isEmpty(fileName) || fileName.startsWith(".");
    }
}
