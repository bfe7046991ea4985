package com.drarerex.ralsalio.v3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.v3.ContactTestSupport;
import com.drarerex.ralsalio.v3.Event.RefreshDataEvent;
import com.drarerex.ralsalio.v3.adapter.AddPhoneContactAdapter;
import com.drarerex.ralsalio.v3.addressBook.IndexBar.bean.AddPhoneContactAdapterBean;
import com.drarerex.ralsalio.v3.addressBook.IndexBar.bean.AddressNamePinYinBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchContactActivityTest {

    private final List<RefreshDataEvent> refreshes = new ArrayList<>();
    private ActivityController<SearchContactActivity> open;

    @Subscribe
    public void onRefresh(RefreshDataEvent event) {
        refreshes.add(event);
    }

    @After
    public void signOut() {
        VPanelLoginSession.reset();
        AddPhoneContactAdapter.clearAll();
    }

    @Test
    public void fourModesFilterLocallySearchTheServerAndPickInvitees() throws Exception {
        // Mode 0 (contacts tab): filters the contacts by their shown name.
        SearchContactActivity.setLocalContacts(Arrays.asList(bean("u1", "Adam", null), bean("u2", "Zoe", "Adele")));
        SearchContactActivity tab = start(0);
        type(tab, "Ad");
        assertEquals(2, rows(tab).getAdapter().getItemCount());
        type(tab, "Ade");
        assertEquals("Adele", rowName(tab, 0));
        type(tab, "x");
        assertEquals(0, rows(tab).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_no_data).getVisibility());

        // Mode 3 (phone book): filters on pinyin, names and user name.
        AddressNamePinYinBean phoneRow = bean("u3", null, null);
        phoneRow.setConstactName("Wang");
        phoneRow.setPinyin("wang");
        close();
        SearchContactActivity.setLocalContacts(Arrays.asList(phoneRow, bean("u4", "Li", null)));
        SearchContactActivity book = start(3);
        type(book, "wan");
        assertEquals(1, rows(book).getAdapter().getItemCount());

        // Mode 1 (add contact): searches the server's users and adds one.
        String me = MeetingTestSupport.unique("srch");
        String token = ContactTestSupport.newUser(me, "Me", null);
        String quinn = MeetingTestSupport.unique("quinn");
        ContactTestSupport.newUser(quinn, "Quinn Q", null);
        ContactTestSupport.signIn(me, token);
        EventBus.getDefault().register(this);
        close();
        SearchContactActivity users = start(1);
        type(users, quinn);
        users.findViewById(R.id.tv_search).performClick();
        MeetingTestSupport.waitFor(() -> rows(users).getAdapter().getItemCount() == 1);
        assertEquals("Quinn Q", rowName(users, 0));
        row(users, 0).findViewById(R.id.tv_add).performClick();
        MeetingTestSupport.waitFor(() -> !refreshes.isEmpty());
        EventBus.getDefault().unregister(this);
        assertEquals(RefreshDataEvent.FragmentType.ADD_CONTACT, refreshes.get(0).getFragmentType());
        assertTrue(ContactTestSupport.contacts(token).contains(quinn));
        assertEquals(users.getString(R.string.add_contact_had_add), ((TextView) row(users, 0).findViewById(R.id.tv_add)).getText().toString());

        // Mode 4 (meeting invitees): a picked contact returns to the invitee list.
        AddPhoneContactAdapterBean picked = new AddPhoneContactAdapterBean();
        picked.setAddressBean(bean("u5", "Pia", null));
        AddPhoneContactAdapterBean other = new AddPhoneContactAdapterBean();
        other.setAddressBean(bean("u6", "Piet", null));
        other.setSelected(true);
        close();
        SearchContactActivity.setPhoneContacts(Arrays.asList(picked, other));
        SearchContactActivity invitees = start(4);
        type(invitees, "Pi");
        assertEquals(1, rows(invitees).getAdapter().getItemCount());
        row(invitees, 0).findViewById(R.id.fl_root_view).performClick();
        assertEquals(10027, Shadows.shadowOf(invitees).getResultCode());
        assertTrue(invitees.isFinishing());
        assertEquals("u5", AddPhoneContactAdapter.getSelectedContacts().get(0).getUserName());
    }

    private static AddressNamePinYinBean bean(String userName, String displayName, String memoName) {
        AddressNamePinYinBean bean = new AddressNamePinYinBean();
        bean.setUserName(userName);
        bean.setDisplayName(displayName);
        bean.setMemoName(memoName);
        return bean;
    }

    /** Closes the screen opened before (the screens share their lists, which closing clears). */
    private void close() {
        open.pause().stop().destroy();
    }

    private SearchContactActivity start(int mode) {
        open = Robolectric.buildActivity(SearchContactActivity.class,
                new Intent().putExtra(SearchContactActivity.SEARCH_TYPE_EXTRA, mode)).setup();
        return open.get();
    }

    private static void type(SearchContactActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.et_search_content)).setText(text);
    }

    private static RecyclerView rows(SearchContactActivity activity) {
        return activity.findViewById(R.id.rv);
    }

    private static View row(SearchContactActivity activity, int position) {
        RecyclerView rv = rows(activity);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowName(SearchContactActivity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.tv_meeting_id)).getText().toString();
    }
}
