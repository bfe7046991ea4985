package com.drarerex.ralsalio.view.login_v2;

import static com.drarerex.ralsalio.view.AccountTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.v3.MainActivityV3;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsForgetPwdDialogV2Test {

    @Before
    public void setUp() throws Exception {
        freshPrefs();
    }

    @Test
    public void forgotByEmailSetsANewPasswordAndOpensHome() throws Exception {
        String email = newEmail();
        addUser("fe" + System.nanoTime(), "old12345", null, email);
        SettingsLoginDialogV2ByPwd main = Robolectric.buildActivity(SettingsLoginDialogV2ByPwd.class).setup().get();
        click(main, R.id.tv_forget);
        SettingsForgetPwdByEmailDialogV2 screen = next(SettingsForgetPwdByEmailDialogV2.class);

        type(screen, R.id.et_email, newEmail());
        click(screen, R.id.tv_verification);
        waitForToast(screen.getString(R.string.This_mailbox_has_not_been_bound_account));

        type(screen, R.id.et_email, email);
        Thread.sleep(600);
        reset(screen, email, R.id.et_email);
    }

    @Test
    public void forgotByPhoneSetsANewPasswordAndOpensHome() throws Exception {
        String phone = newPhone();
        addUser("fp" + System.nanoTime(), "old12345", phone, null);
        SettingsLoginDialogV2ByPwd main = Robolectric.buildActivity(SettingsLoginDialogV2ByPwd.class).setup().get();
        click(main, R.id.tv_forget);
        click(next(SettingsForgetPwdByEmailDialogV2.class), R.id.tv_forget_pwd_by_phone);
        SettingsForgetPwdByPhoneDialogV2 screen = next(SettingsForgetPwdByPhoneDialogV2.class);

        click(screen, R.id.btn_register);
        assertEquals(screen.getString(R.string.empty_phone_num), ShadowToast.getTextOfLatestToast());

        type(screen, R.id.et_phone, phone);
        reset(screen, phone, R.id.et_phone);
    }

    private static void reset(Activity screen, String account, int field) throws Exception {
        click(screen, R.id.tv_verification);
        confirmDialog();
        type(screen, R.id.et_verification, sentCode(account));
        type(screen, R.id.et_pwd, "new12345");
        type(screen, R.id.et_verify_pwd, "new12345");
        Thread.sleep(600);
        click(screen, R.id.btn_register);

        started(MainActivityV3.class);
        assertEquals(account, account.contains("@") ? pref("email") : pref("phoneNum"));
        assertEquals(VPanelLoginSession.getAccessToken(), pref("access_token"));
        // the new password works at the next login
        assertEquals(true, get("https://api.example/vboard/user/account/login?account=" + account
                + "&password=new12345").contains("\"status\":true"));
    }
}
