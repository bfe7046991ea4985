package com.drarerex.ralsalio.view;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.v3.MainActivityV3;
import com.drarerex.ralsalio.view.login_v2.SettingsLoginDialogV2ByPwd;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** What the account tests share: the stub server's hooks, typing, clicking and waiting. */
public final class AccountTestSupport {

    private static final OkHttpClient HTTP = new OkHttpClient();

    private AccountTestSupport() {
    }

    /** A number no other test uses: 139 followed by eight digits. */
    public static String newPhone() {
        return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
    }

    public static String newEmail() {
        return "u" + System.nanoTime() + "@mail.example";
    }

    /** Creates an account on the stub server, as its operator would. */
    public static void addUser(String userId, String password, String phone, String email) throws Exception {
        FormBody.Builder body = new FormBody.Builder().add("userId", userId).add("password", password)
                .add("displayName", userId);
        if (phone != null) {
            body.add("phone", phone);
        }
        if (email != null) {
            body.add("email", email);
        }
        try (Response response = HTTP.newCall(new Request.Builder().url("https://api.example/stub/users")
                .post(body.build()).build()).execute()) {
            assertTrue(response.body().string().contains("\"status\":true"));
        }
    }

    public static String get(String url) throws Exception {
        try (Response response = HTTP.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().string();
        }
    }

    /** The last code the server sent to a phone number or email address (waits for it). */
    public static String sentCode(String to) throws Exception {
        String[] code = {""};
        waitFor(() -> !(code[0] = get("https://api.example/stub/outbox?to=" + to).replace("\"", "")).isEmpty());
        return code[0];
    }

    /** Runs the main looper until the condition holds (the app's calls finish on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    public static void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the app's confirm dialog (not the loading one) and confirms it. */
    public static void confirmDialog() throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the app to start an activity of the class; returns the intent. */
    public static Intent started(Class<? extends Activity> type) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] found = {null};
        waitFor(() -> {
            Intent intent;
            while ((intent = Shadows.shadowOf(app).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits for the app to start an activity of the class and brings it up. */
    public static <T extends Activity> T next(Class<T> type) throws Exception {
        return Robolectric.buildActivity(type, started(type)).setup().get();
    }

    /** Makes SpUtil (both of them) take the preferences of this test's application. */
    public static void freshPrefs() throws Exception {
        for (Class<?> type : new Class<?>[]{com.drarerex.ralsalio.network.util.SpUtil.class,
                com.drarerex.ralsalio_phone.utils.SpUtil.class}) {
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                if (field.getType() == android.content.SharedPreferences.class) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Logs in on the main login screen with account and password; the home screen opens. */
    public static void loginByPassword(String account, String password) throws Exception {
        Activity main = Robolectric.buildActivity(SettingsLoginDialogV2ByPwd.class).setup().get();
        type(main, R.id.et_account, account);
        type(main, R.id.et_pwd, password);
        click(main, R.id.btn_login);
        started(MainActivityV3.class);
    }

    /** The views of a type under a root, in layout order. */
    public static <T extends View> java.util.List<T> views(View root, Class<T> type) {
        java.util.List<T> found = new java.util.ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(views(group.getChildAt(i), type));
            }
        }
        return found;
    }

    public static String pref(String key) {
        // read as the app does: SpUtil keeps the preferences of the first application it saw
        return com.drarerex.ralsalio.network.util.SpUtil.getString2(RuntimeEnvironment.getApplication(), key, null);
    }
}
