/*
 * Declares a single streaming download, used through the default-client Retrofit in
 * NetworkManager.
 */
package com.ralsalio.filebroswer.net.api;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface CommonApi {

    /**
     * 获取文件对应的InputStream
     *
     * @param url   文件对应的url地址
     * @param token 百度网盘的token信息
     * @return 结果
     */
    @Streaming
    @GET
    @Headers("User-Agent: pan.baidu.com")
    Observable<ResponseBody> download(@Url String url, @Query("access_token") String token);
}
