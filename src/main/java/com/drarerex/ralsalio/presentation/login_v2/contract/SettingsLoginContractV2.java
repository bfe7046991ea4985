/*
 * Defines the paired presenter and view interfaces for signing in either with a verification code
 * and account or with userId and password; both routes report back to one view, as LoginInfo on
 * success or a VPanelThrowable.
 */
package com.drarerex.ralsalio.presentation.login_v2.contract;

import com.drarerex.ralsalio.network.bean.LoginInfo;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;

public class SettingsLoginContractV2 {

    public interface Presenter {

        void loginByVerifyCode(String verificationCode, String account);

        void loginByCredentials(String userId, String pwd);

        void attachView(View view);

        void release();
    }

    public interface View {
        void onLoginSuccess(LoginInfo info);

        void onLoginError(VPanelThrowable vPanelThrowable);
    }

}
