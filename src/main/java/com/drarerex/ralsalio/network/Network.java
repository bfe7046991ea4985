/*
 * Lazily builds one shared Retrofit client and serves the HTTP API proxy from it. getApi calls
 * getRetrofit, whose first call builds the OkHttpClient through getOkHttpClient, which in turn
 * takes the interceptor from getInterceptor; each object is then cached in a static field. Because
 * the interceptor consults VPanelLoginSession on every request, logging in or out later still
 * decides which requests carry the token header.
 */
package com.drarerex.ralsalio.network;

import com.drarerex.ralsalio.network.api.VpanelHttpApi;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class Network {
	private Network() {

	}

	private static final String TAG = "Network";
	private static Retrofit     retrofit;
	private static Interceptor  interceptor;
	private static OkHttpClient okHttpClient;
	private static final String ACCESS_TOKEN_HEADER = "accessToken";

	// Adds the access token header to every request while a user is logged in
	private static Interceptor getInterceptor() {
		if (interceptor == null) {
			interceptor = new Interceptor() {
				@Override
				public Response intercept(Chain chain) throws IOException {
					Request request = chain.request();
					if (VPanelLoginSession.isLoggedIn()) {
						Request tokenizedRequest;
						try {
							tokenizedRequest = request.newBuilder()
									.addHeader(ACCESS_TOKEN_HEADER, VPanelLoginSession.getAccessToken())
									.build();
						} catch (Exception e) {
							// If building the tokenized request throws, the request still goes
							// out, just without the token header.
							return chain.proceed(request);
						}
						return chain.proceed(tokenizedRequest);
					} else {
						return chain.proceed(request);
					}
				}
			};
		}

		return interceptor;
	}

	private static OkHttpClient getOkHttpClient() {
		if (okHttpClient == null) {
			// Connecting may take up to 10 seconds, and each read or write up to 15.
			okHttpClient = new OkHttpClient.Builder()
					.connectTimeout(10, TimeUnit.SECONDS)
					.readTimeout(15, TimeUnit.SECONDS)
					.writeTimeout(15, TimeUnit.SECONDS)
					.addInterceptor(getInterceptor())
					.build();
		}

		return okHttpClient;
	}

	public static Retrofit getRetrofit() {
		if (retrofit == null) {
			retrofit = new Retrofit.Builder()
					.baseUrl("https://api.example/")
					.addConverterFactory(GsonConverterFactory.create())
					.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
					.client(getOkHttpClient())
					.build();
		}

		return retrofit;
	}

	public static VpanelHttpApi getApi() {
		// Retrofit returns a new proxy on each call, but all of them share the cached client.
		return getRetrofit().create(VpanelHttpApi.class);
	}

}
