/*
 * Shows an online feedback web form inside the shared dialog frame. getLayoutId returns 0, so
 * BaseDialog builds the content from createContentView, where a WebView with JavaScript enabled
 * loads the form. Once loading reports 100 percent, a script hides the page's upload area. onStart
 * resizes the window, and onViewCreated sets the title after the base class has bound the title
 * view.
 */
package com.drarerex.ralsalio.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio_phone.utils.DisplayUtil;

import org.jetbrains.annotations.Nullable;

public class AboutVBardFeedBackWebviewDialog extends BaseDialog {
    @Override
    protected int getLayoutId() {
        return 0;
    }

    /**
     * Builds a javascript: URL that runs in the current page when loaded into the same WebView,
     * instead of navigating away. It hides only the first element with class upload-file-area.
     */
    private String getHideUploadAreaScript() {
        StringBuilder stringBuilder = new StringBuilder("javascript:");
        stringBuilder.append("(function() { ");
        stringBuilder.append("document.getElementsByClassName('upload-file-area')[0].style.display = 'none';");
        stringBuilder.append("})()");
        return stringBuilder.toString();
    }


    @SuppressWarnings("deprecation")
    @Override
    protected View createContentView(ViewGroup rootView) {
        WebView webView = new WebView(getContext());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setRenderPriority(WebSettings.RenderPriority.LOW);
        webView.loadUrl("https://support.example/im_client/feedback_tab/new.html?form=2&language=zh-cn");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The script needs the page's elements to exist, so it waits for full progress; it
                // runs again on every report of 100.
                if (newProgress == 100) {
                    view.loadUrl(getHideUploadAreaScript());
                }
            }

        });
        return webView;
    }

    @Override
    public void onStart() {
        super.onStart();
        int screenWidth = DisplayUtil.getScreenWidth(getContext());
        int screenHeight = DisplayUtil.getScreenHeight(getContext());
        // Using the longer and shorter sides keeps the size the same in either orientation.
        // Example: a 1920 by 1080 screen gives 1017 by 864 pixels, larger than BaseDialog's size.
        int w = Math.max(screenWidth, screenHeight);
        int h = Math.min(screenWidth, screenHeight);
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout((int)(w * 0.53), (int)(h * 0.8));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super, so titleView is already bound.
        setTitle(getString(R.string.online_feedback));
    }
}
