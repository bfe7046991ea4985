package com.drarerex.ralsalio.v3.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;
import androidx.recyclerview.widget.RecyclerView;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.v3.ContactTestSupport;
import com.drarerex.ralsalio.v3.MainActivityV3;
import com.drarerex.ralsalio.v3.activity.AddContactV3Activity;
import com.drarerex.ralsalio.v3.activity.ContactDetailActivity;
import com.drarerex.ralsalio.v3.activity.MeetingSelectContactActivity;
import com.drarerex.ralsalio.v3.activity.MeetingTestSupport;
import com.drarerex.ralsalio.v3.activity.SearchContactActivity;
import com.drarerex.ralsalio.v3.addressBook.IndexBar.bean.AddressNamePinYinBean;
import com.drarerex.ralsalio.v3.fragment.presenter.MeetingContactPresenter;
import com.drarerex.ralsalio_phone.utils.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeetingFragmentContactV3Test {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void contactsTabListsServerContactsAToZAndOpensDeletesAddsSearchesAndCalls() throws Exception {
        String me = MeetingTestSupport.unique("ctab");
        String token = ContactTestSupport.newUser(me, "Me", ContactTestSupport.newPhone());
        String zoe = MeetingTestSupport.unique("zoe");
        String adam = MeetingTestSupport.unique("adam");
        String carl = MeetingTestSupport.unique("carl");
        ContactTestSupport.newUser(zoe, "Zoe", null);
        ContactTestSupport.newUser(adam, "Adam", null);
        ContactTestSupport.newUser(carl, "Carl", null);
        for (String id : new String[]{zoe, adam, carl}) {
            ContactTestSupport.addContact(token, id);
        }
        MeetingTestSupport.post("vboard3/meeting/remarksContact", token, "userName", carl, "memoName", "Bob");
        // What the intro and the login screen leave in the prefs.
        SpUtil.putString3(app, "current_version_name", "1.0");
        SpUtil.putString3(app, "access_token", token);
        SpUtil.putString3(app, "user_id", me);
        SpUtil.putString3(app, "user_name", "Me");

        MainActivityV3 activity = Robolectric.buildActivity(MainActivityV3.class).setup().get();
        ((FragmentTabHost) activity.findViewById(R.id.fragment_tab_host)).setCurrentTabByTag("contact");
        MeetingTestSupport.waitFor(() -> activity.findViewById(R.id.rv) != null
                && ((RecyclerView) activity.findViewById(R.id.rv)).getAdapter().getItemCount() == 3);
        RecyclerView rv = activity.findViewById(R.id.rv);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        assertEquals("Adam", rowText(rv, 0));
        assertEquals("Bob", rowText(rv, 1));
        assertEquals("Zoe", rowText(rv, 2));

        // Tap → details of that contact.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_meeting_id).performClick();
        Intent detail = MeetingTestSupport.nextStarted(i -> i.getComponent() != null
                && ContactDetailActivity.class.getName().equals(i.getComponent().getClassName()));
        assertEquals(adam, ((AddressNamePinYinBean) detail.getParcelableExtra("ContactInfo")).getUserName());

        // Long press shows delete; confirming removes the contact on the server and from the list.
        View row = rv.findViewHolderForAdapterPosition(2).itemView;
        row.findViewById(R.id.tv_meeting_id).performLongClick();
        row.findViewById(R.id.img_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        MeetingTestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertFalse(ContactTestSupport.contacts(token).contains(zoe));
        assertTrue(ContactTestSupport.contacts(token).contains(adam));

        activity.findViewById(R.id.img_confirm).performClick();
        assertEquals(AddContactV3Activity.class.getName(), MeetingTestSupport.nextStarted(i -> i.getComponent() != null).getComponent().getClassName());
        activity.findViewById(R.id.mViewStartSearch).performClick();
        Intent search = MeetingTestSupport.nextStarted(i -> i.getComponent() != null);
        assertEquals(SearchContactActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(0, search.getIntExtra(SearchContactActivity.SEARCH_TYPE_EXTRA, -1));
        activity.findViewById(R.id.view_video_meeting).performClick();
        Intent select = MeetingTestSupport.nextStarted(i -> i.getComponent() != null);
        assertEquals(MeetingSelectContactActivity.class.getName(), select.getComponent().getClassName());
        assertEquals(2, select.getParcelableArrayListExtra(MeetingSelectContactActivity.CONTACT_LIST_EXTRA).size());
        VPanelLoginSession.reset();
    }

    private static String rowText(RecyclerView rv, int position) {
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_meeting_id)).getText().toString();
    }

    @Test
    public void contactsLoadAgainAfterACancel() throws Exception {
        String me = MeetingTestSupport.unique("ccnl");
        ContactTestSupport.signIn(me, ContactTestSupport.newUser(me, "Me", null));
        List<Object> loaded = new ArrayList<>();
        MeetingContactPresenter presenter = new MeetingContactPresenter(loaded::add);
        presenter.loadContacts();
        presenter.cancel();
        presenter.loadContacts();
        MeetingTestSupport.waitFor(() -> loaded.size() == 1);
        VPanelLoginSession.reset();
    }
}
