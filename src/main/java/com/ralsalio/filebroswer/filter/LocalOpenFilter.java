/*
 * Decides whether entries inside a local folder are accepted. Type 0 is never accepted, types 3, 4
 * and 8 only when the name is not a document, and any other type always.
 */
package com.ralsalio.filebroswer.filter;

import android.text.TextUtils;

import com.ralsalio.filebroswer.base.BaseFilter;

/**
 * 本地文件夹内文件筛选规则：
 * （1）特定类型的非文档文件；
 * （2）以“.”开头的文件。
 */
public class LocalOpenFilter implements BaseFilter {

    private static final String DOCUMENT_PATTERN = "(.*).(doc|docx|pdf|ppt|pptx|vpd|jpg|jpeg|png|bmp)";

    private boolean isDocument(String name) {
        // A name starting with a dot is not a document even with a listed extension, so .notes.pdf
        // is accepted under a filtered type.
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
