package com.drarerex.ralsalio.view;

import static com.drarerex.ralsalio.view.AccountTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.VPanelLoginSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangePwdDialogTest {

    @Before
    public void setUp() throws Exception {
        freshPrefs();
    }

    @Test
    public void wrongOldPasswordIsRefusedAndTheNewOneWorksAtTheNextLogin() throws Exception {
        String user = "cp" + System.nanoTime();
        addUser(user, "pass1234", null, null);
        loginByPassword(user, "pass1234");
        SafeSettingDialog safe = Robolectric.buildActivity(SafeSettingDialog.class).setup().get();
        click(safe, R.id.view_on_click_change_pwd);
        ChangePwdDialog screen = next(ChangePwdDialog.class);

        type(screen, R.id.et_old_pwd, "wrong123");
        type(screen, R.id.etNewPwd, "next5678");
        type(screen, R.id.etConfirmPwd, "next5678");
        click(screen, R.id.tvSave);
        waitForToast(screen.getString(R.string.original_pwd_error) + "(1069)");

        type(screen, R.id.et_old_pwd, "pass1234");
        Thread.sleep(1000);
        click(screen, R.id.tvSave);
        waitForToast(screen.getString(R.string.change_pwd_succeed));
        assertTrue(screen.isFinishing());

        VPanelLoginSession.reset();
        loginByPassword(user, "next5678");
        assertEquals(user, VPanelLoginSession.getUserId());
    }
}
