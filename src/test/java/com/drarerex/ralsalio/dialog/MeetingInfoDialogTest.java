package com.drarerex.ralsalio.dialog;

import static com.drarerex.ralsalio.v3.activity.MeetingTestSupport.post;
import static com.drarerex.ralsalio.v3.activity.MeetingTestSupport.signIn;
import static com.drarerex.ralsalio.v3.activity.MeetingTestSupport.unique;
import static com.drarerex.ralsalio.v3.activity.MeetingTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.drarerex.ralsalio.view.MeetingInfoItemView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MeetingInfoDialogTest {

    @After
    public void leave() {
        MeetingSessionManager.getInstance().setMeetingId(null);
        MeetingSessionManager.getInstance().meetingSysId = null;
        VPanelLoginSession.setAccessToken("");
        VPanelLoginSession.setUserId("");
    }

    private static String text(MeetingInfoDialog dialog, int id) {
        return ((MeetingInfoItemView) dialog.findViewById(id)).getValueText();
    }

    @Test
    public void b18_editedSummaryIsKeptWhenTheInfoIsOpenedAgain() throws Exception {
        String token = signIn(unique("host"));
        JsonObject created = JsonParser.parseString(JsonParser.parseString(
                post("vboard/security/createVideoMeeting", token, "name", "Budget review", "password", "", "isPermissionOpen", "1"))
                .getAsJsonObject().get("result").getAsString()).getAsJsonObject();
        String meetingId = created.get("meetingId").getAsString();
        post("vboard/security/joinMeeting", token, "meetingId", meetingId, "password", "", "displayName", "Host");
        MeetingSessionManager.getInstance().setMeetingId(meetingId);
        MeetingSessionManager.getInstance().meetingSysId = created.get("meetingSysId").getAsString();

        ActivityController<MeetingInfoDialog> first = Robolectric.buildActivity(MeetingInfoDialog.class).setup();
        MeetingInfoDialog dialog = first.get();
        waitFor(() -> "Budget review".equals(text(dialog, R.id.item_view_theme)));
        assertEquals("1", text(dialog, R.id.item_view_member_count));
        assertEquals(VPanelLoginSession.getNickName(), text(dialog, R.id.item_view_signin_list));

        ((MeetingInfoItemView) dialog.findViewById(R.id.item_view_meeting_record)).getItemValueEdt().setText("Ship the plan in May");
        ((MeetingInfoItemView) dialog.findViewById(R.id.item_view_meeting_adress)).getItemValueEdt().setText("Room 4");
        dialog.findViewById(R.id.confirm_btn).performClick();
        waitFor(() -> dialog.getString(R.string.str_save_succeed).equals(ShadowToast.getTextOfLatestToast()));
        first.pause().stop().destroy();

        MeetingInfoDialog again = Robolectric.buildActivity(MeetingInfoDialog.class).setup().get();
        waitFor(() -> "Ship the plan in May".equals(text(again, R.id.item_view_meeting_record)));
        assertEquals("Room 4", text(again, R.id.item_view_meeting_adress));
        assertEquals("Budget review", text(again, R.id.item_view_theme));
    }
}
