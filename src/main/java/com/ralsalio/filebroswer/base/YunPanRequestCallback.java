/*
 * Callback a cloud fetch uses to deliver a result list or an error.
 */
package com.ralsalio.filebroswer.base;

import java.util.List;

public interface YunPanRequestCallback<T> {

    // 网络请求成功回调
    void onDataLoaded(List<T> t);

    // 网络请求失败回调
    void onError(String errorCode, String errorMessage);
}
