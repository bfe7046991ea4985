/*
 * Declares the Baidu pan endpoints as Retrofit methods that each return an Observable, so nothing
 * is sent until the caller subscribes. An upload runs preCreate first, then uploadSlice once per
 * block with the same uploadid, then createFile with the same path, size and block_list to
 * assemble the file. Listing, search and filemetas read the file tree, and download fetches a
 * dlink or any other full URL. Relative paths resolve against the base URL of the Retrofit the
 * proxy came from.
 */
package com.ralsalio.filebroswer.net.api;

import com.ralsalio.filebroswer.bean.BaiduFileData;
import com.ralsalio.filebroswer.bean.BaiduFileDetail;
import com.ralsalio.filebroswer.bean.BaiduSearchResult;
import com.ralsalio.filebroswer.bean.CreateFileResponse;
import com.ralsalio.filebroswer.bean.PreCreateResponse;
import com.ralsalio.filebroswer.bean.UploadResponse;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface BaiduApi {

    /**
     * 创建文件
     */
    @FormUrlEncoded
    @Headers("User-Agent:pan.baidu.com")
    @POST("xpan/file?method=create")
    Observable<CreateFileResponse> createFile(@Query("access_token") String token,
                                              @Field("path") String path,
                                              @Field("size") String size,
                                              @Field("isdir") String isdir,
                                              @Field("uploadid") String uploadId,
                                              @Field("block_list") String blockList,
                                              @Field("rtype") int rType
    );

    /**
     * 预上传文件(上传的第一步)
     */
    @FormUrlEncoded
    @Headers("User-Agent: pan.baidu.com")
    @POST("xpan/file?method=precreate")
    Observable<PreCreateResponse> preCreate(@Field("access_token") String token,
                                           @Field("path") String path,
                                           @Field("size") long size,
                                           @Field("block_list") String blockList,
                                           @Field("autoinit") int autoInit,
                                           @Field("rtype") int rType,
                                           @Field("isDir") int isDir
    );

    /**
     * 获取文件列表
     *
     * @param token 百度网盘的token信息
     * @param dir   地址
     * @return 结果
     */
    @FormUrlEncoded
    @POST("xpan/file?method=list")
    @Headers("User-Agent: pan.baidu.com")
    Observable<BaiduFileData> listFiles(@Field("access_token") String token,
                                        @Field("dir") String dir);

    /**
     * This is a GET, so every argument goes into the query string; recursion is passed as a
     * string, and key carries the caller's filter text within dir.
     */
    @GET("xpan/file?method=search")
    @Headers("User-Agent:pan.baidu.com")
    Observable<BaiduSearchResult> search(@Query("access_token") String token,
                                         @Query("dir") String dir,
                                         @Query("key") String filterKey,
                                         @Query("recursion") String isRecursion);

    /**
     * 获取多媒体文件的dlink
     *
     * @param token 百度网盘的token信息
     * @param dlink dlink
     * @param fsid  fsid
     * @return 对应的信息
     */
    @GET("xpan/multimedia?method=filemetas")
    @Headers("User-Agent: pan.baidu.com")
    Observable<BaiduFileDetail> getFileMetas(@Query("access_token") String token,
                                             @Query("fsids") String fsid,
                                             @Query("dlink") int dlink);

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

    /**
     * Sends one slice as a multipart part to pcs/superfile2. partseq is the slice's index,
     * matching its position in the block_list sent to preCreate and createFile, and the shared
     * uploadid ties all slices together. Obtain this proxy from getBaiduPcsApi so the path
     * resolves against the PCS host.
     */
    @Multipart
    @POST("pcs/superfile2")
    @Headers("User-Agent: pan.baidu.com")
    Observable<UploadResponse> uploadSlice(@Query("access_token") String token,
                                           @Part MultipartBody.Part file,
                                           @Query("method") String method,
                                           @Query("type") String type,
                                           @Query("path") String filePath,
                                           @Query("uploadid") String uploadId,
                                           @Query("partseq") int partSeq
    );

}
