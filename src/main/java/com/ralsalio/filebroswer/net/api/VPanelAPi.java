/*
 * Declares the backend call that exchanges an authorization code for a Baidu access token.
 */
package com.ralsalio.filebroswer.net.api;

import com.ralsalio.filebroswer.bean.GetTokenResult;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Posts code as a form field; responses are parsed with default Gson field naming.
 */
public interface VPanelAPi {

    /**
     * 获取baidu云盘的access_token
     *
     * @param code 第一次授权时返回的code
     * @return 网盘的access_token
     */
    @FormUrlEncoded
    @POST("vboard/net/baidu/getAccessToken")
    Observable<GetTokenResult> getAccessToken(@Field("code") String code);
}
