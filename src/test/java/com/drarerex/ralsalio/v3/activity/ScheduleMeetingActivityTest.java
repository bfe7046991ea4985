package com.drarerex.ralsalio.v3.activity;

import static com.drarerex.ralsalio.v3.activity.MeetingTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.v3.AttendMeetingParameter;
import com.drarerex.ralsalio.v3.bean.ChooseTimeBean;
import com.drarerex.ralsalio.v3.dialog.MeetingClashDialog;
import com.drarerex.ralsalio.v3.dialog.MeetingIdCrashDialog;
import com.drarerex.ralsalio.v3.widget.VerticalTimePickupView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ScheduleMeetingActivityTest {

    private static ScheduleMeetingActivity fill(String meetingId, String password) {
        ScheduleMeetingActivity activity = Robolectric.buildActivity(ScheduleMeetingActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.cib_meeting_id).findViewById(R.id.et_content)).setText(meetingId);
        ((EditText) activity.findViewById(R.id.cib_meeting_pwd).findViewById(R.id.et_content)).setText(password);
        return activity;
    }

    @Test
    public void schedulesThenShowsClashAndTakenIdDialogs() throws Exception {
        String token = signIn(unique("sch"));
        String firstId = newMeetingId();
        ScheduleMeetingActivity activity = fill(firstId, "1234");
        // 1 hour 30 minutes on the duration picker.
        activity.findViewById(R.id.csi_end_time).findViewById(R.id.fl_modify_container).performClick();
        ViewGroup picker = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup wheels = (ViewGroup) picker.getChildAt(2);
        ((NumberPicker) wheels.getChildAt(0)).setValue(1);
        ((NumberPicker) wheels.getChildAt(1)).setValue(2);
        ((ViewGroup) picker.getChildAt(0)).getChildAt(2).performClick();
        activity.findViewById(R.id.btn_complete).performClick();
        AttendMeetingParameter made = next(AttendInfoActivity.class).getIntent().getParcelableExtra("ATTEND_MEETING_INFO_KEY");
        assertEquals(firstId, made.getMeetingId());
        assertEquals(90, made.getDuration());
        assertTrue(activity.isFinishing());
        String day = made.getStartTime().split(" ")[0];
        assertTrue(post("vboard3/meeting/getMeetingsByDate", token, "date", day, "history", "true").contains(firstId));

        // Same time again under another id: the server reports the clash, confirming schedules anyway.
        String secondId = newMeetingId();
        activity = fill(secondId, "");
        activity.findViewById(R.id.btn_complete).performClick();
        MeetingClashDialog clash = dialog(activity, MeetingClashDialog.class);
        clash.getView().findViewById(R.id.btn_confirm).performClick();
        assertEquals(secondId, ((AttendMeetingParameter) next(AttendInfoActivity.class).getIntent()
                .getParcelableExtra("ATTEND_MEETING_INFO_KEY")).getMeetingId());

        // Another user holds a third id at that time: the taken-id dialog names them.
        String takenId = newMeetingId();
        String other = newUser(unique("oth"));
        post("vboard3/meeting/attendMeeting", other, "theme", "Theirs", "startTime", made.getStartTime(),
                "duration", "60", "meetingId", takenId, "password", "", "week", "false", "members", "");
        post("vboard3/meeting/deleteMeeting", token, "sysId", made.getSysId(), "onlyOnce", "false", "deleteDate", "");
        activity = fill(takenId, "");
        activity.findViewById(R.id.btn_complete).performClick();
        dialog(activity, MeetingClashDialog.class).getView().findViewById(R.id.btn_confirm).performClick();
        MeetingIdCrashDialog taken = dialog(activity, MeetingIdCrashDialog.class);
        assertTrue(((android.widget.TextView) taken.getView().findViewById(R.id.tv_content)).getText().toString().contains("oth"));
    }

    @Test
    public void draggedSpanStopsBeforeABookedMeetingOffTheQuarterHour() throws Exception {
        String token = signIn(unique("drg"));
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 2);
        String day = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
        String meetingId = newMeetingId();
        post("vboard3/meeting/attendMeeting", token, "theme", "Booked", "startTime", day + " 12:10",
                "duration", "30", "meetingId", meetingId, "password", "", "week", "false", "members", "");
        // Edit a 10:00 meeting under the same id: the picker opens with 11:00-11:30 selected.
        AttendMeetingParameter edited = new AttendMeetingParameter();
        edited.setSysId("0");
        edited.setMeetingId(meetingId);
        edited.setPassword("");
        edited.setStartTime(day + " 10:00");
        edited.setDuration(60);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleMeetingActivity.class)
                .putExtra("MODIFY_SCHEDULE_MEETING", edited);
        ScheduleMeetingActivity activity = Robolectric.buildActivity(ScheduleMeetingActivity.class, intent).setup().get();
        activity.findViewById(R.id.csi_choose_time).performClick();
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        waitFor(() -> app.getLatestPopupWindow() != null);
        VerticalTimePickupView picker = app.getLatestPopupWindow().getContentView().findViewById(R.id.vertical_pickup_view);
        waitFor(() -> picker.getWidth() > 0);

        // Hold the span at its right end and drag it down by four quarter hours, toward 12:10.
        float x = picker.getWidth() - 4;
        float y = picker.startMeetingY(11.25f);
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            picker.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, MotionEvent.ACTION_MOVE, x, y + i * 30, 0));
        }
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 250, MotionEvent.ACTION_UP, x, y + 120, 0));
        Field bean = VerticalTimePickupView.class.getDeclaredField("chooseTimeBean");
        bean.setAccessible(true);
        // It moves until it ends at 12:00, the last quarter hour before the booked meeting.
        assertEquals(12f, ((ChooseTimeBean) bean.get(picker)).getEndTime(), 0.001f);
    }
}
