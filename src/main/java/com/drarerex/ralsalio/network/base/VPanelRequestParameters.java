/*
 * Exposes separate maps for URL query parameters and form body fields of a request.
 */
package com.drarerex.ralsalio.network.base;

import java.util.Map;

public interface VPanelRequestParameters {
    public Map<String, String> getQueryParams();

    public Map<String, String> getFieldParams();

}
