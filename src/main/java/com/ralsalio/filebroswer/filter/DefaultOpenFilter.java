/*
 * Filter whose accept returns false for every category, type and name.
 */
package com.ralsalio.filebroswer.filter;

import com.ralsalio.filebroswer.base.BaseFilter;

public class DefaultOpenFilter implements BaseFilter {

    @Override
    public boolean accept(int category, int type, String name) {
        return false;
    }
}
