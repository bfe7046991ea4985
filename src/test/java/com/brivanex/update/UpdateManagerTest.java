package com.brivanex.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.brivanex.update.dialog.DownloadProgressDialog;
import com.brivanex.update.dialog.ForceUpdateDialog;
import com.brivanex.update.dialog.UpdateDialog;
import com.brivanex.update.service.DownloadService;
import com.brivanex.update.util.SignUtils;
import com.drarerex.ralsalio.view.login_v2.SettingsLoginDialogV2ByPwd;
import com.drarerex.ralsalio_phone.db.DbDownUtil;
import com.drarerex.ralsalio_phone.db.DownInfo;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obsavel.update.R;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** S4: a release published on the update server, seen from the login screen a new user opens first. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    private static final OkHttpClient HTTP = new OkHttpClient();

    /** Each test is a fresh app process: no singleton keeps an old dialog, no provider an old cache dir. */
    @Before
    public void freshProcessWithInlineNetwork() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        Field manager = UpdateManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    @After
    public void restoreInstalledRelease() throws Exception {
        RxJavaPlugins.reset();
        publish("versionCode=1&versionName=1.0");
    }

    @Test
    public void newerVersionShowsDialogDownloadsToFullAndInstalls() throws Exception {
        JsonObject release = publish("versionCode=2&versionName=2.0&notes=Faster%20boards");
        Activity login = openLoginScreen();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateDialog);
        assertEquals("2.0", text(dialog, R.id.tv_version));
        assertEquals("Faster boards", text(dialog, R.id.tv_version_info));
        assertEquals(release.get("releaseDate").getAsString().split(" ")[0], text(dialog, R.id.tv_release_date));
        assertEquals(String.format("%,.2fM", release.get("packageSize").getAsInt() / 1024000f), text(dialog, R.id.tv_package_size));

        dialog.findViewById(R.id.btn_update).performClick();
        idle();
        assertEquals("100%", text(shown(DownloadProgressDialog.class), R.id.tv_progress));
        Intent install = shadowOf(login).getNextStartedActivity();
        assertInstalls(install, release);
        assertEquals(3, downInfo(release).getState());
    }

    @Test
    public void forcedUpdateHasNoNextAndInstallsForResult() throws Exception {
        JsonObject release = publish("versionCode=3&force=true");
        Activity login = openLoginScreen();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ForceUpdateDialog);
        assertNull(dialog.findViewById(R.id.btn_next));
        dialog.findViewById(R.id.btn_update).performClick();
        idle();
        ShadowActivity.IntentForResult install = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(303, install.requestCode);
        assertInstalls(install.intent, release);
    }

    @Test
    public void wrongMd5ShowsItsMessage() throws Exception {
        JsonObject release = publish("versionCode=4&badMd5=true");
        Activity login = openLoginScreen();

        ShadowDialog.getLatestDialog().findViewById(R.id.btn_update).performClick();
        idle();
        AlertDialog fail = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.update_md5_error), shadowOf(fail).getMessage().toString());
        assertEquals(5, downInfo(release).getState());
        assertNull(shadowOf(login).getNextStartedActivity());
        fail.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    @Test
    public void interruptedDownloadResumesFromItsOffset() throws Exception {
        JsonObject release = publish("versionCode=5");
        Context context = RuntimeEnvironment.getApplication();
        byte[] apk = download(release.get("downloadPath").getAsString());
        File partial = new File(context.getExternalCacheDir(), "ralsalio_phone_v5.0.apk");
        try (FileOutputStream out = new FileOutputStream(partial)) {
            out.write(Arrays.copyOf(apk, apk.length / 3));
        }
        DownInfo row = new DownInfo(null, release.get("sysId").getAsString(), release.get("downloadPath").getAsString(),
                partial.getPath(), release.get("fileMd5").getAsString(), apk.length, apk.length / 3, 1);
        DbDownUtil.getInstance(context).insertDownInfo(row);
        Activity login = openLoginScreen();

        ShadowDialog.getLatestDialog().findViewById(R.id.btn_update).performClick();
        idle();
        assertInstalls(shadowOf(login).getNextStartedActivity(), release);
        assertEquals(apk.length, partial.length());
    }

    @Test
    public void cancelledDownloadStartsAgainAndReachesFull() throws Exception {
        JsonObject release = publish("versionCode=8");
        openLoginScreen();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> new TestScheduler()); // this download never gets its bytes
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_update).performClick();
        shown(DownloadProgressDialog.class).findViewById(R.id.iv_cancel).performClick();
        ShadowDialog.reset();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());

        Activity login = openLoginScreen();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_update).performClick();
        idle();
        assertEquals("100%", text(shown(DownloadProgressDialog.class), R.id.tv_progress));
        assertInstalls(shadowOf(login).getNextStartedActivity(), release);
    }

    @Test
    public void notNewerShowsNothingAndNextWaitsHalfAnHour() throws Exception {
        publish("versionCode=1");
        openLoginScreen();
        assertNull(ShadowDialog.getLatestDialog());

        publish("versionCode=6");
        openLoginScreen();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_next).performClick();
        ShadowDialog.reset();
        openLoginScreen();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void silentUpdateDownloadsInBackgroundThenOffersInstall() throws Exception {
        JsonObject release = publish("versionCode=7&silent=true");
        Activity login = openLoginScreen();
        assertNull(ShadowDialog.getLatestDialog());
        Intent service = shadowOf(login).getNextStartedService();
        while (service != null && !DownloadService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(login).getNextStartedService();
        }
        assertNotNull(service);

        Robolectric.buildIntentService(DownloadService.class, service).create().startCommand(0, 1);
        for (int i = 0; i < 200 && downInfo(release).getState() != 3; i++) {
            Thread.sleep(50);
        }
        assertEquals(3, downInfo(release).getState());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> "install_apk".equals(intent.getAction())));

        // the broadcast makes the home screen check again: the verified file installs without a download
        login = openLoginScreen();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_update).performClick();
        assertInstalls(shadowOf(login).getNextStartedActivity(), release);
        assertNull(shown(DownloadProgressDialog.class));
    }

    private static Activity openLoginScreen() {
        Activity activity = Robolectric.buildActivity(SettingsLoginDialogV2ByPwd.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertInstalls(Intent install, JsonObject release) {
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.drarerex.ralsalio_en_phone.updatefileprovider", install.getData().getAuthority());
        File apk = new File(downInfo(release).getSavePath());
        assertEquals(release.get("fileMd5").getAsString(), SignUtils.getFileMd5(apk));
    }

    private static DownInfo downInfo(JsonObject release) {
        return DbDownUtil.getInstance(RuntimeEnvironment.getApplication()).queryDownInfo(release.get("sysId").getAsString());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static <T extends Dialog> T shown(Class<T> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog)) {
                return type.cast(dialog);
            }
        }
        return null;
    }

    /** Publishes a release on the update server as its operator would. */
    private static JsonObject publish(String form) throws Exception {
        Request request = new Request.Builder().url("https://update.example/stub/release")
                .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), form)).build();
        try (Response response = HTTP.newCall(request).execute()) {
            return new JsonParser().parse(response.body().string()).getAsJsonObject().getAsJsonObject("result");
        }
    }

    private static byte[] download(String url) throws Exception {
        try (Response response = HTTP.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().bytes();
        }
    }
}
