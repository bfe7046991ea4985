package com.drarerex.ralsalio.v3.activity;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** What the meeting tests share: a new signed-in user on the stub server, direct calls, waiting. */
public final class MeetingTestSupport {

    private static final OkHttpClient HTTP = new OkHttpClient();

    private MeetingTestSupport() {
    }

    /** Makes an account on the stub server and returns its access token. */
    public static String newUser(String userId) throws Exception {
        post("stub/users", null, "userId", userId, "password", "pw123456", "displayName", userId + " name");
        JsonObject login = JsonParser.parseString(post("vboard/user/account/login", null,
                "account", userId, "password", "pw123456")).getAsJsonObject();
        return JsonParser.parseString(login.get("result").getAsString()).getAsJsonObject().get("accessToken").getAsString();
    }

    /** A new account, signed in to the app as its login screen would leave it. */
    public static String signIn(String userId) throws Exception {
        String token = newUser(userId);
        VPanelLoginSession.setAccessToken(token);
        VPanelLoginSession.setUserId(userId);
        VPanelLoginSession.setUserName(userId);
        VPanelLoginSession.setNickName(userId + " name");
        return token;
    }

    public static String unique(String prefix) {
        return prefix + (System.nanoTime() % 100000000L);
    }

    /** A 6-digit meeting id no other test uses. */
    public static String newMeetingId() {
        return String.valueOf(100000 + (System.nanoTime() / 1000) % 900000);
    }

    /** A form POST to the stub server (as another user's app would send it), returning the body. */
    public static String post(String path, String token, String... fields) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) {
            body.add(fields[i], fields[i + 1]);
        }
        Request.Builder request = new Request.Builder().url("https://api.example/" + path).post(body.build());
        if (token != null) {
            request.header("accessToken", token);
        }
        try (Response response = HTTP.newCall(request.build()).execute()) {
            String text = response.body().string();
            assertTrue(path + ": " + text, response.isSuccessful());
            return text;
        }
    }

    /** Runs the main looper until the condition holds (the app's calls finish on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 15000);
    }

    public static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** The board, started so that a board already in the stack comes back up instead of a second one. */
    public static boolean isBoard(Intent intent) {
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        return "ralsalio_en_phone.drarerex.com.board_activity".equals(intent.getAction()) && (intent.getFlags() & flags) == flags;
    }

    /** Waits for the app to start an activity matching the intent test, and returns that intent. */
    public static Intent nextStarted(java.util.function.Predicate<Intent> test) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] found = {null};
        waitFor(() -> {
            Intent intent;
            while ((intent = Shadows.shadowOf(app).getNextStartedActivity()) != null) {
                if (test.test(intent)) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits for an activity of the class to be started and brings it up. */
    public static <T extends Activity> T next(Class<T> type) throws Exception {
        Intent intent = nextStarted(i -> i.getComponent() != null && type.getName().equals(i.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for a dialog of the class to show in the activity. */
    @SuppressWarnings("unchecked")
    public static <T extends DialogFragment> T dialog(FragmentActivity activity, Class<T> type) throws Exception {
        Object[] found = {null};
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f)) {
                    found[0] = f;
                    return true;
                }
            }
            return false;
        });
        return (T) found[0];
    }
}
