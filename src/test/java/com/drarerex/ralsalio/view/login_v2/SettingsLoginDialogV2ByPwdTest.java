package com.drarerex.ralsalio.view.login_v2;

import static com.drarerex.ralsalio.view.AccountTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.v3.MainActivityV3;
import com.drarerex.ralsalio.v3.MainActivityV3Test;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsLoginDialogV2ByPwdTest {

    @Before
    public void loggedOut() throws Exception {
        MainActivityV3Test.freshProcess();
    }

    private static SettingsLoginDialogV2ByPwd open(Intent intent) {
        SettingsLoginDialogV2ByPwd screen = Robolectric.buildActivity(SettingsLoginDialogV2ByPwd.class, intent).setup().get();
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the update check and other starts of the set-up
        }
        return screen;
    }

    @Test
    public void passwordLoginSavesTheSessionAndOpensTheHomeScreen() throws Exception {
        String phone = newPhone();
        String email = newEmail();
        addUser("pwd" + phone, "secret1", phone, email);
        SettingsLoginDialogV2ByPwd screen = open(null);

        type(screen, R.id.et_account, " " + phone + " ");
        type(screen, R.id.et_pwd, "secret1");
        click(screen, R.id.btn_login);
        Intent home = nextStartedOf(MainActivityV3.class);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
        assertTrue(screen.isFinishing());
        assertEquals("pwd" + phone, VPanelLoginSession.getUserId());
        assertEquals(phone, VPanelLoginSession.getPhoneNumber());
        assertEquals(VPanelLoginSession.getAccessToken(), pref("access_token"));
        assertEquals("pwd" + phone, pref("user_id"));
        assertEquals("pwd" + phone, pref("user_name"));
        assertEquals(phone, pref("phoneNum"));
        assertEquals(email, pref("email"));
    }

    @Test
    public void anInviteLinkIsFiredAgainAfterLogin() throws Exception {
        String phone = newPhone();
        addUser("inv" + phone, "secret1", phone, null);
        Uri invite = Uri.parse("ralsalio://invite.example/joinMeeting?meetingId=123456&pwd=1");
        SettingsLoginDialogV2ByPwd screen = open(new Intent(Intent.ACTION_VIEW, invite));

        type(screen, R.id.et_account, phone);
        type(screen, R.id.et_pwd, "secret1");
        click(screen, R.id.btn_login);
        Intent[] fired = {null};
        waitFor(() -> (fired[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(invite, fired[0].getData());
        assertNull(fired[0].getComponent());
    }

    @Test
    public void emptyFieldsWrongPasswordAndUnknownAccountAreRefused() throws Exception {
        String phone = newPhone();
        addUser("bad" + phone, "secret1", phone, null);
        SettingsLoginDialogV2ByPwd screen = open(null);

        click(screen, R.id.btn_login);
        assertEquals(screen.getString(R.string.enter_the_account_phone_email_please), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_account, phone);
        type(screen, R.id.et_pwd, "   ");
        click(screen, R.id.btn_login);
        assertEquals(screen.getString(R.string.user_pwd_no_empty), ShadowToast.getTextOfLatestToast());

        type(screen, R.id.et_pwd, "secret2");
        click(screen, R.id.btn_login);
        waitForToast(screen.getString(R.string.error_uid_pwd_error) + "(1001)");

        type(screen, R.id.et_account, "nobody" + phone);
        click(screen, R.id.btn_login);
        waitForToast(screen.getString(R.string.error_account_not_exist) + "(1024)");
        assertFalse(VPanelLoginSession.isLoggedIn());
        assertFalse(screen.isFinishing());
    }

    private static Intent nextStartedOf(Class<?> type) throws Exception {
        Intent[] found = {null};
        waitFor(() -> {
            Intent intent;
            while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
