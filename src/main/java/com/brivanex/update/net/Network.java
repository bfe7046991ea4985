package com.brivanex.update.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class Network {
    private static Retrofit retrofit;
    private static Interceptor progressInterceptor;
    private static OkHttpClient okHttpClient;

    private static Interceptor getProgressInterceptor(){
        if (progressInterceptor == null){
            progressInterceptor = new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    String s = "intercept: " + request.url().toString();
                    Response proceed = chain.proceed(request);
                    ResponseBody responseBody = proceed.body();
                    ProgressResponseBody progressResponseBody = new ProgressResponseBody(responseBody);
                    return proceed.newBuilder().body(progressResponseBody).build();
                }
            };
        }
        return progressInterceptor;
    }

    private static OkHttpClient getOkHttpClient() {
        if (okHttpClient == null){
            okHttpClient =  new OkHttpClient.Builder().addInterceptor(getProgressInterceptor()).build();
        }
        return okHttpClient;
    }

    private static Interceptor getRequestLogInterceptor(){
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                String s = "request url : "+request.url().toString();
                return chain.proceed(request);
            }
        };
    }

    private static OkHttpClient createLoggingClient(){
        return new OkHttpClient.Builder()
                .addInterceptor(getRequestLogInterceptor())
                .build();
    }

    public static Retrofit createRetrofit() {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        return new Retrofit.Builder()
               .baseUrl("https://update.example/")
               .addConverterFactory(GsonConverterFactory.create(gson))
               .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
               .client(createLoggingClient())
               .build();
    }

    public static Retrofit getRetrofit(){
        if (retrofit == null){
            retrofit = new Retrofit.Builder()
                    .baseUrl("https://update.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(getOkHttpClient())
                    .build();
        }
        return retrofit;
    }
}
