/*
 * Source-retained int constants for file categories numbered 0 to 11. The annotation is discarded
 * at compile time, while the constants stay usable as plain int values.
 */
package com.ralsalio.filebroswer.base;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface FileCategory {
    int CATEGORY_ALL = 0;
    int CATEGORY_DOCUMENT = 1;
    int CATEGORY_IMAGE = 2;
    int CATEGORY_VIDEO = 3;
    int CATEGORY_AUDIO = 4;
    int CATEGORY_ARCHIVE = 5;
    int CATEGORY_APK = 6;
    int CATEGORY_PPT = 7;
    int CATEGORY_EXCEL = 8;
    int CATEGORY_PDF = 9;
    int CATEGORY_TXT = 10;
    int CATEGORY_OTHER = 11;
}
