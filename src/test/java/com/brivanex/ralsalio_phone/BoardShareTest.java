package com.brivanex.ralsalio_phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarerex.ralsalio.activity.WebViewActivity;
import com.drarerex.ralsalio.dialog.ImportPhotoDialog;
import com.drarerex.ralsalio.model.Screen;
import com.drarerex.ralsalio.model.bean.Element;
import com.drarerex.ralsalio.qrcode.QRCodeFragment2;
import com.drarerex.ralsalio.qrcode.QRCodeUtil;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.drarerex.ralsalio.vborad_phone.wxapi.WXEntryActivity;
import com.drarerex.ralsalio.vborad_phone.wxapi.util.WechatUtil;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.drarerex.ralsalio.v3.activity.MeetingTestSupport;
import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio_en_phone.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Photos from the album onto the page, QR codes read from them, and the board shared as a QR code
 * or a link.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoardShareTest extends BoardScreenBase {

    private void openMore() {
        activity.findViewById(R.id.btnSelectFile).findViewById(R.id.check_box).performClick();
        idle();
    }

    private void clickItem(int id) {
        activity.findViewById(R.id.pop_container).findViewById(id).performClick();
        idle();
    }

    /** Picks the image from the album through the "more" menu, as the user would. */
    private void importFromAlbum(Bitmap photo) throws Exception {
        int before = clip().getElements().size();
        openMore();
        clickItem(104);
        ImportPhotoDialog dialog = (ImportPhotoDialog) activity.getSupportFragmentManager().findFragmentByTag("importPhotoDilaog");
        dialog.getView().findViewById(R.id.tv_album).performClick();
        idle();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // The album hands back the URI of the picked picture.
        File file = new File(activity.getCacheDir(), "Download/album-" + System.nanoTime() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.fromFile(file);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        MeetingTestSupport.waitFor(() -> clip().getElements().size() > before);
        frame();
    }

    /** Takes the picture with the camera through the "more" menu: the camera writes it where the app asked. */
    private void importFromCamera(Bitmap photo) throws Exception {
        int before = clip().getElements().size();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        openMore();
        clickItem(104);
        ((ImportPhotoDialog) activity.getSupportFragmentManager().findFragmentByTag("importPhotoDilaog"))
                .getView().findViewById(R.id.tv_camera).performClick();
        idle();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File dir = output.getPathSegments().get(0).equals("download") ? activity.getCacheDir() : activity.getExternalCacheDir();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "Download/" + output.getLastPathSegment()))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        MeetingTestSupport.waitFor(() -> clip().getElements().size() > before);
        frame();
    }

    private static Bitmap qrImage(String text) {
        Bitmap code = QRCodeUtil.createQrCode(text, 200, 200, null);
        Bitmap photo = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(code, 20, 20, null);
        return photo;
    }

    private void longPress(Element element) throws Exception {
        float x = element.getLocationX() + 12, y = element.getLocationY() + 12;
        touch(MotionEvent.ACTION_DOWN, x, y);
        Thread.sleep(1200);
        idle();
        touch(MotionEvent.ACTION_UP, x, y);
        frame();
    }

    private static String get(String url) throws Exception {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().string();
        }
    }

    @Test
    public void b15_photoFromTheAlbumLandsOnThePageThreeAtMost() throws Exception {
        Bitmap photo = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        importFromAlbum(photo);
        Element element = clip().getElements().get(0);
        // Centred on the page, showing the photo re-encoded as a JPEG.
        assertEquals((Screen.screenWidth - element.getWidth()) / 2f, element.getLocationX(), 0.5f);
        assertTrue(element.getBitmapPath().endsWith(".jpg"));

        importFromAlbum(photo);
        importFromAlbum(photo);
        assertEquals(3, clip().getElements().size());
        // A fourth picture on the page is refused before the album opens.
        openMore();
        clickItem(104);
        ((ImportPhotoDialog) activity.getSupportFragmentManager().findFragmentByTag("importPhotoDilaog"))
                .getView().findViewById(R.id.tv_album).performClick();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(activity.getString(R.string.current_page_has_3_picture), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void b16_scanningAQrCodeInABoardImageOpensItsPage() throws Exception {
        importFromCamera(qrImage("https://meeting.example/webapp/vote/index?id=42"));
        Element image = clip().getElements().get(0);
        longPress(image);
        View scan = activity.findViewById(R.id.btn_scan_qr);
        assertEquals(View.VISIBLE, scan.getVisibility());
        scan.performClick();
        idle();
        Application app = RuntimeEnvironment.getApplication();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://meeting.example/webapp/vote/index?id=42", web.getStringExtra("web_url"));

        // A plain picture offers no scan.
        Bitmap plain = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        plain.eraseColor(Color.BLUE);
        importFromAlbum(plain);
        longPress(clip().getElements().get(1));
        assertTrue(clip().getElements().get(1).isSelected());
        assertTrue(scan.getVisibility() != View.VISIBLE);

        // A WeChat face sign-in code asks to sign in with WeChat, whose code opens the sign-in page.
        importFromCamera(qrImage("https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_WECHAT_APP_ID&redirect_uri=https://meeting.example/webapp/ai/face/signin"));
        longPress(clip().getElements().get(2));
        scan.performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        idle();
        assertEquals("您未安装微信应用", ShadowToast.getTextOfLatestToast());
        // WeChat (a stand-in: no WeChat app here) takes the request and answers with its code.
        WechatUtil.getInstance().setPendingAuth(true);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = get("https://api.example/stub/wechat/code?openid=wx" + System.nanoTime() + "&nickName=Wei").replace("\"", "");
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        args.content = "weixin://sendresp?appid=" + WechatUtil.APP_ID;
        MMessageActV2.send(app, args);
        Intent entry = shadowOf(app).getNextStartedActivity();
        entry.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        Robolectric.buildActivity(WXEntryActivity.class, entry).setup();
        Intent signIn = MeetingTestSupport.nextStarted(i -> i.getComponent() != null && WebViewActivity.class.getName().equals(i.getComponent().getClassName()));
        assertTrue(signIn.getStringExtra("web_url"), signIn.getStringExtra("web_url").startsWith("https://meeting.example/webapp/ai/face/signin?code=" + resp.code + "&"));
    }

    /**
     * Reads the panel's code as the clean image that it is. The app's QrUtil, made for photos, misses
     * about one in twenty such codes, so the test would fail on some random group ids.
     */
    private static String decodePureCode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        return new QRCodeReader().decode(image, Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    @Test
    public void b17_qrCodePanelSharesThePagesAndLocksThemWithAPassword() throws Exception {
        click(R.id.pages_new_button);
        openMore();
        clickItem(111);
        QRCodeFragment2 panel = (QRCodeFragment2) activity.getSupportFragmentManager().findFragmentByTag(QRCodeFragment2.class.getSimpleName());
        assertNotNull(panel);
        ImageView qr = panel.getView().findViewById(R.id.qr_img);
        String[] decoded = {""};
        MeetingTestSupport.waitFor(() -> qr.getVisibility() == View.VISIBLE && qr.getDrawable() instanceof BitmapDrawable
                && !(decoded[0] = decodePureCode(((BitmapDrawable) qr.getDrawable()).getBitmap())).isEmpty(), 40000);
        String url = decoded[0];
        assertTrue(url, url.startsWith("https://app.example/webapp/qr/index?groupSysId="));
        String page = get(url);
        assertTrue(page, page.contains("2 pages"));
        assertTrue(page.contains("page 1") && page.contains("page 2"));

        panel.getView().findViewById(R.id.lock_btn).performClick();
        TextView pwd = panel.getView().findViewById(R.id.pwd);
        MeetingTestSupport.waitFor(() -> pwd.getVisibility() == View.VISIBLE);
        String password = pwd.getText().toString();
        assertTrue(password, password.matches("\\d{4}"));
        assertTrue(get(url).contains("Password"));
        assertTrue(get(url + "&password=" + password).contains("2 pages"));

        panel.getView().findViewById(R.id.qr_back).performClick();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.detail_fragment).getVisibility());
    }

    @Test
    public void b17_qrCodePanelShowsTheFailureWhenThePageChunksCannotBeSent() throws Exception {
        // The network drops every chunk upload of the pages.
        java.lang.reflect.Field field = Network.class.getDeclaredField("retrofit");
        field.setAccessible(true);
        Retrofit retrofit = Network.getRetrofit();
        field.set(null, retrofit.newBuilder().client(new OkHttpClient.Builder().addInterceptor(chain -> {
            if (chain.request().url().encodedPath().endsWith("qr/upload")) {
                throw new java.net.ConnectException("network down");
            }
            return chain.proceed(chain.request());
        }).build()).build());
        try {
            openMore();
            clickItem(111);
            QRCodeFragment2 panel = (QRCodeFragment2) activity.getSupportFragmentManager().findFragmentByTag(QRCodeFragment2.class.getSimpleName());
            View error = panel.getView().findViewById(R.id.qr_error);
            MeetingTestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE, 20000);
            assertEquals(View.VISIBLE, error.getVisibility());
            assertEquals(View.VISIBLE, panel.getView().findViewById(R.id.qr_reload).getVisibility());
        } finally {
            field.set(null, retrofit);
        }
    }

    @Test
    public void b17_shareInAMeetingSendsTheLinkOfTheUploadedPages() throws Exception {
        MeetingTestSupport.signIn(MeetingTestSupport.unique("share"));
        MeetingSessionManager.getInstance().setMeetingId("123456");
        try {
            openMore();
            clickItem(106);
            Intent[] chooser = {null};
            MeetingTestSupport.waitFor(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null);
            assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
            Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
            String url = send.getStringExtra(Intent.EXTRA_TEXT);
            assertTrue(url, url.startsWith("https://qr.example/webapp/qr/index?groupSysId="));
            String page = get(url);
            assertTrue(page, page.contains("1 pages"));
        } finally {
            MeetingSessionManager.getInstance().setMeetingId(null);
            VPanelLoginSession.setAccessToken("");
            VPanelLoginSession.setUserId("");
        }
    }
}
