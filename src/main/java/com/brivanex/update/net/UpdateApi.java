package com.brivanex.update.net;

import com.brivanex.update.bean.CurrentVersion;
import com.brivanex.update.bean.UpdateInfo;
import com.brivanex.update.bean.VPanelResponse;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface UpdateApi {

    @GET("vboard/update/checkUpdate")
    Observable<VPanelResponse> checkUpdate(@Query("versionName") String versionName,
                                           @Query("apkMd5") String apkMd5,
                                           @Query("deviceType") String deviceType);

    @GET("management/updateRecord/getCurrentVersion")
    Observable<CurrentVersion> getCurrentVersion(@Query("platform") String platform, @Query("userName") String userName);

    @GET("FileUpdate/vpanel/V1.0.0.{versionCode}/updatePatch.patch")
    @Streaming
    Observable<ResponseBody> downloadPatch(@Path("versionCode") int versionCode);

    @GET("FileUpdate/updateInfo.json")
    Observable<UpdateInfo> getUpdateInfo();

    @GET()
    @Streaming
    Observable<ResponseBody> downloadByRange(@Header("Range") String range, @Url String url);

}
