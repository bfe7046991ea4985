package com.drarerex.ralsalio.view.login_v2;

import static com.drarerex.ralsalio.view.AccountTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.meetingV2.JoiningMeetingActivityV2;
import com.drarerex.ralsalio.network.VPanelLoginSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsLoginDialogV2Test {

    @Before
    public void setUp() throws Exception {
        freshPrefs();
    }

    @Test
    public void verificationLoginSendsACodeAndLogsInWithIt() throws Exception {
        SettingsLoginDialogV2ByPwd main = Robolectric.buildActivity(SettingsLoginDialogV2ByPwd.class).setup().get();
        click(main, R.id.tv_verification_login);
        SettingsLoginDialogV2 screen = next(SettingsLoginDialogV2.class);

        click(screen, R.id.btn_login);
        assertEquals(screen.getString(R.string.empty_phone_num), ShadowToast.getTextOfLatestToast());

        click(screen, R.id.ivSwitch_click);
        assertFalse(screen.findViewById(R.id.btn_login).isEnabled());
        Thread.sleep(600);
        click(screen, R.id.ivSwitch_click);
        assertTrue(screen.findViewById(R.id.btn_login).isEnabled());

        String phone = newPhone();
        type(screen, R.id.et_phone, phone);
        click(screen, R.id.tv_verification);
        confirmDialog();
        String code = sentCode(phone);

        type(screen, R.id.et_verification, code.equals("111111") ? "222222" : "111111");
        click(screen, R.id.btn_login);
        waitForToast(screen.getString(R.string.error_verification_code_error) + "(1067)");

        type(screen, R.id.et_verification, code);
        click(screen, R.id.btn_login);
        next(JoiningMeetingActivityV2.class);
        assertEquals(phone, VPanelLoginSession.getUserId());
        assertEquals(VPanelLoginSession.getAccessToken(), pref("access_token"));
        assertTrue(screen.isFinishing());
    }
}
