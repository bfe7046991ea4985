/*
 * Adds cloud login and token handling to BaseFileBrowser. openPath records the path, then takes
 * one of two routes. With no stored token, it loads the provider's login page into the list view's
 * web view. Otherwise it posts a CLOUD_ROOT event and fetches files with this object as the
 * callback. The web view client watches redirects: a URL starting with the return prefix yields a
 * code, which requestToken trades for an access token on an IO thread, saves in YunToken, and
 * follows with a file fetch. Subclasses supply the request parameters, the fetch, the login URL
 * and auth-failure handling.
 */
package com.ralsalio.filebroswer.base;

import android.text.TextUtils;
import android.view.ViewTreeObserver;

import com.ralsalio.filebroswer.CloudGlobal;
import com.ralsalio.filebroswer.adapter.BaseAdapter;
import com.ralsalio.filebroswer.bean.GetTokenResult;
import com.ralsalio.filebroswer.bean.YunToken;
import com.ralsalio.filebroswer.bean.event.UIEvent;
import com.ralsalio.filebroswer.cloud.BaiduFileBrowser;
import com.ralsalio.filebroswer.filter.YunOpenFilter;
import com.ralsalio.filebroswer.net.NetworkManager;
import com.ralsalio.filebroswer.view.YunPanBrowserListView;
import com.drarerex.ralsalio_phone.utils.HostUtil;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * @Describe 云盘文件浏览器：登录授权、获取token、请求文件列表
 */
