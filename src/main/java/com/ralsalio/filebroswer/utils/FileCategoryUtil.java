/*
 * Maps a file name to an integer category by matching its extension against whole-name,
 * case-sensitive regexes; getCategory treats every name as a file.
 */
package com.ralsalio.filebroswer.utils;

import android.text.TextUtils;

public class FileCategoryUtil {
    /**
     * 匹配office的正则
     */
    private static final String OFFICE_PATTERN = "(.*)\\.(ppt|pptx|doc|docx|pdf|xls|xlsx)";
    /**
     * 匹配vpd的正则
     */
    private static final String VPD_PATTERN = "(.*)\\.(vpd)";
    /**
     * 匹配图片
     */
    private static final String IMAGE_PATTERN = "(.*)\\.(jpg|jpeg|png|bmp)";

    private FileCategoryUtil() {

    }

    public static int getCategory(String fileName) {
        return resolveCategory(true, fileName);
    }

    // 分类：0 文件夹，3 图片，4 office，6 其他，8 vpd
    public static int resolveCategory(boolean isFile, String fileName) {
        // A null or empty name stays 6, even for folders. Otherwise folders get 0 without the name
        // being checked, and office is tested before vpd and image. Example: "Report.pdf" gives 4,
        // while "photo.JPG" gives 6 because matches is case-sensitive.
        int fileCategory = 6;
        if (!TextUtils.isEmpty(fileName)) {
            if (!isFile) {
                fileCategory = 0;
            } else if (fileName.matches(OFFICE_PATTERN)) {
                fileCategory = 4;
            } else if (fileName.matches(VPD_PATTERN)) {
                fileCategory = 8;
            } else if (fileName.matches(IMAGE_PATTERN)) {
                fileCategory = 3;
            } else {
                fileCategory = 6;
            }
        }
        String s = "getFileCategory: fileCategory = " + fileCategory + " , fileName = " + fileName;
        return fileCategory;
    }
}
