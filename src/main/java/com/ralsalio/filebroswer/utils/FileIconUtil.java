/*
 * Chooses a drawable resource for a file item from its numeric category and a style flag, 0 for
 * small and 1 for large. Categories 0, 3 and 8 map straight to folder, image and vpd icons.
 * Category 4 defers to getOfficeIcon, which picks a word, excel, pdf or ppt icon by matching the
 * file name. Any other category, or an office name that matches none of the patterns, falls back
 * to an unknown icon of the requested size, and a style other than 0 or 1 gets pic_normal.
 */
package com.ralsalio.filebroswer.utils;

import androidx.annotation.DrawableRes;

import com.vpanel.filebrowser.R;

public class FileIconUtil {
    private static final String DOC_PATTERN = "(.*).(doc|docx)";
    private static final String XLS_PATTERN = "(.*).(xls|xlsx)";
    private static final String PPT_PATTERN = "(.*).(ppt|pptx)";
    private static final String PDF_PATTERN = "(.*).(pdf)";

    private FileIconUtil() {

    }

    /**
     * 获取office icon
     *
     * @param iconStyle 0 小icon，1 大icon
     */
    private static int getOfficeIcon(String fileName, int iconStyle) {
        // Starts from the small unknown icon so an unmatched name in style 0 keeps it; style 1
        // replaces it with the large unknown icon in its final else.
        int iconRes = R.drawable.unknown_small;
        if (iconStyle == 0) {
            if (fileName.matches(DOC_PATTERN)) {
                iconRes = R.drawable.word_small;
            } else if (fileName.matches(XLS_PATTERN)) {
                iconRes = R.drawable.excel_small;
            } else if (fileName.matches(PDF_PATTERN)) {
                iconRes = R.drawable.pdf_small;
            } else if (fileName.matches(PPT_PATTERN)) {
                iconRes = R.drawable.ppt_small;
            }
        } else if (iconStyle == 1) {
            if (fileName.matches(DOC_PATTERN)) {
                iconRes = R.drawable.wrod_big;
            } else if (fileName.matches(XLS_PATTERN)) {
                iconRes = R.drawable.excel_big;
            } else if (fileName.matches(PDF_PATTERN)) {
                iconRes = R.drawable.pdf_big;
            } else if (fileName.matches(PPT_PATTERN)) {
                iconRes = R.drawable.ppt_big;
            } else {
                iconRes = R.drawable.unknown_big;
            }
        }
        return iconRes;
    }

    /**
     * 获取文件icon
     *
     * @param fileCategory 0 文件夹，3 图片，4 office，6 其他，8 vpd
     * @param iconStyle    0 小icon，1 大icon
     */
    @DrawableRes
    public static int getFileIcon(int fileCategory, String fileName, int iconStyle) {
        int iconRes = R.drawable.pic_normal;
        if (iconStyle == 0) {
            // Case 6 shares its body with default, so any category outside 0, 3, 4 and 8 gets the
            // unknown icon; the order of the case labels does not matter because each ends in
            // break.
            switch (fileCategory) {
                case 0:
                    iconRes = R.drawable.folder_small;
                    break;
                case 6:
                default:
                    iconRes = R.drawable.unknown_small;
                    break;
                case 4:
                    // fileName must be non-null for category 4, since getOfficeIcon calls matches
                    // on it; every other category ignores the name.
                    iconRes = getOfficeIcon(fileName, iconStyle);
                    break;
                case 3:
                    iconRes = R.drawable.img_small;
                    break;
                case 8:
                    iconRes = R.drawable.vpd_small;
                    break;
            }
        } else if (iconStyle == 1) {
            switch (fileCategory) {
                case 0:
                    iconRes = R.drawable.folder_big;
                    break;
                case 6:
                default:
                    iconRes = R.drawable.unknown_big;
                    break;
                case 4:
                    iconRes = getOfficeIcon(fileName, iconStyle);
                    break;
                case 3:
                    iconRes = R.drawable.img_big;
                    break;
                case 8:
                    iconRes = R.drawable.vpd_big;
                    break;
            }
        }
        return iconRes;
    }
}
