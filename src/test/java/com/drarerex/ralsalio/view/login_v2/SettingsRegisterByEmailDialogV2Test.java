package com.drarerex.ralsalio.view.login_v2;

import static com.drarerex.ralsalio.view.AccountTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.v3.MainActivityV3;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsRegisterByEmailDialogV2Test {

    @Before
    public void setUp() throws Exception {
        freshPrefs();
    }

    @Test
    public void takenEmailIsRefusedANewOneRegistersAndLogsIn() throws Exception {
        String taken = newEmail();
        addUser("taken" + System.nanoTime(), "secret12", null, taken);
        SettingsLoginDialogV2ByPwd main = Robolectric.buildActivity(SettingsLoginDialogV2ByPwd.class).setup().get();
        click(main, R.id.tv_email_register);
        SettingsRegisterByEmailDialogV2 screen = next(SettingsRegisterByEmailDialogV2.class);

        type(screen, R.id.et_email, taken);
        click(screen, R.id.tv_verification);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_content) != null);
        assertEquals(screen.getString(R.string.thisEmailIsRegisteredLoginByVerifyCode),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        String email = newEmail();
        type(screen, R.id.et_email, email);
        Thread.sleep(600);
        click(screen, R.id.tv_verification);
        confirmDialog();
        type(screen, R.id.et_verification, sentCode(email));
        type(screen, R.id.et_pwd, "abc12345");
        type(screen, R.id.et_verify_pwd, "abc12345");
        click(screen, R.id.btn_register);

        started(MainActivityV3.class);
        assertEquals(email, VPanelLoginSession.getUserId());
        assertEquals(email, pref("email"));
        assertTrue(screen.isFinishing());
    }
}
