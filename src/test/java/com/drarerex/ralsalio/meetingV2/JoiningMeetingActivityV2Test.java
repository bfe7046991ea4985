package com.drarerex.ralsalio.meetingV2;

import static com.drarerex.ralsalio.v3.activity.MeetingTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.drarerex.ralsalio.v3.activity.MeetingTestSupport;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.LocalTime;

@RunWith(RobolectricTestRunner.class)
public class JoiningMeetingActivityV2Test {

    private static final int[] DIGITS = {R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4,
            R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9};

    private static void type(Activity activity, String digits) {
        for (char c : digits.toCharArray()) {
            activity.findViewById(DIGITS[c - '0']).performClick();
        }
        activity.findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void keypadJoinsFreeAndVipMeetingsAndKeepsTheirIds() throws Exception {
        String host = newUser(unique("kph"));
        String freeId = JsonParser.parseString(JsonParser.parseString(post("vboard/security/createVideoMeeting", host,
                "name", "Quick", "password", "", "isPermissionOpen", "true")).getAsJsonObject().get("result").getAsString())
                .getAsJsonObject().get("meetingId").getAsString();
        String vipId = newMeetingId();
        post("vboard3/meeting/attendMeeting", host, "theme", "Keypad", "startTime",
                LocalDate.now() + String.format(" %02d:00", LocalTime.now().getHour()), "duration", "90",
                "meetingId", vipId, "password", "2468", "week", "false", "members", "");
        signIn(unique("kpd"));

        JoiningMeetingActivityV2 free = Robolectric.buildActivity(JoiningMeetingActivityV2.class).setup().get();
        free.findViewById(R.id.tv_free_meeting_room).performClick();
        type(free, freeId);
        nextStarted(MeetingTestSupport::isBoard);
        assertTrue(free.isFinishing());
        assertEquals(freeId, MeetingSessionManager.getInstance().getMeetingId());
        assertEquals(7100, Global.netAddressInfo.getPort());

        JoiningMeetingActivityV2 vip = Robolectric.buildActivity(JoiningMeetingActivityV2.class).setup().get();
        type(vip, vipId);
        type(vip, "2468");
        nextStarted(MeetingTestSupport::isBoard);
        assertTrue(vip.isFinishing());
        assertEquals(vipId, MeetingSessionManager.getInstance().getMeetingId());
        assertEquals("meeting.example", Global.netAddressInfo.getHost());
        assertTrue(!JoinMeetingVideoState.isHost());

        // An id no meeting has shows the server's error; the id history lists only the VIP id
        // joined; picking it fills the keypad, clearing empties the list.
        JoiningMeetingActivityV2 next = Robolectric.buildActivity(JoiningMeetingActivityV2.class).setup().get();
        type(next, newMeetingId());
        type(next, "2468");
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast())
                .startsWith(next.getString(R.string.error_code_meeting_id_no_exist)));
        next.findViewById(R.id.img_triangle_popupwindow).performClick();
        Field field = CustomHistoryMeetingIdPopuWindow.class.getDeclaredField("popupWindow");
        field.setAccessible(true);
        View popup = ((PopupWindow) field.get(null)).getContentView();
        RecyclerView ids = popup.findViewById(R.id.rc_meeting_id_list);
        ids.measure(0, 0);
        ids.layout(0, 0, 1000, 1000);
        assertEquals(vipId, ((TextView) ids.getChildAt(0)).getText().toString());
        popup.findViewById(R.id.tv_clear_all).performClick();
        assertEquals(0, ids.getAdapter().getItemCount());
        assertTrue(popup.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
    }

    @Test
    public void createScreenMakesAMeetingWithTheTypedPassword() throws Exception {
        String token = signIn(unique("kpc"));
        CreateMeetingFragmentV2 create = Robolectric.buildActivity(CreateMeetingFragmentV2.class).setup().get();
        type(create, "1357");
        // Only the board's menu opens this screen: it returns to that board, which hears the join.
        waitFor(create::isFinishing);
        assertNull(Shadows.shadowOf(create).getNextStartedActivity());
        String meetingId = MeetingSessionManager.getInstance().getMeetingId();
        assertTrue(JoinMeetingVideoState.isHost());
        // Another member gets in only with that password.
        assertTrue(post("vboard/security/joinMeeting", newUser(unique("kpo")), "meetingId", meetingId,
                "password", "1357", "displayName", "x", "isAudioOn", "false", "isVideoOn", "false", "version", "V2")
                .contains("\"status\":true"));
        assertTrue(post("vboard/security/joinMeeting", token, "meetingId", meetingId, "password", "0000",
                "displayName", "x", "isAudioOn", "false", "isVideoOn", "false", "version", "V2").contains("1043"));
    }
}
