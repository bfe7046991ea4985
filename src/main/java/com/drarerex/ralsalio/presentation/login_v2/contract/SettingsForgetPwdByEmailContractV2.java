/*
 * Defines the paired presenter and view interfaces for resetting a password by email: the
 * presenter takes an email to check and then a userId, new password and verification code, and the
 * view receives the existence result, LoginInfo, or a VPanelThrowable for either step.
 */
package com.drarerex.ralsalio.presentation.login_v2.contract;

import com.drarerex.ralsalio.network.bean.LoginInfo;
import com.drarerex.ralsalio.network.bean.UserIdIsExistInfo;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;

public class SettingsForgetPwdByEmailContractV2 {

    public interface Presenter {

        void checkUserIdExist(String email);

        void resetPassword(String userId, String password, String verificationCode);

        void attachView(View view);

        void release();
    }

    public interface View {

        void onUserIdExistResult(UserIdIsExistInfo userIdIsExistInfo,String userId);

        void onCheckUserIdError(VPanelThrowable vPanelThrowable);

        void onLoginSuccess(LoginInfo info);

        void onResetPwdError(VPanelThrowable vPanelThrowable);

    }

}
