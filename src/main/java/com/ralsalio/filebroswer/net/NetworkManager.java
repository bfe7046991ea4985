/*
 * Builds and hands out Retrofit service proxies for Baidu pan, Baidu PCS, a general download
 * client and the ralsalio backend, all returning RxJava2 Observables. Callers go through
 * getInstance and then one of the four get…Api methods. Each getter builds its Retrofit on first
 * use, caches it in a field of the singleton, and creates a new proxy from it on every call. The
 * two Baidu instances share the snake_case Gson and an OkHttp client with 30-second timeouts and a
 * forced User-Agent, while the other two use Retrofit's defaults.
 */
package com.ralsalio.filebroswer.net;

import com.ralsalio.filebroswer.CloudGlobal;
import com.ralsalio.filebroswer.net.api.BaiduApi;
import com.ralsalio.filebroswer.net.api.CommonApi;
import com.ralsalio.filebroswer.net.api.VPanelAPi;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkManager {

    private Retrofit vpanelRetrofit;
    private Retrofit baiduRetrofit;
    private Retrofit baiduPcsRetrofit;
    private Retrofit commonRetrofit;
    /**
     * Set once by getInstance; because the constructor is private, this class is the only place an
     * instance can be created.
     */
    private static NetworkManager instance;
    // Baidu's JSON keys are snake_case (fs_id, server_filename, block_list...), the beans camelCase.
    private static final Gson baiduGson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    private NetworkManager() {
    }

    /**
     * Checks for null again inside the class lock, so two threads that both saw null before
     * locking do not both construct an instance.
     */
    public static NetworkManager getInstance() {
        if (instance == null) {
            synchronized (NetworkManager.class) {
                if (instance == null) {
                    instance = new NetworkManager();
                }
            }
        }
        return instance;
    }

    public BaiduApi getBaiduApi() {
        return baiduRetrofit().create(BaiduApi.class);
    }

    public CommonApi getCommonApi() {
        return commonRetrofit().create(CommonApi.class);
    }

    /**
     * Uses the same BaiduApi interface as getBaiduApi but is bound to the PCS base URL, so
     * relative paths such as pcs/superfile2 resolve against that host.
     */
    public BaiduApi getBaiduPcsApi() {
        return baiduPcsRetrofit().create(BaiduApi.class);
    }

    public VPanelAPi getVPanelApi() {
        return vpanelRetrofit().create(VPanelAPi.class);
    }

    private Retrofit baiduRetrofit() {
        if (baiduRetrofit != null) {
            return baiduRetrofit;
        }
        baiduRetrofit = new Retrofit.Builder()
                .baseUrl(CloudGlobal.BAIDU_PAN_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(baiduGson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(createHttpClient())
                .build();
        return baiduRetrofit;
    }

    /**
     * Calls createHttpClient again, so this instance gets its own OkHttpClient rather than sharing
     * the one built for baiduRetrofit.
     */
    private Retrofit baiduPcsRetrofit() {
        if (baiduPcsRetrofit != null) {
            return baiduPcsRetrofit;
        }
        baiduPcsRetrofit = new Retrofit.Builder()
                .baseUrl(CloudGlobal.BAIDU_PCS_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(baiduGson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(createHttpClient())
                .build();
        return baiduPcsRetrofit;
    }

    private Retrofit commonRetrofit() {
        if (commonRetrofit != null) {
            return commonRetrofit;
        }
        commonRetrofit = new Retrofit.Builder()
                .baseUrl(CloudGlobal.BAIDU_PAN_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(baiduGson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return commonRetrofit;
    }

    private OkHttpClient createHttpClient() {
        return new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(createUserAgentInterceptor())
                .connectTimeout(30, TimeUnit.SECONDS)
                .build();
    }


    /**
     * Uses a default Gson, so JSON keys must match the bean field names exactly; like
     * commonRetrofit, it has no custom client.
     */
    private Retrofit vpanelRetrofit() {
        if (vpanelRetrofit != null) {
            return vpanelRetrofit;
        }
        vpanelRetrofit = new Retrofit.Builder()
                .baseUrl(CloudGlobal.ralsalioBaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return vpanelRetrofit;
    }

    private Interceptor createUserAgentInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Removing before adding leaves exactly one User-Agent and replaces any value set
                // by an @Headers annotation; addHeader alone would append a second one.
                Request request = chain.request().newBuilder()
                        .removeHeader("User-Agent")
                        .addHeader("User-Agent", "pan.baidu.com")
                        .build();
                // 获取请求的url地址
                String url = request.url().url().toString();

                String message = "intercept: url = " + url;
                return chain.proceed(request);
            }
        };
    }
}
