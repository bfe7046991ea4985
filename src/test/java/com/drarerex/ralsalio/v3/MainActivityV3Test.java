package com.drarerex.ralsalio.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;

import androidx.fragment.app.FragmentTabHost;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.drarerex.ralsalio.v3.activity.MeetingTestSupport;
import com.drarerex.ralsalio.v3.activity.NoIntentInfoActivity;
import com.drarerex.ralsalio.v3.fragment.MeetingFragmentContactV3;
import com.drarerex.ralsalio.v3.fragment.MeetingFragmentHostV3;
import com.drarerex.ralsalio.v3.fragment.MeetingFragmentScheduleV3;
import com.drarerex.ralsalio.v3.fragment.MeetingFragmentSettingV3;
import com.drarerex.ralsalio.view.AccountTestSupport;
import com.drarerex.ralsalio.view.login_v2.SettingsLoginDialogV2ByPwd;
import com.drarerex.ralsalio_phone.receiver.NetWorkStateReceiver;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityV3Test {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void loggedOut() throws Exception {
        freshProcess();
    }

    /**
     * What a new app process has: no session, and the prefs helpers not holding the previous
     * test's prefs file (they keep the first one they open in a static field).
     */
    public static void freshProcess() throws Exception {
        VPanelLoginSession.reset();
        for (Class<?> spUtil : new Class<?>[]{com.drarerex.ralsalio_phone.utils.SpUtil.class,
                com.drarerex.ralsalio.network.util.SpUtil.class, com.brivanex.update.util.SpUtil.class}) {
            for (java.lang.reflect.Field field : spUtil.getDeclaredFields()) {
                if (field.getType() == SharedPreferences.class) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Stores what the intro and the login screen leave in the prefs. */
    static void storePrefs(String... pairs) {
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit();
        for (int i = 0; i < pairs.length; i += 2) {
            editor.putString(pairs[i], pairs[i + 1]);
        }
        editor.commit();
    }

    /** The screens started since the last call: their actions, or classes with their data. */
    private List<String> started() {
        List<String> list = new ArrayList<>();
        Intent intent;
        while ((intent = Shadows.shadowOf(app).getNextStartedActivity()) != null) {
            list.add(intent.getComponent() == null ? intent.getAction()
                    : intent.getComponent().getClassName() + " " + intent.getData());
        }
        return list;
    }

    @Test
    public void firstRunShowsTheIntroThenTheLoginGateFinishesWithTheLaunchData() {
        Uri invite = Uri.parse("ralsalio://invite.example/joinMeeting?meetingId=123456&pwd=1");
        ActivityController<MainActivityV3> controller = Robolectric.buildActivity(MainActivityV3.class,
                new Intent(Intent.ACTION_VIEW, invite)).setup();
        String login = SettingsLoginDialogV2ByPwd.class.getName() + " " + invite;
        List<String> started = started();
        assertTrue(started.contains("ralsalio_en_phone.drarerex.splash_activity"));
        assertFalse(started.contains(login));
        assertFalse(controller.get().isFinishing());

        // The intro stores the version and finishes: back on this screen, the gate opens the login.
        storePrefs("current_version_name", "1.0");
        controller.pause().stop().restart().resume();
        assertTrue(started().contains(login));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void storedSessionIsRestoredWithFourTabsAndDoubleBackExits() throws Exception {
        String userId = MeetingTestSupport.unique("main");
        String token = MeetingTestSupport.newUser(userId);
        storePrefs("current_version_name", "1.0", "access_token", token, "user_id", userId,
                "user_name", "Main User", "phoneNum", "13900000001");
        ActivityController<MainActivityV3> controller = Robolectric.buildActivity(MainActivityV3.class).setup();
        MainActivityV3 activity = controller.get();
        assertTrue(VPanelLoginSession.isLoggedIn());
        assertEquals(token, VPanelLoginSession.getAccessToken());
        assertEquals("Main User", VPanelLoginSession.getNickName());
        assertEquals("13900000001", VPanelLoginSession.getPhoneNumber());
        FragmentTabHost tabs = activity.findViewById(R.id.fragment_tab_host);
        assertEquals("host", tabs.getCurrentTabTag());
        String[] tags = {"host", "schedule", "contact", "setting"};
        Class<?>[] fragments = {MeetingFragmentHostV3.class, MeetingFragmentScheduleV3.class,
                MeetingFragmentContactV3.class, MeetingFragmentSettingV3.class};
        for (int i = 3; i >= 0; i--) {
            tabs.setCurrentTabByTag(tags[i]);
            ShadowLooper.idleMainLooper();
            assertTrue(fragments[i].isInstance(activity.getSupportFragmentManager().findFragmentByTag(tags[i])));
        }
        assertFalse(activity.isFinishing());
        List<String> actions = new ArrayList<>();
        for (ShadowApplication.Wrapper receiver : Shadows.shadowOf(app).getRegisteredReceivers()) {
            actions.add(receiver.getIntentFilter().getAction(0));
        }
        assertTrue(actions.contains("install_apk"));
        assertTrue(actions.contains("android.net.conn.CONNECTIVITY_CHANGE"));

        activity.onBackPressed();
        assertEquals(activity.getString(R.string.main_double_click_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void aStoredTokenTheServerNoLongerKnowsLogsOut() throws Exception {
        storePrefs("current_version_name", "1.0", "access_token", "gone", "user_id", "someone", "user_name", "Someone");
        ActivityController<MainActivityV3> controller = Robolectric.buildActivity(MainActivityV3.class).setup();
        MeetingTestSupport.waitFor(() -> started().contains(MainActivityV3.class.getName() + " null"));
        assertFalse(VPanelLoginSession.isLoggedIn());
        assertEquals("", app.getSharedPreferences("config", 0).getString("access_token", null));
        controller.pause().stop().destroy();
    }

    @Test
    public void anInviteLinkJoinsItsMeetingAfterLoginAndAMissingOneShowsTheError() throws Exception {
        storePrefs("current_version_name", "1.0");
        String meetingId = MeetingTestSupport.newMeetingId();
        MeetingTestSupport.post("vboard3/meeting/attendMeeting", MeetingTestSupport.newUser(MeetingTestSupport.unique("lnh")),
                "theme", "Linked", "startTime", LocalDate.now() + String.format(" %02d:00", LocalTime.now().getHour()),
                "duration", "90", "meetingId", meetingId, "password", "2468", "week", "false", "members", "");
        String guest = MeetingTestSupport.unique("lng");
        MeetingTestSupport.newUser(guest);
        // Logged out, the link goes through the login screen, which fires it again once logged in.
        Uri invite = Uri.parse("ralsalio://invite.example/joinMeeting?meetingId=" + meetingId + "&pwd=2468");
        Robolectric.buildActivity(MainActivityV3.class, new Intent(Intent.ACTION_VIEW, invite)).setup();

        SettingsLoginDialogV2ByPwd login = AccountTestSupport.next(SettingsLoginDialogV2ByPwd.class);
        AccountTestSupport.type(login, R.id.et_account, guest);
        AccountTestSupport.type(login, R.id.et_pwd, "pw123456");
        AccountTestSupport.click(login, R.id.btn_login);
        Intent again = MeetingTestSupport.nextStarted(i -> invite.equals(i.getData()));
        assertEquals(MainActivityV3.class.getName(), app.getPackageManager().resolveActivity(again, 0).activityInfo.name);
        ActivityController<MainActivityV3> home = Robolectric.buildActivity(MainActivityV3.class, again).setup();
        MeetingTestSupport.nextStarted(i -> "ralsalio_en_phone.drarerex.com.board_activity".equals(i.getAction()));
        assertEquals(meetingId, MeetingSessionManager.getInstance().getMeetingId());

        // Logged in, a link goes to the open home screen (single task: one instance) through
        // onNewIntent; a link to no meeting shows the join's error.
        Intent missing = new Intent(Intent.ACTION_VIEW, Uri.parse("ralsalio://invite.example/joinMeeting?meetingId=123456789&pwd=1"));
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.getPackageManager().resolveActivity(missing, 0).activityInfo.launchMode);
        home.newIntent(missing);
        MeetingTestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast())
                .startsWith(app.getString(R.string.error_code_meeting_id_no_exist)));
    }

    @Test
    public void losingTheNetworkOpensOneNoNetworkPageThatClosesWhenItReturns() throws Exception {
        String userId = MeetingTestSupport.unique("net");
        storePrefs("current_version_name", "1.0", "access_token", MeetingTestSupport.newUser(userId), "user_id", userId);
        Robolectric.buildActivity(MainActivityV3.class).setup();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager shadow = Shadows.shadowOf(connectivity);
        Network network = connectivity.getAllNetworks()[0];
        NetworkInfo info = connectivity.getNetworkInfo(network);

        shadow.clearAllNetworks();
        // in a meeting the menu's receiver reports the loss too: the page on top takes that start
        app.registerReceiver(new NetWorkStateReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        NoIntentInfoActivity page = MeetingTestSupport.next(NoIntentInfoActivity.class);
        Intent second = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(NoIntentInfoActivity.class.getName(), second.getComponent().getClassName());
        assertTrue((second.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        shadow.addNetwork(network, info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        MeetingTestSupport.waitFor(page::isFinishing);
    }
}
