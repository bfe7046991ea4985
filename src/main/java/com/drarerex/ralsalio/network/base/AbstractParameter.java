/*
 * Collects query and form parameters in two maps that are created on first use. The put helpers
 * skip null or empty values, so putField("date", "") adds no entry, while a repeated key
 * overwrites the earlier value.
 */
package com.drarerex.ralsalio.network.base;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class AbstractParameter implements VPanelRequestParameters {
    private Map<String, String> queryParams;
    private Map<String, String> fieldParams;

    @Override
    public Map<String, String> getQueryParams() {
        if (queryParams == null) {
            queryParams = new HashMap<>();
        }
        return queryParams;
    }

    @Override
    public Map<String, String> getFieldParams() {
        if (fieldParams == null) {
            fieldParams = new HashMap<>();
        }
        return fieldParams;
    }

    protected void putQuery(String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            getQueryParams().put(key, value);
        }
    }

    protected void putField(String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            getFieldParams().put(key, value);
        }

    }


}
