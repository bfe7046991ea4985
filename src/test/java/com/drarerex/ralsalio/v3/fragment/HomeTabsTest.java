package com.drarerex.ralsalio.v3.fragment;

import static com.drarerex.ralsalio.v3.activity.MeetingTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTabHost;
import androidx.recyclerview.widget.RecyclerView;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.v3.MainActivityV3;
import com.drarerex.ralsalio.v3.MainActivityV3Test;
import com.drarerex.ralsalio.v3.activity.JoinFreeMeetingV3Activity;
import com.drarerex.ralsalio.v3.activity.JoinVipMeetingV3Activity;
import com.drarerex.ralsalio.v3.activity.ScheduleMeetingActivity;
import com.drarerex.ralsalio.v3.fragment.presenter.MeetingHostPresenter;
import com.drarerex.ralsalio.v3.widget.MeetingListView;
import com.drarerex.ralsalio.view.AboutDialog;
import com.drarerex.ralsalio.view.MeetSettingDialog;
import com.drarerex.ralsalio.view.SafeSettingDialog;
import com.drarerex.ralsalio.view.UserInfoDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    private ActivityController<MainActivityV3> controller;
    private MainActivityV3 home;
    private String userId;

    /** A user logged in as the login screen leaves the prefs, with one meeting today and one tomorrow. */
    @Before
    public void loggedInWithMeetings() throws Exception {
        MainActivityV3Test.freshProcess();
        userId = unique("home");
        String token = newUser(userId);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long now = System.currentTimeMillis();
        post("vboard3/meeting/attendMeeting", token, "theme", "Today review", "startTime", format.format(new Date(now)),
                "duration", "60", "meetingId", newMeetingId(), "password", "1234", "week", "false", "members", "");
        post("vboard3/meeting/attendMeeting", token, "theme", "Tomorrow plan", "startTime", format.format(new Date(now + 86400000L)),
                "duration", "60", "meetingId", newMeetingId(), "password", "1234", "week", "false", "members", "");
        SharedPreferences.Editor prefs = RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit();
        prefs.putString("current_version_name", "1.0").putString("access_token", token).putString("user_id", userId)
                .putString("user_name", userId + " name").putString("phoneNum", "13900000002").commit();
        controller = Robolectric.buildActivity(MainActivityV3.class).setup();
        home = controller.get();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    @Test
    public void hostTabListsTodaysMeetingsWithJoinAndOpensTheMeetingScreens() throws Exception {
        RecyclerView list = home.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        TextView theme = list.getChildAt(0).findViewById(R.id.tv_theme);
        TextView join = list.getChildAt(0).findViewById(R.id.tv_join);
        assertEquals("Today review", theme.getText().toString());
        assertTrue(join.isEnabled());
        assertEquals(home.getString(R.string.meeting_list_join), join.getText().toString());
        MeetingListView meetings = home.findViewById(R.id.mMeetingListView);
        SimpleDateFormat seconds = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        assertTrue(meetings.isJoinWindowOpen(seconds.format(new Date(System.currentTimeMillis() + 29 * 60000))));
        assertFalse(meetings.isJoinWindowOpen(seconds.format(new Date(System.currentTimeMillis() + 31 * 60000))));

        home.findViewById(R.id.view_join_meeting).performClick();
        started(JoinVipMeetingV3Activity.class);
        home.findViewById(R.id.view_quick_meeting).performClick();
        started(JoinFreeMeetingV3Activity.class);
        home.findViewById(R.id.view_schedule_meeting).performClick();
        started(ScheduleMeetingActivity.class);
    }

    @Test
    public void settingsTabShowsTheUserAndItsRowsOpenTheirScreens() throws Exception {
        FragmentTabHost tabs = home.findViewById(R.id.fragment_tab_host);
        tabs.setCurrentTabByTag("setting");
        ShadowLooper.idleMainLooper();
        assertEquals(userId + " name", ((TextView) home.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("13900000002", ((TextView) home.findViewById(R.id.tv_user_id)).getText().toString());
        home.findViewById(R.id.members_info).performClick();
        UserInfoDialog info = next(UserInfoDialog.class);
        info.findViewById(R.id.click_name).performClick();
        ShadowLooper.idleMainLooper();
        Dialog rename = ((DialogFragment) info.getSupportFragmentManager().findFragmentByTag("UpdateItemInfoDialog")).getDialog();
        ((TextView) rename.findViewById(R.id.edit_content)).setText("New Name");
        rename.findViewById(R.id.confirm).performClick();
        waitFor(() -> "New Name".equals(((TextView) home.findViewById(R.id.tv_user_name)).getText().toString()));
        home.findViewById(R.id.sci_meeting_setting).performClick();
        started(MeetSettingDialog.class);
        home.findViewById(R.id.sci_safe_setting).performClick();
        started(SafeSettingDialog.class);
        home.findViewById(R.id.sci_about_setting).performClick();
        started(AboutDialog.class);
    }

    private static void started(Class<?> type) throws Exception {
        nextStarted(i -> i.getComponent() != null && type.getName().equals(i.getComponent().getClassName()));
    }

    @Test
    public void todaysMeetingsLoadAgainAfterACancel() throws Exception {
        List<Object> loaded = new ArrayList<>();
        MeetingHostPresenter presenter = new MeetingHostPresenter();
        presenter.setCallback(loaded::add);
        presenter.loadMeetingList();
        presenter.cancel();
        presenter.loadMeetingList();
        waitFor(() -> loaded.size() == 1);
    }
}
