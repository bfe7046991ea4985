package com.drarerex.ralsalio.v3.activity;

import static com.drarerex.ralsalio.v3.activity.MeetingTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.drarerex.ralsalio.dialog.InputMeetingIdDialogFragment;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.meetingV2.JoinMeetingVideoState;
import com.drarerex.ralsalio.network.bean.UserExperienceBean;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JoinFreeMeetingV3ActivityTest {

    @Test
    public void createsAFreeMeetingThatAnotherUserJoinsByItsId() throws Exception {
        signIn(unique("fre"));
        JoinFreeMeetingV3Activity activity = Robolectric.buildActivity(JoinFreeMeetingV3Activity.class).setup().get();
        TextView tip = activity.findViewById(R.id.tv_create_meeting_tip);
        waitFor(() -> tip.getText().toString().contains("40"));
        activity.findViewById(R.id.btn_create_meeting).performClick();
        nextStarted(i -> "ralsalio_en_phone.drarerex.com.board_activity".equals(i.getAction()));
        String meetingId = MeetingSessionManager.getInstance().getMeetingId();
        assertEquals(4, meetingId.length());
        assertTrue(JoinMeetingVideoState.isHost() && MeetingSessionManager.free);
        assertEquals("meeting.example", Global.netAddressInfo.getHost());
        String hostIdentity = Global.sessionToken;

        // The trial now counts down from today.
        JoinFreeMeetingV3Activity later = Robolectric.buildActivity(JoinFreeMeetingV3Activity.class).setup().get();
        TextView laterTip = later.findViewById(R.id.tv_create_meeting_tip);
        waitFor(() -> laterTip.getText().toString().endsWith(": 7"));

        signIn(unique("gue"));
        JoinFreeMeetingV3Activity guest = Robolectric.buildActivity(JoinFreeMeetingV3Activity.class).setup().get();
        guest.findViewById(R.id.btn_join).performClick();
        InputMeetingIdDialogFragment input = dialog(guest, InputMeetingIdDialogFragment.class);
        ((EditText) input.getView().findViewById(R.id.et_meeting_id)).setText(meetingId);
        input.getView().findViewById(R.id.tv_confirm).performClick();
        nextStarted(i -> "ralsalio_en_phone.drarerex.com.board_activity".equals(i.getAction()));
        assertEquals(meetingId, MeetingSessionManager.getInstance().getMeetingId());
        assertFalse(JoinMeetingVideoState.isHost());
        assertFalse(hostIdentity.equals(Global.sessionToken));

        // With no trial days left, creating is switched off.
        guest.updateExperienceView(new Gson().fromJson("{\"firstCreate\":false,\"experienceDays\":0}", UserExperienceBean.class));
        assertFalse(guest.findViewById(R.id.btn_create_meeting).isEnabled());
    }
}
