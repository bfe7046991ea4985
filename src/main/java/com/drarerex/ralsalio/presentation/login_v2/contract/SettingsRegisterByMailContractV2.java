/*
 * Defines the paired presenter and view interfaces for email registration: the presenter checks an
 * email and registers with password, email and verification code, and the view gets the existence
 * result with a userId, the new LoginInfo, or a VPanelThrowable per step.
 */
package com.drarerex.ralsalio.presentation.login_v2.contract;

import com.drarerex.ralsalio.network.bean.LoginInfo;
import com.drarerex.ralsalio.network.bean.UserIdIsExistInfo;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;

public class SettingsRegisterByMailContractV2 {

    public interface Presenter {

        void checkUserIdExist(String email);

        void register(String password, String email, String verificationCode);

        void attachView(View view);

        void release();
    }

    public interface View {
        void onUserIdExistResult(UserIdIsExistInfo userIdIsExistInfo, String userId);

        void onCheckUserIdError(VPanelThrowable vPanelThrowable);

        void onRegisterSuccess(LoginInfo info);

        void onRegisterError(VPanelThrowable vPanelThrowable);
    }

}
