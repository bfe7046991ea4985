package com.drarerex.ralsalio.view;

import static com.drarerex.ralsalio.view.AccountTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import android.app.Activity;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.meetingV2.JoiningMeetingActivityV2;
import com.drarerex.ralsalio.network.VPanelLoginSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The older login screen and its forgot-password steps (reached from the create-meeting screen). */
@RunWith(RobolectricTestRunner.class)
public class SettingsLoginDialogTest {

    @Before
    public void setUp() throws Exception {
        freshPrefs();
    }

    @Test
    public void loginAndForgotPasswordByPhoneRunToTheirResults() throws Exception {
        String user = "v1" + System.nanoTime();
        String phone = newPhone();
        addUser(user, "pass1234", phone, null);
        SettingsLoginDialog.startWithAnim(Robolectric.buildActivity(android.app.Activity.class).setup().get(), true);
        SettingsLoginDialog login = next(SettingsLoginDialog.class);

        type(login, R.id.et_account, user);
        type(login, R.id.et_pwd, "wrong999");
        click(login, R.id.btn_login);
        waitForToast(login.getString(R.string.error_uid_pwd_error) + "(1001)");
        type(login, R.id.et_pwd, "pass1234");
        click(login, R.id.btn_login);
        started(JoiningMeetingActivityV2.class);
        assertEquals(user, VPanelLoginSession.getUserId());

        VPanelLoginSession.reset();
        click(login, R.id.tv_forget);
        SettingsForgetPwdDialog forgot = next(SettingsForgetPwdDialog.class);
        type(forgot, R.id.etPhoneNum, newPhone());
        click(forgot, R.id.tv_next);
        waitForToast(forgot.getString(R.string.unExistPhoneNum));
        type(forgot, R.id.etPhoneNum, phone);
        click(forgot, R.id.tv_next);
        waitFor(() -> forgot.findViewById(R.id.tvCountDown) != null);
        click(forgot, R.id.tvCountDown);
        confirmDialog();
        type(forgot, R.id.etEnterVerif, sentCode(phone));
        click(forgot, R.id.tv_next);
        waitFor(() -> forgot.findViewById(R.id.tvSave) != null);
        type(forgot, R.id.etNewPwd, "next5678");
        type(forgot, R.id.etConfirmPwd, "next5678");
        click(forgot, R.id.tvSave);
        started(JoiningMeetingActivityV2.class);
        assertEquals(user, VPanelLoginSession.getUserId());
        assertTrue(get("https://api.example/vboard/user/account/login?account=" + phone
                + "&password=next5678").contains("\"status\":true"));
    }

    @Test
    public void registerByPhoneRunsItsThreeStepsAndLogsIn() throws Exception {
        SettingsLoginDialog.startWithAnim(Robolectric.buildActivity(android.app.Activity.class).setup().get(), true);
        click(next(SettingsLoginDialog.class), R.id.tv_register);
        SettingsRegisterDialog register = next(SettingsRegisterDialog.class);

        click(register, R.id.tvRegister);
        assertEquals(register.getString(R.string.empty_phone_num), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        String phone = newPhone();
        type(register, R.id.etPhoneNum, phone);
        Thread.sleep(600);
        click(register, R.id.tvRegister);
        finishRegistration(register, phone, "Lin Hua");
        assertEquals(phone, VPanelLoginSession.getUserId());
        assertEquals("Lin Hua", VPanelLoginSession.getNickName());
    }

    @Test
    public void registerByEmailRunsItsThreeStepsAndLogsIn() throws Exception {
        SettingsRegisterDialog byPhone = Robolectric.buildActivity(SettingsRegisterDialog.class).setup().get();
        click(byPhone, R.id.tv_switch_register_mode);
        SettingsRegisterByEmailDialog register = next(SettingsRegisterByEmailDialog.class);

        String email = newEmail();
        type(register, R.id.etPhoneNum, email);
        click(register, R.id.tvRegister);
        finishRegistration(register, email, "Mei Ling");
        assertEquals(email, VPanelLoginSession.getUserId());
    }

    @Test
    public void forgotPasswordByEmailSetsTheNewPasswordAndLogsIn() throws Exception {
        String user = "fe" + System.nanoTime();
        String email = newEmail();
        addUser(user, "pass1234", null, email);
        SettingsForgetPwdDialog byPhone = Robolectric.buildActivity(SettingsForgetPwdDialog.class).setup().get();
        click(byPhone, R.id.tv_find_pwd);
        SettingsForgetPwdByEmailDialog forgot = next(SettingsForgetPwdByEmailDialog.class);

        type(forgot, R.id.etPhoneNum, email);
        click(forgot, R.id.tv_next);
        waitFor(() -> forgot.findViewById(R.id.tvCountDown) != null);
        click(forgot, R.id.tvCountDown);
        confirmDialog();
        String code = sentCode(email);
        type(forgot, R.id.etEnterVerif, code.equals("111111") ? "222222" : "111111");
        click(forgot, R.id.tv_next);
        waitForToast(forgot.getString(R.string.error_verification_code_error) + "(1067)");
        type(forgot, R.id.etEnterVerif, code);
        click(forgot, R.id.tv_next);
        waitFor(() -> forgot.findViewById(R.id.tvSave) != null);
        type(forgot, R.id.etNewPwd, "next5678");
        type(forgot, R.id.etConfirmPwd, "next5678");
        click(forgot, R.id.tvSave);
        started(JoiningMeetingActivityV2.class);
        assertEquals(user, VPanelLoginSession.getUserId());
        assertTrue(get("https://api.example/vboard/user/account/login?account=" + email
                + "&password=next5678").contains("\"status\":true"));
    }

    /** Both register screens: the code sent to the account, then name and password, then home. */
    private static void finishRegistration(Activity register, String account, String name) throws Exception {
        waitFor(() -> register.findViewById(R.id.tvCountDown) != null);
        click(register, R.id.tvCountDown);
        confirmDialog();
        type(register, R.id.etEnterVerif, sentCode(account));
        click(register, R.id.tv_next);
        waitFor(() -> register.findViewById(R.id.etName) != null);
        type(register, R.id.etName, name);
        type(register, R.id.etNewPwd, "abc12345");
        type(register, R.id.etConfirmPwd, "abc12345");
        click(register, R.id.tv_next);
        started(JoiningMeetingActivityV2.class);
    }
}
