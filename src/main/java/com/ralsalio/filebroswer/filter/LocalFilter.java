/*
 * Decides whether local entries are accepted by type code and name. Type 0 is accepted only when
 * the entry is hidden, types 3, 4 and 8 only when the name is not a document, and all other types
 * always.
 */
package com.ralsalio.filebroswer.filter;

import android.text.TextUtils;

import com.ralsalio.filebroswer.base.BaseFilter;

/**
 * 本地文件筛选规则：
 * （1）隐藏文件；
 * （2）特定类型的非文档文件。
 */
public class LocalFilter implements BaseFilter {

    /**
     * Matching is whole-name and case-sensitive: report.pdf matches, but report.PDF and
     * report.pdf.bak do not.
     */
    private static final String DOCUMENT_PATTERN = "(.*)\\.(doc|docx|pdf|ppt|pptx|vpd|jpg|jpeg|png|bmp)";

    private boolean isDocument(String name) {
        return !TextUtils.isEmpty(name) && name.matches(DOCUMENT_PATTERN);
    }

    private boolean isHidden(String name) {
        // Null or empty names count as not hidden.
        return !TextUtils.isEmpty(name) && name.startsWith(".");
    }

    @Override
    public boolean accept(int category, int type, String name) {
        if (type == 0) {
            return isHidden(name);
        } else {
            if (isFilteredType(type)) {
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
