/*
 * Declares the calls between the email sign-up flow and its presenter. The flow checks the email,
 * sends and checks an email code, checks whether the user id is free, registers, logs in and loads
 * permissions. Values needed later, such as the verified code or the user id and password, return
 * to the view through callbacks so it can pass them into the next request.
 */
package com.drarerex.ralsalio.presentation.contract;

import com.drarerex.ralsalio.network.bean.LoginInfo;
import com.drarerex.ralsalio.network.bean.UserIdIsExistInfo;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;

public class SettingsRegisterByMailContract {

    public interface View {
        void onLoginError(VPanelThrowable error);

        void onLoginSuccess(LoginInfo result);

        void onEmailCheckError(VPanelThrowable error);

        void onEmailChecked(UserIdIsExistInfo result, String email);

        void onEmailCodeError(VPanelThrowable error);

        void onEmailCodeSent();

        void onVerifyCodeError(VPanelThrowable error);

        /**
         * Receives the code that was checked, so the view can pass it on to register.
         */
        void onVerifyCodeSuccess(String verifyCode);

        void onRegisterError(VPanelThrowable error);

        /**
         * Gets the user id and password so the view can log in right after registering.
         */
        void onRegisterSuccess(String userId, String pwd);

        void onPermissionsLoaded();

        void onUserIdCheckFailed(VPanelThrowable e);

        /**
         * The password and email are echoed unchanged beside the check result, so the next step
         * has them.
         */
        void onUserIdChecked(UserIdIsExistInfo result, String userIdName, String pwd,
                             String email);
    }

    /**
     * Unlike the phone and reset contracts, this Presenter declares no attachView, so how the view
     * is bound is left to the implementing class.
     */
    public interface Presenter {

        void checkEmail(String email);

        void login(String userName, String pwd);

        void sendEmailCode(String email);

        void register(String userName, String displayName, String pwd, String email, String verifyCode);

        void requestPermissions();

        void cancelRequests();

        void checkVerifyCode(String email, String verifyCode);

        void checkUserIdExist(String userName, String pwd, String email);

        void loadUrl(String url);
    }
}
