/*
 * Shows a web page in a settings-style screen; launch passes the page URL as an intent extra. The
 * base class hooks are filled in: findViews looks up the WebView and enables JavaScript and DOM
 * storage, setupData reads the extra and loads the URL, and setupListeners hides the side controls
 * and closes the screen on back. setupData relies on webView having been set by findViews.
 */
package com.drarerex.ralsalio.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.drarerex.ralsalio.fragments.R;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import org.jetbrains.annotations.Nullable;

public class ServiceTermsDialog extends BaseSettingsDialog {

    public static final String EXTRA_USER_LICENSE = "user_license";
    private String licenseUrl;
    private WebView webView;

    /**
     * Starts this screen as an activity, with the URL stored under EXTRA_USER_LICENSE.
     */
    public static void launch(Context context, String url) {
        Intent intent = new Intent(context, ServiceTermsDialog.class);
        intent.putExtra(EXTRA_USER_LICENSE, url);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.webview_layout;
    }

    @Override
    protected void setupData() {
        if (getIntent() != null) {
            licenseUrl = getIntent().getStringExtra(EXTRA_USER_LICENSE);
        }

        // A missing or empty extra leaves the WebView blank instead of loading an empty address.
        if (!TextUtils.isEmpty(licenseUrl)) {
            webView.loadUrl(licenseUrl);
        }
    }

    @Override
    protected void setupListeners() {
        setLeftHintVisible(false);
        setNextVisible(false);

        setOnBackClickListener(new OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
    }

    @Override
    protected void findViews() {
        webView = getContentContainer().findViewById(R.id.webview);
        WebSettings mWebSettings = webView.getSettings();
        // DOM storage is enabled together with JavaScript so that pages that keep state in the
        // browser work.
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.license_agreement);
    }
}
