package com.drarerex.ralsalio.v3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.anye.greendao.gen.VpanelContactDao;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.v3.ContactTestSupport;
import com.drarerex.ralsalio.v3.TestContactsProvider;
import com.drarerex.ralsalio_phone.db.GreenDaoManager;
import com.drarerex.ralsalio_phone.db.VpanelContact;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneContactV3ActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void signOut() throws Exception {
        ContactTestSupport.settle();
        VPanelLoginSession.reset();
    }

    @Test
    public void phoneBookShowsRegisteredAndUnregisteredNumbersAddsAndInvitesBySms() throws Exception {
        String me = MeetingTestSupport.unique("book");
        String token = ContactTestSupport.newUser(me, "Me", ContactTestSupport.newPhone());
        String rita = MeetingTestSupport.unique("rita");
        String sam = MeetingTestSupport.unique("sam");
        String ritaPhone = ContactTestSupport.newPhone();
        String samPhone = ContactTestSupport.newPhone();
        String umaPhone = ContactTestSupport.newPhone();
        ContactTestSupport.newUser(rita, "Rita R", ritaPhone);
        ContactTestSupport.newUser(sam, "Sam S", samPhone);
        ContactTestSupport.addContact(token, sam);
        // 90 unregistered numbers first, so the matches travel in the second upload batch (91 a batch).
        List<String> book = new ArrayList<>();
        for (int i = 0; i < 90; i++) {
            book.add("Zz " + i);
            book.add("1500000" + String.format("%04d", i));
        }
        book.add("Uma");
        book.add(umaPhone.substring(0, 3) + "-" + umaPhone.substring(3));
        book.add("Short");
        book.add("12345");
        book.add("Sam");
        book.add(samPhone);
        book.add("Rita");
        book.add(ritaPhone);
        TestContactsProvider.install(book.toArray(new String[0]));
        ContactTestSupport.signIn(me, token);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);

        AddContactV3Activity hub = Robolectric.buildActivity(AddContactV3Activity.class).setup().get();
        hub.findViewById(R.id.view_add_contact_bg).performClick();
        PhoneContactV3Activity phoneBook = MeetingTestSupport.next(PhoneContactV3Activity.class);
        RecyclerView rv = phoneBook.findViewById(R.id.rv);
        // A-Z: Rita, Sam, Uma, then the fillers; "Short" (not 11 digits) is left out.
        MeetingTestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 93
                && app.getString(R.string.add_contact_add).equals(action(rv, 0).getText().toString())
                && app.getString(R.string.add_contact_invite_register).equals(action(rv, 2).getText().toString()));
        assertEquals("Rita", ((TextView) row(rv, 0).findViewById(R.id.tv_user_name)).getText());
        assertEquals(app.getString(R.string.add_contact_had_add), action(rv, 1).getText().toString());

        action(rv, 0).performClick();
        MeetingTestSupport.waitFor(() -> ContactTestSupport.contacts(token).contains(rita)
                && app.getString(R.string.add_contact_had_add).equals(action(rv, 0).getText().toString()));
        VpanelContact stored = GreenDaoManager.getInstance(app).getDaoSession().getVpanelContactDao().queryBuilder()
                .where(VpanelContactDao.Properties.UserId.eq(me), VpanelContactDao.Properties.UserName.eq(rita)).build().unique();
        assertEquals(1, stored.getState());

        action(rv, 2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Intent sms = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + umaPhone, sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").length() > 0);
    }

    private static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static TextView action(RecyclerView rv, int position) {
        return row(rv, position).findViewById(R.id.tv_action);
    }
}
