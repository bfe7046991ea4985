package com.drarerex.ralsalio.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import com.drarerex.ralsalio.fragments.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** S8: the in-app page loads its web_url; the title follows the page except on the app's own pages. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void loadsTheGivenPageAndTakesItsTitle() {
        String url = "https://sign-server.example/vboard/sign/face.html";
        android.webkit.WebView page = open(url);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        WebChromeClient chrome = shadowOf(page).getWebChromeClient();
        chrome.onReceivedTitle(page, "Face sign-in");
        assertEquals("Face sign-in", title(page));
        chrome.onReceivedTitle(page, "");
        assertEquals(url, title(page));
    }

    @Test
    public void withoutUrlOpensTheHomePageWhoseTitleStaysAsIs() {
        android.webkit.WebView page = open(null);
        assertEquals("https://www.app-portal.example/index.html", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "Portal");
        assertEquals("", title(page));
    }

    private static android.webkit.WebView open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("web_url", url);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        com.tencent.smtt.sdk.WebView web = activity.findViewById(R.id.webview);
        return (android.webkit.WebView) web.getView();
    }

    private static String title(android.webkit.WebView page) {
        return ((TextView) ((android.app.Activity) page.getContext()).findViewById(R.id.tv_title)).getText().toString();
    }
}
