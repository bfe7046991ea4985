/*
 * Decides whether entries are accepted with the same rules as LocalOpenFilter. Type 0 is never
 * accepted, types 3, 4 and 8 only when the name is not a document, and other types always.
 */
package com.ralsalio.filebroswer.filter;

import android.text.TextUtils;

import com.ralsalio.filebroswer.base.BaseFilter;

public class YunOpenFilter implements BaseFilter {

    private static final String DOCUMENT_PATTERN = "(.*).(doc|docx|pdf|ppt|pptx|vpd|jpg|jpeg|png|bmp)";

    private boolean isDocument(String name) {
        // Null, empty and dot-leading names count as non-documents, so they are accepted under
        // types 3, 4 and 8.
        return !TextUtils.isEmpty(name)
                && name.matches(DOCUMENT_PATTERN)
                && !name.startsWith(".");
    }


    @Override
    public boolean accept(int category, int type, String name) {
        if (type == 0) {
            return false;
        } else {
            if (isFilteredType(type)) {
                // 非文档时，不显示
                return !isDocument(name);
            } else {
                return true;
            }
        }
    }

    private boolean isFilteredType(int type) {
        return type == 4
                || type == 3
                || type == 8;

    }
}