public abstract class YunPanFileBrowser<P, T> extends BaseFileBrowser<T> implements YunPanRequestCallback<T> {
    private static final String TAG = "YunPanFileBrowser";
    /**
     * Holds the latest token subscription; each requestToken call overwrites it.
     */
    private Disposable tokenDisposable;
    /**
     * Built from HostUtil's host when the class loads. Both the redirect test and extractCode use
     * it, so a redirect URL is expected to be this prefix followed by the code.
     */
    private static final String returnUrlPrefix = HostUtil.getHost() + "pages/account/baidu_return.html?code=";
    private WebChromeClient chromeClient = new WebChromeClient();
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String logUrl = "shouldOverrideUrlLoading: url = " + url;
            if (!TextUtils.isEmpty(url)) {

                String logReturn = "shouldOverrideUrlLoading: YUN_PAN_CODE_PREFIX = " + returnUrlPrefix;
                // Only a redirect to the return page starts the token flow. Returning false lets
                // the web view load every URL itself, this one included.
                if (url.startsWith(returnUrlPrefix)) {//重定向到成功
                    ((YunPanBrowserListView) browserListView).hideWebView();
                    // The web view is hidden and onRefreshed is sent before the token request
                    // starts.
                    notifyRefreshed();
                    String code = extractCode(url);
                    requestToken(code);
                }

            }
            return false;
        }
    };

    public YunPanFileBrowser(BaseAdapter<T> adapter) {
        super(adapter);
    }

    private void requestFiles(YunPanRequestCallback<T> requestCallback) {
        fetchFiles(createRequestParams(), requestCallback);
    }

    /*
     * 云盘文件加载与数据处理
     * P requestParams:根据不同的参数请求不同的文件
     * YunPanRequestCallback<T> requestCallback：请求加载结果回调接口
     * 不同的云盘提供方实现不同的云盘文件加载
     * */
    protected abstract void fetchFiles(P requestParams, YunPanRequestCallback<T> requestCallback);

    private String extractCode(String url) {
        // Removes every occurrence of the prefix, so the prefix plus "abc&state=x" yields
        // "abc&state=x"; anything after the code stays attached.
        return url.replace(returnUrlPrefix, "");
    }

    protected abstract P createRequestParams();

    /*
    * 获取云盘的登录Url
    * 返回需要登录的Url网址
     * */
    public abstract String getLoginUrl();

    /*
    * 授权失败处理
    * 各云盘自行实现
     * */
    public abstract void onAuthFailed();

    @Override
    public BaseFilter createOpenFilter() {
        return new YunOpenFilter();
    }

    @Override
    protected void initView() {
        if (browserListView == null) {
            // Double-checked creation keeps the view single even though getView calls initView
            // every time. The lock is a shared class object, not this instance.
            synchronized (BaiduFileBrowser.class) {
                if (browserListView == null) {
                    browserListView = new YunPanBrowserListView(CloudGlobal.appContext);
                    // The clients are attached at the first global layout, after construction has
                    // finished. The BaseFileBrowser constructor runs initView before this class's
                    // chromeClient and webViewClient fields are assigned, so they could not be
                    // passed in directly here.
                    browserListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            ((YunPanBrowserListView) browserListView).setChromeWebViewClient(chromeClient);
                            ((YunPanBrowserListView) browserListView).setWebViewClient(webViewClient);
                            // Removing itself means the clients are attached only once.
                            browserListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                }
            }

        }
    }

    @Override
    public void onDataLoaded(List<T> t) {
        // Callback entry when openPath passes this object to fetchFiles.
        showFiles(t);
    }

    /**
     * Only reports onLoadError; the shown list is left as it was.
     */
    @Override
    public void onError(String errorCode, String errorMessage) {
        notifyLoadError();
    }

    protected void requestToken(String code) {
        String codeLog = "requestYunPanToken: code = " + code;
        // The request runs on the IO scheduler, and the result arrives on the main thread, where
        // showFiles and the listener callbacks touch views.
        tokenDisposable = NetworkManager.getInstance().getVPanelApi().getAccessToken(code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GetTokenResult>() {
                    @Override
                    public void accept(GetTokenResult getTokenResult) throws Exception {
                        // Only a true status with a non-null result saves the token and loads
                        // files. A true status with no result, a false status, or a thrown error
                        // each end in onAuthFailed.
                        if (getTokenResult.isStatus()) {
                            GetTokenResult.ResultBean resultBean = getTokenResult.getResult();
                            if (resultBean != null) {
                                String token = resultBean.getAccessToken();
                                YunToken.getInstance().saveToken(token);
                                // CLOUD_ROOT is posted before the file request begins, matching
                                // the order in openPath.
                                notifyCloudRoot();
                                String tokenLog = "accept: mToken = " + YunToken.getInstance().getToken();
                                // Errors are passed on to this browser's onError, as in openPath,
                                // and so reach notifyLoadError.
                                requestFiles(new YunPanRequestCallback<T>() {
                                    @Override
                                    public void onDataLoaded(List<T> result) {
                                        showFiles(result);
                                    }

                                    @Override
                                    public void onError(String errorCode, String errorMessage) {
                                        YunPanFileBrowser.this.onError(errorCode, errorMessage);
                                    }
                                });
                            } else {
                                onAuthFailed();
                            }

                        } else {
                            String errormsgLog = "accept: errorMsg = " + getTokenResult.getError() + " , errorCode = " + getTokenResult.getErrorCode();
                            onAuthFailed();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        onAuthFailed();
                    }
                });

    }

    public void notifyCloudRoot() {

        // Posted on the default EventBus; both openPath and requestToken send it just before
        // fetching files.
        EventBus.getDefault().post(new UIEvent(UIEvent.MsgType.CLOUD_ROOT));
    }

    public void clearToken() {
        YunToken.getInstance().clearToken();
    }

    /**
     * The cast holds because initView here builds a YunPanBrowserListView.
     */
    public void showLogin() {//各云盘需要在各自底下处理登录问题
        ((YunPanBrowserListView) browserListView).loadWebUrl(getLoginUrl());
    }

    @Override
    public void openPath(String path) {
        // The listener gets onRefreshed, then onLoadFinished, before any network work, and the
        // path and the local-browsing flag are updated even when login is still required.
        notifyRefreshed();
        currentPath = path;
        CloudGlobal.currentPath = path;
        CloudGlobal.localBrowsing = false;
        notifyLoadFinished();

        // A null or empty token means not logged in. The redirect from the login page later drives
        // requestToken.
        if (TextUtils.isEmpty(YunToken.getInstance().getToken())) {
            showLogin();
        } else {
            notifyCloudRoot();
            ((YunPanBrowserListView) browserListView).hideWebView();
            // Passing this routes results to onDataLoaded and failures to onError, the same
            // handlers the token path reaches.
            fetchFiles(createRequestParams(), this);
        }
    }
}
