/*
 * Screen that shows a privacy policy URL in a WebView inside the settings-dialog frame. start()
 * launches it with the URL in an intent extra. findViews prepares the WebView with JavaScript and
 * DOM storage, and setupData then reads the extra and loads it. The title comes from a string
 * resource, and back simply finishes the screen.
 */
package com.drarerex.ralsalio.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.view.BaseSettingsDialog;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import org.jetbrains.annotations.Nullable;

public class PrivacyPolicyDialog extends BaseSettingsDialog {

    public static final String EXTRA_PRIVACY_POLICY = "privacy_policy";
    private WebView webView;
    private String policyUrl;

    /**
     * The URL goes under EXTRA_PRIVACY_POLICY, the same key that setupData reads back.
     */
    public static void start(Context context, String pUrl) {
        Intent intent = new Intent(context, PrivacyPolicyDialog.class);
        intent.putExtra(EXTRA_PRIVACY_POLICY, pUrl);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.webview_layout;
    }

    @Override
    protected void setupData() {
        if (getIntent() != null) {
            policyUrl = getIntent().getStringExtra(EXTRA_PRIVACY_POLICY);
        }
        // A null or empty URL loads nothing and leaves the page blank. webView must already be
        // assigned by findViews before this runs.
        if (!TextUtils.isEmpty(policyUrl)) {
            webView.loadUrl(policyUrl);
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
        webView = (WebView) getContentContainer().findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        // 打开js支持
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.privacy_strategy);
    }
}
