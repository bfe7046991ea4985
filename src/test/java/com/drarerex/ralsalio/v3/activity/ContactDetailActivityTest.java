package com.drarerex.ralsalio.v3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.v3.ContactTestSupport;
import com.drarerex.ralsalio.v3.Event.RefreshDataEvent;
import com.drarerex.ralsalio.v3.addressBook.IndexBar.bean.AddressNamePinYinBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactDetailActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<RefreshDataEvent> refreshes = new ArrayList<>();

    @Subscribe
    public void onRefresh(RefreshDataEvent event) {
        refreshes.add(event);
    }

    @After
    public void signOut() {
        VPanelLoginSession.reset();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void remarkShowsAndVideoCallInvitesTheContactOrToastsWhyNot() throws Exception {
        String me = MeetingTestSupport.unique("dtl");
        String token = ContactTestSupport.newUser(me, "Me", null);
        String olga = MeetingTestSupport.unique("olga");
        String phone = ContactTestSupport.newPhone();
        ContactTestSupport.newUser(olga, "Olga O", phone);
        ContactTestSupport.addContact(token, olga);
        ContactTestSupport.signIn(me, token);
        EventBus.getDefault().register(this);
        AddressNamePinYinBean contact = new AddressNamePinYinBean();
        contact.setUserName(olga);
        contact.setDisplayName("Olga O");
        contact.setPhoneNumber(Long.parseLong(phone));
        ContactDetailActivity activity = Robolectric.buildActivity(ContactDetailActivity.class,
                new Intent().putExtra("ContactInfo", contact)).setup().get();
        assertEquals("Olga O", ((TextView) activity.findViewById(R.id.tv_username)).getText());
        assertEquals(phone, ((TextView) activity.findViewById(R.id.tv_user_phone)).getText());

        activity.findViewById(R.id.btn_remark).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_note_content)).setText("Ollie");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        MeetingTestSupport.waitFor(() -> "Ollie".equals(((TextView) activity.findViewById(R.id.tv_user_account)).getText().toString()));
        assertTrue(ContactTestSupport.contacts(token).contains("\"memoName\":\"Ollie\""));
        assertEquals(RefreshDataEvent.FragmentType.CONTACT, refreshes.get(0).getFragmentType());

        // Olga's device is not connected to the push service: the call fails with "not online".
        activity.findViewById(R.id.btn_video_meeting).performClick();
        MeetingTestSupport.waitFor(() -> app.getString(R.string.video_failed_user_not_online).equals(ShadowToast.getTextOfLatestToast()));

        // Connected (her device fetched its pushes): the invite reaches her and the caller enters the board.
        MeetingTestSupport.post("stub/push?alias=" + olga, null);
        activity.findViewById(R.id.btn_video_meeting).performClick();
        Intent board = MeetingTestSupport.nextStarted(i -> "ralsalio_en_phone.drarerex.com.board_activity".equals(i.getAction()));
        assertTrue(board != null && activity.isFinishing());
        String pushed = MeetingTestSupport.post("stub/push?alias=" + olga, null);
        assertTrue(pushed, pushed.contains(me) && pushed.contains("\\\"type\\\":1"));
    }
}
