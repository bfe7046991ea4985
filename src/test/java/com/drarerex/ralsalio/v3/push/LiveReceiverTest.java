package com.drarerex.ralsalio.v3.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivanex.ralsalio_phone.SplashActivity;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.v3.ContactTestSupport;
import com.drarerex.ralsalio.v3.activity.MeetingTestSupport;
import com.drarerex.ralsalio.v3.activity.VideoMeetingActivity;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class LiveReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private String anna, annaToken, ben, benToken;

    @Before
    public void twoAccounts() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        anna = MeetingTestSupport.unique("anna");
        annaToken = ContactTestSupport.newUser(anna, "Anna A", null);
        ben = MeetingTestSupport.unique("ben");
        benToken = ContactTestSupport.newUser(ben, "Ben B", null);
        ContactTestSupport.addContact(annaToken, ben);
        ContactTestSupport.addContact(benToken, anna);
        // Ben's app is signed in and connected to the push service under his alias.
        ContactTestSupport.signIn(ben, benToken);
        JPushInterface.setAlias(app, ben, (code, alias, tags) -> { });
        Thread.sleep(1500);
    }

    @After
    public void disconnect() throws Exception {
        ContactTestSupport.settle();
        JPushInterface.setAlias(app, null, (code, alias, tags) -> { });
        VPanelLoginSession.reset();
    }

    /** What Anna's app does for a call (ContactDetailActivity / MeetingSelectContactActivity): create, then invite. */
    private String call(String members) throws Exception {
        String info = JsonParser.parseString(MeetingTestSupport.post("vboard/security/createVideoMeeting", annaToken,
                "name", "call", "password", "", "isPermissionOpen", "false")).getAsJsonObject().get("result").getAsString();
        String meetingId = JsonParser.parseString(info).getAsJsonObject().get("meetingId").getAsString();
        MeetingTestSupport.post("vboard3/message/meetingInvite", annaToken, "meetingId", meetingId, "members", members);
        return meetingId;
    }

    @Test
    public void oneToOneCallRingsBenWithAnnasNameAndAnswerJoinsTheBoard() throws Exception {
        // Anna's app (another device) creates a meeting and invites Ben; his app gets the push and rings.
        call(ben);
        Intent call = MeetingTestSupport.nextStarted(i -> i.getComponent() != null
                && VideoMeetingActivity.class.getName().equals(i.getComponent().getClassName()));
        String id = JsonParser.parseString(call.getStringExtra(JPushInterface.EXTRA_MESSAGE)).getAsJsonObject().get("id").getAsString();
        MeetingTestSupport.waitFor(() -> MeetingTestSupport.post("stub/pushAcked?id=" + id, null).equals("true"));
        VideoMeetingActivity screen = Robolectric.buildActivity(VideoMeetingActivity.class, call).setup().get();
        TextView name = screen.findViewById(R.id.tv_name);
        MeetingTestSupport.waitFor(() -> "Anna A".equals(name.getText().toString()));
        assertNull(screen.findViewById(R.id.rv_list));

        screen.findViewById(R.id.btn_answer).performClick();
        // A board beneath (a call answered during a meeting) comes back up instead of a second one.
        MeetingTestSupport.nextStarted(MeetingTestSupport::isBoard);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void groupCallInTheBackgroundWaitsInANotificationAndCanBeRefused() throws Exception {
        String cleo = MeetingTestSupport.unique("cleo");
        ContactTestSupport.newUser(cleo, "Cleo C", null);
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(background));
        // Anna's app creates a meeting and invites Ben and Cleo.
        String meetingId = call(ben + "," + cleo);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        MeetingTestSupport.waitFor(() -> Shadows.shadowOf(notifications).getNotification(Integer.parseInt(meetingId)) != null);
        assertTrue(LiveReceiver.hasPendingInviteFlag());
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());

        // Back in the app: the pending invite opens as the group call screen.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent call = MeetingTestSupport.nextStarted(i -> i.getComponent() != null
                && VideoMeetingActivity.class.getName().equals(i.getComponent().getClassName()));
        VideoMeetingActivity screen = Robolectric.buildActivity(VideoMeetingActivity.class, call).setup().get();
        RecyclerView members = screen.findViewById(R.id.rv_list);
        assertNotNull(members);
        assertEquals(3, members.getAdapter().getItemCount());

        screen.findViewById(R.id.btn_refuse).performClick();
        assertNull(Shadows.shadowOf(notifications).getNotification(Integer.parseInt(meetingId)));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pushOfAnotherTypeClosesTheCallScreen() throws Exception {
        String message = "{\"id\":\"m1\",\"type\":2,\"content\":{\"meetingId\":\"123456\",\"host\":\"" + anna + "\",\"contacts\":[]}}";
        new LiveReceiver().onReceive(app, new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, message));
        Intent push = MeetingTestSupport.nextStarted(i -> i.getComponent() != null
                && VideoMeetingActivity.class.getName().equals(i.getComponent().getClassName()));
        VideoMeetingActivity screen = Robolectric.buildActivity(VideoMeetingActivity.class, push).setup().get();
        assertTrue(screen.isFinishing());
    }
}
