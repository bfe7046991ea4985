/*
 * Cloud-drive list view that pairs a WebView with a file list. The constructor inflates
 * yunpan_browser_list_view, sets the WebView up for script-driven pages fitted to the screen
 * width, and fills the inherited list fields: a linear layout with BrowserListAdapter attached,
 * plus a four-column staggered grid and a BrowserThumbAdapter kept ready. loadWebUrl makes the
 * WebView visible and loads a page, hideWebView hides it, and callers supply their own page and
 * browser-UI clients through the two setters.
 */
package com.ralsalio.filebroswer.view;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ralsalio.filebroswer.adapter.BrowserListAdapter;
import com.ralsalio.filebroswer.adapter.BrowserThumbAdapter;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.vpanel.filebrowser.R;

/**
 * 云盘文件列表View
 */
public class YunPanBrowserListView extends BrowserListView {

    /*  云盘网页View */
    private WebView webView;

    public YunPanBrowserListView(@NonNull Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.yunpan_browser_list_view, this);
        findViews();
    }

    private void findViews() {
        webView = findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        // DOM storage and JavaScript are on so script-driven pages run, and scripts may open
        // windows without a user gesture.
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // App cache is off, and the default cache mode follows normal HTTP caching rules.
        settings.setAppCacheEnabled(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setSupportZoom(false);
        // Wide viewport with overview mode scales the page down to the view's width.
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        settings.setDisplayZoomControls(true);

        recyclerView = findViewById(R.id.recycler_view);
        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Built but not attached here; the list starts in the linear layout.
        gridLayoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        listAdapter = new BrowserListAdapter();
        // This view receives item clicks from both adapters.
        listAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(listAdapter);
        thumbAdapter = new BrowserThumbAdapter();
        thumbAdapter.setOnItemClickListener(this);
    }

    public void release() {

    }

    public void hideWebView() {
        // INVISIBLE keeps the WebView's layout space reserved.
        webView.setVisibility(INVISIBLE);
    }

    public void loadWebUrl(String url) {
        // Does nothing when no WebView was found in the layout.
        if (webView != null) {
            showRequestCodeWebView(url);
        }
    }

    private void showRequestCodeWebView(String url) {
        String logTag = "showRequestCodeWebView: -----------> url = " + url;
        webView.setVisibility(VISIBLE);
        webView.loadUrl(url);
    }

    public void setChromeWebViewClient(WebChromeClient webChromeClient) {
        // A null client is ignored, so the current one stays in place.
        if (webChromeClient != null && webView != null) {
            webView.setWebChromeClient(webChromeClient);
        }
    }

    public void setWebViewClient(WebViewClient webViewClient) {
        if (webViewClient != null && webView != null) {
            webView.setWebViewClient(webViewClient);
        }
    }
}
