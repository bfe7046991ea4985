/*
 * Defines the paired presenter and view interfaces for password-only sign-in: login takes userId
 * and password, and the attached view receives LoginInfo or a VPanelThrowable.
 */
package com.drarerex.ralsalio.presentation.login_v2.contract;

import com.drarerex.ralsalio.network.bean.LoginInfo;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;

public class SettingsLoginContractV2ByPwd {

    public interface Presenter {

        void login(String userId, String pwd);

        void attachView(View view);

        void release();
    }

    public interface View {
        void onLoginSuccess(LoginInfo info);

        void onLoginError(VPanelThrowable vPanelThrowable);
    }

}
