/*
 * Contract pairing a web view with token storage, a reset and a typed result callback.
 */
package com.ralsalio.filebroswer.base;

import com.tencent.smtt.sdk.WebView;

public interface YunPanRequest<T> {
    WebView getWebView();

    void reset();

    String getToken();

    void setToken(String token);

    void onResult(T t);

}
