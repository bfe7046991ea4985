package com.drarerex.ralsalio.v3.activity;

import static com.drarerex.ralsalio.v3.activity.MeetingTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.v3.AttendMeetingParameter;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AddPhoneContactV3ActivityTest {

    @Test
    public void pickedContactIsInvitedToTheScheduledMeeting() throws Exception {
        String friend = unique("frd");
        newUser(friend);
        String token = signIn(unique("inv"));
        post("vboard3/meeting/addContact?accessToken=" + token, token, "userName", friend);

        ScheduleMeetingActivity schedule = Robolectric.buildActivity(ScheduleMeetingActivity.class).setup().get();
        schedule.findViewById(R.id.csi_select).performClick();
        Intent pick = Shadows.shadowOf(schedule).getNextStartedActivityForResult().intent;
        AddPhoneContactV3Activity contacts = Robolectric.buildActivity(AddPhoneContactV3Activity.class, pick).setup().get();
        RecyclerView rows = contacts.findViewById(R.id.custom_address_book).findViewById(R.id.rv);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        View confirm = contacts.findViewById(R.id.customAppBar).findViewById(R.id.tv_confirm);
        assertEquals(View.GONE, confirm.getVisibility());
        rows.getChildAt(0).findViewById(R.id.cb_add_phone_contact).performClick();
        assertEquals(View.VISIBLE, confirm.getVisibility());

        contacts.findViewById(R.id.mViewStartSearch).performClick();
        assertEquals(4, Shadows.shadowOf(contacts).getNextStartedActivityForResult().intent.getIntExtra("search_type", 0));

        confirm.performClick();
        assertEquals(10026, Shadows.shadowOf(contacts).getResultCode());
        Shadows.shadowOf(schedule).receiveResult(pick, 10026, Shadows.shadowOf(contacts).getResultIntent());

        ((EditText) schedule.findViewById(R.id.cib_meeting_id).findViewById(R.id.et_content)).setText(newMeetingId());
        schedule.findViewById(R.id.btn_complete).performClick();
        AttendMeetingParameter made = next(AttendInfoActivity.class).getIntent().getParcelableExtra("ATTEND_MEETING_INFO_KEY");
        assertTrue(made.getAttendPeople().contains(friend));
        String info = post("vboard3/meeting/getAttendMeetingInfo", token, "sysId", made.getSysId());
        assertEquals(2, JsonParser.parseString(info).getAsJsonObject().getAsJsonObject("result").get("participantNum").getAsInt());
    }
}
