/*
 * Gets temporary Aliyun OSS credentials from the app's backend and keeps a static OSSClient built
 * from them. refreshToken calls the backend only when no token is cached or the cached one expires
 * within five minutes. The request runs on an IO thread, and on the main thread the result
 * replaces both cachedToken and ossClient. Because both fields are static, every instance of the
 * class shares the same token and client.
 */
package com.drarerex.ralsalio.oss;

import android.annotation.SuppressLint;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.drarerex.ralsalio.FragmentGlobal;
import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.bean.CompleteDecodeVPanelResponse;
import com.drarerex.ralsalio.network.bean.GetAliyunOssTokenResult;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AliyunOssManager {
    private static final String ROLE_NAME = "rolename";
    private static final String VBOARD_NAME = "vboard";
    /**
     * 5 * 60 * 1000 = 300000 ms. The same value is also passed as the last argument of
     * OSSFederationToken.
     */
    private static final long EXPIRY_MARGIN_MILLIS = 5 * 60 *1000; //5 minutes
    /**
     * Format of the expiration string in the token response, parsed in the device's default time
     * zone.
     */
    private static final SimpleDateFormat EXPIRY_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static GetAliyunOssTokenResult cachedToken;
    private static OSSClient ossClient;

    private Observable<GetAliyunOssTokenResult> fetchToken() {
        // Unwraps the backend response: a success status emits only the inner token result, and a
        // failure becomes an error whose message is the response's error code.
        return Network.getApi().getOssToken(ROLE_NAME, VBOARD_NAME)
                .flatMap(new Function<CompleteDecodeVPanelResponse<GetAliyunOssTokenResult>, ObservableSource<GetAliyunOssTokenResult>>() {
                    @Override
                    public ObservableSource<GetAliyunOssTokenResult> apply(CompleteDecodeVPanelResponse<GetAliyunOssTokenResult> responseResult) throws Exception {
                        if (responseResult.isStatus()) {
                            return Observable.just(responseResult.getResult());
                        } else {
                            return Observable.error(new Throwable(responseResult.getErrorCode()));
                        }
                    }
                });
    }

    /**
     * Returns true when the expiry is less than five minutes away, and also when it has already
     * passed, since diff is then negative. For example, an expiry 3 minutes ahead gives a diff of
     * 180000, which is below 300000, so the result is true. An unparseable string is only logged
     * and returns false, so that token is treated as still valid.
     */
    private boolean isExpiringSoon(String expirationDateStr){
        boolean retVal = false;
        try {
            Date expiryDate = EXPIRY_DATE_FORMAT.parse(expirationDateStr);
            long diff = expiryDate.getTime() - System.currentTimeMillis();
            if (diff < EXPIRY_MARGIN_MILLIS) {
                retVal = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return retVal;
    }

    @SuppressLint("CheckResult")
    public void refreshToken() {
        // The short-circuit keeps isExpiringSoon from being called on a null token.
        if (cachedToken == null || isExpiringSoon(cachedToken.getExpiration())) {
            fetchToken()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<GetAliyunOssTokenResult>() {
                        @Override
                        public void accept(final GetAliyunOssTokenResult token) throws Exception {
                            // The cached token and client are replaced together, so ossClient
                            // always matches cachedToken after a successful fetch.
                            cachedToken = token;
                            // Uses the application context from FragmentGlobal, so the client does
                            // not hold on to an Activity.
                            ossClient = new OSSClient(FragmentGlobal.appContext, token.getEndpoint(), new OSSCredentialProvider() {
                                @Override
                                public OSSFederationToken getFederationToken() throws ClientException {
                                    // The provider hands out the credentials of the token captured
                                    // here. A client built earlier keeps its own token and is not
                                    // updated by a later refresh.
                                    return new OSSFederationToken(
                                            token.getAccessKeyId(),
                                            token.getAccessKeySecret(),
                                            token.getSecurityToken(),
                                            EXPIRY_MARGIN_MILLIS
                                    );
                                }
                            });

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // On failure the error is only printed and cachedToken is left as it
                            // was, so the next refreshToken call tries the fetch again.
                            throwable.printStackTrace();
                        }
                    });
        }
    }
}
