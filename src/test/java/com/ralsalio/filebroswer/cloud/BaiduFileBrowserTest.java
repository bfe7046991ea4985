package com.ralsalio.filebroswer.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.drarerex.ralsalio.service.SaveFileService;
import com.drarerex.ralsalio_en_phone.R;
import com.ralsalio.filebroswer.FileBrowserTestSupport;
import com.ralsalio.filebroswer.bean.BaiduFileDetail;
import com.ralsalio.filebroswer.bean.YunToken;
import com.ralsalio.filebroswer.utils.StorageUtil;

import java.io.File;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaiduFileBrowserTest extends FileBrowserTestSupport {

    private static final OkHttpClient HTTP = new OkHttpClient.Builder().followRedirects(false).build();

    private static void put(String path, byte[] content) throws Exception {
        Request request = new Request.Builder().url("https://pan.baidu.com/stub/baidu/put?path=" + path)
                .post(RequestBody.create(MediaType.parse("application/octet-stream"), content)).build();
        try (Response response = HTTP.newCall(request).execute()) {
            assertEquals(200, response.code());
        }
    }

    private static android.webkit.WebView systemWebView(View view) {
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.webkit.WebView found = systemWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The sign-in page, as a browser engine would: the page the web view was told to load signs
     * in at once and redirects back to the app's return address, which the web view offers to
     * its client.
     */
    private void signIn() throws Exception {
        android.webkit.WebView web = systemWebView(browser.getView());
        assertNotNull(web);
        String authorize = shadowOf(web).getLastLoadedUrl();
        assertTrue(authorize, authorize.startsWith("https://openapi.baidu.com/oauth/2.0/authorize"));
        String back;
        try (Response response = HTTP.newCall(new Request.Builder().url(authorize).build()).execute()) {
            back = response.header("Location");
        }
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertNotNull(client);
        client.shouldOverrideUrlLoading(web, back);
        idle();
    }

    /** Types the name, picks the type, confirms and runs the save the toolbar asked for. */
    private void save(String name, int typeId) {
        ((EditText) browser.getView().findViewById(R.id.edt_file_name)).setText(name);
        browser.getView().findViewById(typeId).performClick();
        browser.getView().findViewById(R.id.tv_save_confirm).performClick();
        idle();
        Intent intent;
        do {
            intent = shadowOf(activity.getApplication()).getNextStartedService();
        } while (intent != null && !SaveFileService.class.getName().equals(intent.getComponent().getClassName()));
        assertNotNull(intent);
        Robolectric.buildService(SaveFileService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void f4_signInListSearchOpenSaveThereAndSignOut() throws Exception {
        String folder = "check-" + UUID.randomUUID().toString().substring(0, 8);
        put("/" + folder + "/photo.png", png(120, 80));
        put("/" + folder + "/notes.txt", "not for the board".getBytes());
        String baidu = activity.getString(R.string.baidu_cloud_title);

        openBrowser(ITEM_OPEN);
        tap(baidu);
        signIn();
        waitUntil("token", () -> YunToken.getInstance().hasToken());
        tap(folder);
        row("photo.png");
        tap("notes.txt");
        assertEquals(activity.getString(R.string.can_open_this_file), ShadowToast.getTextOfLatestToast());
        ((EditText) browser.getView().findViewById(R.id.edt_search)).setText("photo");
        browser.getView().findViewById(R.id.tv_file_search).performClick();
        waitUntil("search result", () -> shows("photo.png") && !shows("notes.txt"));
        tap("photo.png");
        waitUntil("the downloaded image on the board", () -> clip().getElements().size() == 1);

        activity.findViewById(R.id.pages_new_button).performClick();
        openBrowser(ITEM_SAVE);
        tap(baidu);
        tap(folder);
        File cache = new File(StorageUtil.getCachePath(activity));
        save("pages", R.id.radio_png);
        for (String page : new String[]{"pages_1.jpg", "pages_2.jpg"}) {
            row(page);
            assertTrue(new File(cache, "pages/" + page).exists());
        }
        save("board", R.id.radio_pdf);
        row("board.pdf");

        browser.getView().findViewById(R.id.tv_cloud_storage_exit).performClick();
        idle();
        View logout = null;
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.ralsalio.filebroswer.dialog.LogoutDialog) {
                logout = ((androidx.fragment.app.DialogFragment) f).getDialog().findViewById(R.id.btn_logout);
            }
        }
        assertNotNull(logout);
        logout.performClick();
        idle();
        assertFalse(YunToken.getInstance().hasToken());
    }

    @Test
    public void aFileOf3GiBHasItsDetailRead() {
        // the detail a 3 GiB file on the disk gets before its download
        BaiduFileDetail detail = new com.google.gson.Gson().fromJson(
                "{\"errno\":0,\"list\":[{\"dlink\":\"https://d.pcs.baidu.com/file/1\",\"size\":3221225472}]}",
                BaiduFileDetail.class);
        assertEquals(3221225472L, detail.getList().get(0).getSize());
    }

    @Test
    public void aSignInTheServerRefusesBringsTheSignInPageBack() throws Exception {
        openBrowser(ITEM_OPEN);
        tap(activity.getString(R.string.baidu_cloud_title));
        android.webkit.WebView web = systemWebView(browser.getView());
        String authorize = shadowOf(web).getLastLoadedUrl();
        String back;
        try (Response response = HTTP.newCall(new Request.Builder().url(authorize).build()).execute()) {
            back = response.header("Location");
        }
        // the code comes back spoiled, so the server will not trade it for a token
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, back + "0");
        waitUntil("the sign-in page again", () -> web.getVisibility() == View.VISIBLE);
        assertFalse(YunToken.getInstance().hasToken());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://openapi.baidu.com/oauth/2.0/authorize"));
    }
}
