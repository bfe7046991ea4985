package com.drarerex.ralsalio.v3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.v3.ContactTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeetingSelectContactActivityTest {

    @After
    public void signOut() {
        VPanelLoginSession.reset();
    }

    @Test
    public void picksUpToFourContactsThenCreatesJoinsAndInvitesThemAll() throws Exception {
        String me = MeetingTestSupport.unique("grp");
        String token = ContactTestSupport.newUser(me, "Me", null);
        String[] friends = new String[5];
        for (int i = 0; i < friends.length; i++) {
            friends[i] = MeetingTestSupport.unique("f" + i);
            ContactTestSupport.newUser(friends[i], "Friend " + i, null);
            ContactTestSupport.addContact(token, friends[i]);
        }
        // Friends 0 and 1 have their devices connected to the push service.
        MeetingTestSupport.post("stub/push?alias=" + friends[0], null);
        MeetingTestSupport.post("stub/push?alias=" + friends[1], null);
        ContactTestSupport.signIn(me, token);

        MeetingSelectContactActivity activity = Robolectric.buildActivity(MeetingSelectContactActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.recycler_view);
        MeetingTestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 5);
        assertFalse(activity.findViewById(R.id.btn_done).isEnabled());
        for (int i = 0; i < 5; i++) {
            box(rv, i).performClick();
        }
        assertFalse("a fifth contact is refused", box(rv, 4).isChecked());
        box(rv, 3).performClick();
        box(rv, 2).performClick();
        assertFalse(box(rv, 2).isChecked());
        assertTrue(activity.findViewById(R.id.btn_done).isEnabled());

        activity.findViewById(R.id.btn_done).performClick();
        MeetingTestSupport.nextStarted(i -> "ralsalio_en_phone.drarerex.com.board_activity".equals(i.getAction()));
        assertTrue(activity.isFinishing());
        String pushed = MeetingTestSupport.post("stub/push?alias=" + friends[1], null);
        assertTrue(pushed, pushed.contains(me) && pushed.contains(friends[0]) && !pushed.contains(friends[2]));
    }

    private static CheckBox box(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1600);
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cb_contract_check);
    }
}
