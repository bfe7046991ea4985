package start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.v3.activity.MeetingTestSupport;
import com.drarerex.ralsalio.view.AccountTestSupport;
import com.drarerex.ralsalio.view.CustomSwitchButton;
import com.drarerex.stubs.keystore.AndroidKeyStoreStandIn;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

/**
 * The start command (README): launches the manifest's launcher activity as Android would, the
 * Application class first, follows the screens it starts and finishes (a finished screen uncovers
 * the one below; a start keeps to its flags and launch mode), then writes target/screen.png and prints the texts on screen.
 * <p>
 * -Dsteps="a;b;..." then acts as a user would, printing the screen after each step: "viewId" (or
 * a shown label) taps the view, "viewId=text" types into it, "back" presses back, "restart" starts the app again
 * (the prefs stay, the process state goes), "user:id/password/phone" makes an account on the
 * replacement server as its operator would, "finger" / "finger:wrong" touches the fingerprint reader
 * with the enrolled / another finger, "push:from/password/to" has the account "from" call "to" from
 * another device (the replacement server pushes the invite). A shown dialog takes the steps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StartApp.DeviceSleep.class)
public class StartApp {

    /**
     * The device's clock: SystemClock.sleep on another thread waits, as on a device (Robolectric's
     * only moves the clock), so the meeting decoder's 100 ms passes don't run the main looper's
     * clock ahead of the looping ringtone.
     */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class DeviceSleep extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ShadowPausedSystemClock.sleep(millis);
            } else {
                try {
                    Thread.sleep(millis);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /** The back stack, bottom first. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private CharSequence lastToast;
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private ShadowFingerprintManager reader;

    @Test
    public void start() throws Exception {
        device();
        launchApp();
        print();
        for (String step : System.getProperty("steps", "").split(";")) {
            if (!step.trim().isEmpty() && (!stack.isEmpty() || step.trim().equals("restart"))) {
                System.out.println("> " + step.trim());
                perform(step.trim());
                settle();
                print();
            }
        }
        if (stack.isEmpty()) {
            System.out.println("No screen stayed open.");
            return;
        }
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of " + top().getClass().getName() + ": " + file.getAbsolutePath());
    }

    private void launchApp() throws Exception {
        push(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
    }

    /**
     * The device's part: its keystore, a fingerprint reader with one enrolled finger, and the media
     * info of the app's sounds (their real length: a looping sound is due again only after it, and
     * the settle loop never moves the clock, so it does not spin).
     */
    private void device() throws Exception {
        AndroidKeyStoreStandIn.install();
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        reader = Shadow.extract(app.getSystemService(FingerprintManager.class));
        reader.setIsHardwareDetected(true);
        reader.setDefaultFingerprints(1);
        for (Field field : R.raw.class.getFields()) {
            int id = field.getInt(null);
            TypedValue value = new TypedValue();
            app.getResources().getValue(id, value, true);
            if (value.string.toString().endsWith(".wav")) {
                AudioFileFormat wav = AudioSystem.getAudioFileFormat(new BufferedInputStream(app.getResources().openRawResource(id)));
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + id),
                        new ShadowMediaPlayer.MediaInfo((int) (wav.getFrameLength() * 1000 / wav.getFormat().getFrameRate()), 0));
            }
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private void perform(String step) throws Exception {
        if (step.equals("back")) {
            top().onBackPressed();
        } else if (step.equals("restart")) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                stack.get(i).pause().stop().destroy();
            }
            stack.clear();
            VPanelLoginSession.reset();
            launchApp();
        } else if (step.startsWith("link:")) {
            // A link opened on the device (as a browser hands it over).
            push(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(step.substring(5)))
                    .addCategory(Intent.CATEGORY_BROWSABLE));
        } else if (step.startsWith("network:")) {
            // network:off or network:on: the device loses or regains its connection and broadcasts it.
            android.net.ConnectivityManager manager = app.getSystemService(android.net.ConnectivityManager.class);
            Shadows.shadowOf(manager).clearAllNetworks();
            if (step.equals("network:on")) {
                Shadows.shadowOf(manager).addNetwork(org.robolectric.shadows.ShadowNetwork.newInstance(1),
                        org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
            }
            app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        } else if (step.startsWith("user:")) {
            String[] user = (step.substring(5) + "//").split("/", -1);
            new OkHttpClient().newCall(new Request.Builder().url("https://api.example/stub/users")
                    .post(new FormBody.Builder().add("userId", user[0]).add("password", user[1])
                            .add("displayName", user[0]).add("phone", user[2]).build()).build()).execute().close();
        } else if (step.startsWith("sms:")) {
            // sms:viewId/to types the code last sent to `to` (a phone or email), as its reader would.
            String[] sms = step.substring(4).split("/", 2);
            perform(sms[0] + "=" + AccountTestSupport.sentCode(sms[1]));
        } else if (step.startsWith("finger")) {
            try {
                if (step.equals("finger:wrong")) {
                    reader.authenticationFails();
                } else {
                    reader.authenticationSucceeds();
                }
            } catch (IllegalStateException e) {
                System.out.println("The fingerprint reader is not listening");
            }
        } else if (step.startsWith("push:")) {
            // The caller's app on another device: log in, create a video meeting, invite.
            String[] call = step.substring(5).split("/", 3);
            String token = result(MeetingTestSupport.post("vboard/user/account/login", null, "account", call[0], "password", call[1]), "accessToken");
            String meetingId = result(MeetingTestSupport.post("vboard/security/createVideoMeeting", token, "name", "call", "password", "",
                    "isPermissionOpen", "false"), "meetingId");
            System.out.println("Invite: " + MeetingTestSupport.post("vboard3/message/meetingInvite", token, "meetingId", meetingId, "members", call[2]));
        } else {
            String[] parts = step.split("=", 2);
            int id = app.getResources().getIdentifier(parts[0], "id", app.getPackageName());
            Dialog dialog = dialog();
            View root = dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
            View view = id != 0 ? root.findViewById(id) : withText(root, parts[0]);
            while (view != null && parts.length == 1 && !view.hasOnClickListeners() && !(view instanceof CompoundButton)
                    && view.getParent() instanceof View) {
                if (view.getParent() instanceof TabHost) {
                    // Robolectric's TabHost keeps the tab indicators after its content, without clicks.
                    TabHost host = (TabHost) view.getParent();
                    host.setCurrentTab(host.indexOfChild(view) - 1);
                    return;
                }
                ViewGroup parent = (ViewGroup) view.getParent();
                View tapped = view;
                view = parent;
                // A clickable view drawn over the tapped one (a touch overlay) takes the tap.
                for (int i = parent.indexOfChild(tapped) + 1; i < parent.getChildCount(); i++) {
                    Rect over = new Rect();
                    parent.getChildAt(i).getHitRect(over);
                    if (parent.getChildAt(i).hasOnClickListeners() && parent.getChildAt(i).getVisibility() == View.VISIBLE
                            && over.contains(tapped.getLeft(), tapped.getTop(), tapped.getRight(), tapped.getBottom())) {
                        view = parent.getChildAt(i);
                    }
                }
            }
            if (view == null) {
                System.out.println("No view " + parts[0] + " on this screen");
            } else if (parts.length == 2) {
                ((TextView) view).setText(parts[1]);
            } else {
                view.performClick();
            }
        }
    }

    /** A field of the JSON string that a reply carries in "result". */
    private static String result(String reply, String field) {
        String result = JsonParser.parseString(reply).getAsJsonObject().get("result").getAsString();
        return JsonParser.parseString(result).getAsJsonObject().get(field).getAsString();
    }

    /** The dialog shown over the top screen, if any. */
    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context context = shown.get(i).getContext();
            while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (shown.get(i).isShowing() && context == top()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Runs the app for two seconds (its network calls answer on other threads), following its screens. */
    private void settle() throws Exception {
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper();
            Intent intent;
            while ((intent = Shadows.shadowOf(app).getNextStartedActivity()) != null) {
                push(intent);
            }
            boolean uncovered = false;
            for (int j = stack.size() - 1; j >= 0; j--) {
                if (stack.get(j).get().isFinishing()) {
                    uncovered |= j == stack.size() - 1;
                    stack.remove(j).pause().stop().destroy();
                }
            }
            if (uncovered && !stack.isEmpty()) {
                stack.get(stack.size() - 1).restart().resume();
                continue;
            }
            Thread.sleep(50);
        }
    }

    private void push(Intent intent) throws ClassNotFoundException {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            return;
        }
        // Android's part for the intent's flags and the manifest's launch mode: an instance in the
        // stack (on top for single top) is brought up, the screens above it finish, and it takes
        // the intent through onNewIntent; with clear top alone a standard one is made anew.
        int mode = info.activityInfo.launchMode;
        boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || mode != ActivityInfo.LAUNCH_MULTIPLE;
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || mode >= ActivityInfo.LAUNCH_SINGLE_TASK;
        boolean topResumed = true;
        for (int j = stack.size() - 1; j >= 0; j--) {
            if (stack.get(j).get().getClass().getName().equals(info.activityInfo.name)
                    && (clearTop || singleTop && j == stack.size() - 1)) {
                boolean covered = j < stack.size() - 1;
                for (boolean resumed = true; stack.size() > j + 1; resumed = false) {
                    finish(stack.size() - 1, resumed);
                }
                if (!singleTop) {
                    finish(j, !covered);
                    topResumed = false;
                    break;
                }
                System.out.println("Brought up " + info.activityInfo.name);
                ActivityController<? extends Activity> found = stack.get(j).newIntent(intent);
                if (covered) {
                    found.restart().resume();
                }
                return;
            }
        }
        if (!stack.isEmpty() && topResumed) {
            stack.get(stack.size() - 1).pause().stop();
        }
        System.out.println("Started " + info.activityInfo.name);
        Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        stack.add(Robolectric.buildActivity(cls, intent).setup());
    }

    private void finish(int index, boolean resumed) {
        stack.get(index).get().finish();
        (resumed ? stack.remove(index).pause().stop() : stack.remove(index)).destroy();
    }

    private void print() {
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && toast != lastToast) {
            System.out.println("Toast: " + toast);
        }
        lastToast = toast;
        if (stack.isEmpty()) {
            return;
        }
        System.out.println("Screen: " + top().getClass().getName());
        printTexts(top().getWindow().getDecorView());
        Dialog dialog = dialog();
        if (dialog != null) {
            System.out.println("Dialog: " + dialog.getClass().getName());
            printTexts(dialog.getWindow().getDecorView());
        }
        for (ShadowMediaPlayer player : players) {
            if (player.getState() == ShadowMediaPlayer.State.STARTED && player.getSourceResId() != 0) {
                System.out.println("Sound playing: " + app.getResources().getResourceEntryName(player.getSourceResId()));
            }
        }
    }

    /** The shown view with the text (for steps naming a tab or button by its label). */
    private static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && (text.contentEquals(((TextView) view).getText())
                || text.equals(String.valueOf(((TextView) view).getHint())))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        } else if (view instanceof CustomSwitchButton && view.getId() != View.NO_ID) {
            System.out.println("  switch " + view.getResources().getResourceEntryName(view.getId())
                    + (((CustomSwitchButton) view).isChecked() ? ": on" : ": off"));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
