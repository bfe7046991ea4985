package com.drarerex.ralsalio.v3.activity;

import static com.drarerex.ralsalio.v3.activity.MeetingTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.drarerex.ralsalio.dialog.InputPwdDialogFragment;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.meetingV2.JoinMeetingVideoState;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.drarerex.ralsalio_phone.utils.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.LocalTime;

@RunWith(RobolectricTestRunner.class)
public class JoinVipMeetingV3ActivityTest {

    @Test
    public void wrongThenRightPasswordJoinsAndTheIdIsRemembered() throws Exception {
        String host = newUser(unique("hst"));
        String meetingId = newMeetingId();
        post("vboard3/meeting/attendMeeting", host, "theme", "Weekly sync", "startTime",
                LocalDate.now() + String.format(" %02d:00", LocalTime.now().getHour()), "duration", "90",
                "meetingId", meetingId, "password", "2468", "week", "false", "members", "");
        signIn(unique("vip"));

        JoinVipMeetingV3Activity activity = Robolectric.buildActivity(JoinVipMeetingV3Activity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_meeting_id)).setText(meetingId);
        activity.findViewById(R.id.common_toggle_open_camera).findViewById(R.id.custom_switch).performClick();
        activity.findViewById(R.id.btn_join).performClick();
        InputPwdDialogFragment pwd = dialog(activity, InputPwdDialogFragment.class);
        ((EditText) pwd.getView().findViewById(R.id.et_pwd)).setText("1111");
        pwd.getView().findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> ((EditText) pwd.getView().findViewById(R.id.et_pwd)).getText().length() == 0);
        ((EditText) pwd.getView().findViewById(R.id.et_pwd)).setText("2468");
        pwd.getView().findViewById(R.id.tv_confirm).performClick();

        nextStarted(i -> "ralsalio_en_phone.drarerex.com.board_activity".equals(i.getAction()));
        assertEquals(meetingId, MeetingSessionManager.getInstance().getMeetingId());
        assertEquals("meeting.example", Global.netAddressInfo.getHost());
        assertTrue(JoinMeetingVideoState.isVideoOpen() && !JoinMeetingVideoState.isMicOpen());
        assertTrue(SpUtil.getString3(activity, JoinVipMeetingV3Activity.vipMeetingCacheKey, "").startsWith(meetingId));

        // The next visit lists the id; tapping it fills the field.
        JoinVipMeetingV3Activity again = Robolectric.buildActivity(JoinVipMeetingV3Activity.class).setup().get();
        again.findViewById(R.id.fl_indicator).performClick();
        RecyclerView history = again.findViewById(R.id.meeting_history_list);
        history.measure(0, 0);
        history.layout(0, 0, 1000, 1000);
        history.getChildAt(0).findViewById(R.id.tv_meeting_id).performClick();
        assertEquals(meetingId, ((EditText) again.findViewById(R.id.et_meeting_id)).getText().toString());
    }
}
