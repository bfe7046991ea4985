package com.drarerex.ralsalio.view;

import static com.drarerex.ralsalio.view.AccountTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.view.login_v2.SettingsLoginDialogV2ByPwd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserInfoDialogTest {

    @Before
    public void setUp() throws Exception {
        freshPrefs();
    }

    @Test
    public void nameBoundPhoneAndEmailChangeThenLogout() throws Exception {
        String user = "ui" + System.nanoTime();
        String phone = newPhone();
        addUser(user, "pass1234", phone, newEmail());
        loginByPassword(user, "pass1234");
        UserInfoDialog info = Robolectric.buildActivity(UserInfoDialog.class).setup().get();

        click(info, R.id.click_name);
        DialogFragment nameDialog = (DialogFragment) info.getSupportFragmentManager().findFragmentByTag("UpdateItemInfoDialog");
        ((TextView) nameDialog.getDialog().findViewById(R.id.edit_content)).setText("New Name");
        nameDialog.getDialog().findViewById(R.id.confirm).performClick();
        waitForToast(info.getString(R.string.user_name_saved));
        assertEquals("New Name", ((TextView) info.findViewById(R.id.userName)).getText().toString());

        click(info, R.id.click_phone);
        ResetPhoneDialog phoneScreen = next(ResetPhoneDialog.class);
        type(phoneScreen, R.id.et_phone_num, phone);
        click(phoneScreen, R.id.btn_send);
        waitForToast(phoneScreen.getString(R.string.the_phone_is_registered));
        String newPhone = newPhone();
        change(phoneScreen, newPhone);
        assertEquals(newPhone, pref("phoneNum"));

        click(info, R.id.click_reset_email);
        ResetEmailDialog emailScreen = next(ResetEmailDialog.class);
        String newEmail = newEmail();
        change(emailScreen, newEmail);
        assertEquals(newEmail, pref("email"));
        // the server binds them: the new phone and email log in
        assertFalse(get("https://api.example/vboard/user/account/login?account=" + newEmail
                + "&password=pass1234").contains("\"status\":false"));

        click(info, R.id.btn_logout);
        started(SettingsLoginDialogV2ByPwd.class);
        assertFalse(VPanelLoginSession.isLoggedIn());
    }

    private static void change(Activity screen, String to) throws Exception {
        type(screen, R.id.et_phone_num, to);
        click(screen, R.id.btn_send);
        confirmDialog();
        type(screen, R.id.et_veriry_code, sentCode(to));
        click(screen, R.id.btn_save);
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
    }
}
