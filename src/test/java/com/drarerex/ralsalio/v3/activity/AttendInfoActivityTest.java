package com.drarerex.ralsalio.v3.activity;

import static com.drarerex.ralsalio.v3.activity.MeetingTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.drarerex.ralsalio.v3.dialog.MeetingCancelDialog;
import com.drarerex.ralsalio.v3.dialog.MeetingWeekCancelDialog;
import com.drarerex.ralsalio.v3.dialog.MeetingWeekModifyDialog;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.temporal.TemporalAdjusters;

@RunWith(RobolectricTestRunner.class)
public class AttendInfoActivityTest {

    private static String schedule(String token, String start, String meetingId, String members) throws Exception {
        String body = post("vboard3/meeting/attendMeeting", token, "theme", "Weekly", "startTime", start, "duration", "90",
                "meetingId", meetingId, "password", "2468", "week", "true", "members", members);
        return JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("result").get("sysId").getAsString();
    }

    private static AttendInfoActivity open(String sysId, String creator, String date) {
        Intent intent = new Intent().putExtra("GET_SCHEDULE_INFO_SYSID", sysId)
                .putExtra("MEETING_CREATE_BY", creator).putExtra("SCHEDULE_CUR_DATE", date);
        return Robolectric.buildActivity(AttendInfoActivity.class, intent).setup().get();
    }

    private static View more(AttendInfoActivity activity, int id) throws Exception {
        activity.findViewById(R.id.iv_more).performClick();
        Field field = AttendInfoActivity.class.getDeclaredField("morePopupWindow");
        field.setAccessible(true);
        return ((PopupWindow) field.get(activity)).getContentView().findViewById(id);
    }

    private static String attendDays(String token, LocalDate from, LocalDate to) throws Exception {
        return post("vboard3/meeting/getAttendDays", token, "startDate", from.toString(), "endDate", to.toString());
    }

    @Test
    public void showsMembersAndJoinsInsideTheWindow() throws Exception {
        String guest = unique("gst");
        newUser(guest);
        String token = signIn(unique("own"));
        String meetingId = newMeetingId();
        String today = LocalDate.now().toString();
        String sysId = schedule(token, today + String.format(" %02d:00", LocalTime.now().getHour()), meetingId, guest);
        AttendInfoActivity activity = open(sysId, "someone-else", today);
        TextView count = activity.findViewById(R.id.tv_attend_member_num);
        waitFor(() -> "2".equals(count.getText().toString()));
        assertTrue(((TextView) activity.findViewById(R.id.tv_join_meeting_invite_link)).getText().toString()
                .startsWith("https://meeting.example/pages/invitation/index.html?code="));

        activity.findViewById(R.id.aia_bar).findViewById(R.id.tv_confirm).performClick();
        nextStarted(i -> "ralsalio_en_phone.drarerex.com.board_activity".equals(i.getAction()));
        assertEquals(meetingId, MeetingSessionManager.getInstance().getMeetingId());
        assertEquals("meeting.example", Global.netAddressInfo.getHost());
        assertEquals(7100, Global.netAddressInfo.getPort());
        assertFalse(Global.sessionToken.isEmpty());
    }

    @Test
    public void marksTheNextDayForAMeetingPastMidnightAtMonthEnd() throws Exception {
        String token = signIn(unique("own"));
        String day = LocalDate.now().plusMonths(1).with(TemporalAdjusters.lastDayOfMonth()).toString();
        String sysId = JsonParser.parseString(post("vboard3/meeting/attendMeeting", token, "theme", "Late", "startTime",
                day + " 23:30", "duration", "90", "meetingId", newMeetingId(), "password", "", "week", "false", "members", ""))
                .getAsJsonObject().getAsJsonObject("result").get("sysId").getAsString();
        AttendInfoActivity activity = open(sysId, VPanelLoginSession.getUserId(), day);
        TextView time = activity.findViewById(R.id.aii_start_time).findViewById(R.id.tv_attend_info);
        waitFor(() -> time.getText().toString().contains("23:30"));
        String shown = time.getText().toString();
        assertTrue(shown, shown.startsWith(day) && shown.endsWith("23:30-01:00 +1"));
    }

