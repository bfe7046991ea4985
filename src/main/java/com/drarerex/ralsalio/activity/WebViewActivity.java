/*
 * Shows one web page inside the activity, with a back arrow and a title bar. onCreate sets the
 * layout and then calls initViews, which finds the views and sets up the WebView, its title
 * callback and its SSL-error callback. initViews then reads the "web_url" intent extra, falls back
 * to the home URL and starts loading. afterInit runs last as a hook for subclasses.
 */
package com.drarerex.ralsalio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.drarerex.ralsalio.fragments.R;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import javax.annotation.Nullable;

/**
 * <pre />
 * desc:  内嵌的web界面
 */
public class WebViewActivity extends AppCompatActivity {

    /**
     * These five constants are used together in onReceivedTitle. When the launch URL exactly
     * equals one of them, page titles never replace the title view's text. The match is plain
     * string equality, so a trailing slash or a changed query string counts as a different URL.
     */
    private static final String URL_REGISTER="https://www.app-portal.example/pages/account/register.html";
    private static final String URL_FIND_PASSWORD="https://www.app-portal.example/pages/account/findpassword.html";
    private static final String URL_FEEDBACK="http://www.support-desk.example/im_client/feedback_tab/new.html?form=2&language=zh-cn";
    private static final String URL_LAW="https://www.app-portal.example/pages/product/law.html";
    //网址默认跳转到此
    private static final String URL_HOME="https://www.app-portal.example/index.html";

    private LinearLayout rootLayout;
    private WebView webView;
    private TextView titleView;
    /**
     * Holds the launch URL, or the home fallback. Nothing here updates it when the page navigates,
     * so the title check and the fallback title both use this first URL.
     */
    private String currentUrl;

    protected void initViews() {
        rootLayout = findViewById(R.id.rootView);
        webView = findViewById(R.id.webview);
        View backArrow = findViewById(R.id.iv_back);
        titleView = findViewById(R.id.tv_title);
        // The back arrow finishes the activity; it does not step back through the web history.
        backArrow.setOnClickListener(v -> finish());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                 // For the fixed pages this returns early, so the title view keeps the text it
                 // already had from the layout.
                 if (!TextUtils.isEmpty(currentUrl)
                         &&(currentUrl.equals(URL_REGISTER)||currentUrl.equals(URL_FIND_PASSWORD)||currentUrl.equals(URL_FEEDBACK)
                 ||currentUrl.equals(URL_LAW)|| currentUrl.equals(URL_HOME))){
                     return;
                 }
                 // A null or empty page title falls back to showing the launch URL as the title.
                 if (!TextUtils.isEmpty(title)) {
                     titleView.setText(title);
                 } else {
                     titleView.setText(currentUrl);
                 }

            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                // Reject pages with certificate errors
                sslErrorHandler.cancel();
            }
        });

        //  加载内容
        currentUrl = getIntent().getStringExtra("web_url");
        // A missing or empty "web_url" extra loads the home page instead, so loadUrl is never
        // given an empty string.
        if (TextUtils.isEmpty(currentUrl)){
            currentUrl=URL_HOME;
        }
        webView.loadUrl(currentUrl);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);
        // initViews runs before afterInit, so a subclass hook sees the views already bound and the
        // load already requested.
        initViews();
        afterInit();
    }
    /**
     * Empty by default; subclasses can override it to run code once after the page load has
     * started.
     */
    protected void afterInit() {

    }
}