    @Test
    public void modifiesOneOccurrenceAndCancelsOneDayThenTheSeries() throws Exception {
        String token = signIn(unique("own"));
        LocalDate first = LocalDate.now().plusDays(1);
        String meetingId = newMeetingId();
        String sysId = schedule(token, first + " 10:00", meetingId, "");
        LocalDate second = first.plusWeeks(1);
        LocalDate third = first.plusWeeks(2);

        // Share, then move the second week's meeting to 11:00 with a new title.
        AttendInfoActivity activity = open(sysId, VPanelLoginSession.getUserId(), second.toString());
        waitFor(() -> activity.findViewById(R.id.iv_more).getVisibility() == View.VISIBLE);
        more(activity, R.id.tv_more_share).performClick();
        Intent share = nextStarted(i -> Intent.ACTION_SEND.equals(i.getAction()));
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("\nMeeting ID: " + meetingId + "/2468\nLink: https://"));
        more(activity, R.id.tv_more_modify).performClick();
        dialog(activity, MeetingWeekModifyDialog.class).getView().findViewById(R.id.btn_current).performClick();
        ScheduleMeetingActivity edit = next(ScheduleMeetingActivity.class);
        ((EditText) edit.findViewById(R.id.tv_meeting_title)).setText("Moved");
        edit.findViewById(R.id.btn_complete).performClick();
        next(AttendInfoActivity.class);
        String moved = post("vboard3/meeting/getMeetingsByDate", token, "date", second.toString(), "history", "true");
        assertTrue(moved.contains("Moved") && !moved.contains("Weekly"));

        // Cancel the third week only, then the whole series.
        AttendInfoActivity third1 = open(sysId, VPanelLoginSession.getUserId(), third.toString());
        waitFor(() -> third1.findViewById(R.id.iv_more).getVisibility() == View.VISIBLE);
        more(third1, R.id.tv_more_cancel).performClick();
        dialog(third1, MeetingWeekCancelDialog.class).getView().findViewById(R.id.btn_current).performClick();
        waitFor(third1::isFinishing);
        String days = attendDays(token, first, third.plusWeeks(1));
        assertTrue(days.contains(first.toString()) && !days.contains(third.toString())
                && days.contains(third.plusWeeks(1).toString()));

        AttendInfoActivity all = open(sysId, VPanelLoginSession.getUserId(), first.toString());
        waitFor(() -> all.findViewById(R.id.iv_more).getVisibility() == View.VISIBLE);
        more(all, R.id.tv_more_cancel).performClick();
        dialog(all, MeetingWeekCancelDialog.class).getView().findViewById(R.id.btn_loop).performClick();
        waitFor(all::isFinishing);
        assertFalse(attendDays(token, first, third.plusWeeks(1)).contains(first.toString()));
    }

    @Test
    public void cancelsASingleMeetingAndReportsOneAlreadyGone() throws Exception {
        String token = signIn(unique("own"));
        String start = LocalDate.now().plusDays(2) + " 09:30";
        String sysId = JsonParser.parseString(post("vboard3/meeting/attendMeeting", token, "theme", "Once", "startTime", start,
                "duration", "30", "meetingId", newMeetingId(), "password", "", "week", "false", "members", ""))
                .getAsJsonObject().getAsJsonObject("result").get("sysId").getAsString();
        AttendInfoActivity first = open(sysId, VPanelLoginSession.getUserId(), null);
        AttendInfoActivity stale = open(sysId, VPanelLoginSession.getUserId(), null);
        waitFor(() -> first.findViewById(R.id.iv_more).getVisibility() == View.VISIBLE
                && stale.findViewById(R.id.iv_more).getVisibility() == View.VISIBLE);

        more(first, R.id.tv_more_cancel).performClick();
        dialog(first, MeetingCancelDialog.class).getView().findViewById(R.id.btn_confirm).performClick();
        waitFor(first::isFinishing);
        assertTrue(post("vboard3/meeting/getAttendMeetingInfo", token, "sysId", sysId).contains("4002"));

        more(stale, R.id.tv_more_cancel).performClick();
        dialog(stale, MeetingCancelDialog.class).getView().findViewById(R.id.btn_confirm).performClick();
        String gone = stale.getString(R.string.string_schedule_meeting_no_exist);
        waitFor(() -> gone.equals(ShadowToast.getTextOfLatestToast()));
    }
}
