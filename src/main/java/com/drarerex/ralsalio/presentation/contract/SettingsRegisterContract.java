/*
 * Declares the calls between the phone-number sign-up dialog and SettingsRegisterPresenter. Each
 * Presenter request answers through one pair of View callbacks, one for success and one for
 * failure; onPermissionsLoaded is the exception, as it also fires on failure. Values the next step
 * needs come back through the callbacks rather than being kept by the presenter. They are the
 * checked phone number, the verified code, the registered id and password, and the user id with
 * its password and email.
 */
package com.drarerex.ralsalio.presentation.contract;

import com.drarerex.ralsalio.network.bean.LoginInfo;
import com.drarerex.ralsalio.network.bean.PhoneNumIsExistInfo;
import com.drarerex.ralsalio.network.bean.UserIdIsExistInfo;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.view.SettingsRegisterDialog;

public class SettingsRegisterContract {

    public interface View {
        /**
         * The number echoed here is the one passed to checkPhoneNumber, not one read from the
         * result.
         */
        void onPhoneNumChecked(PhoneNumIsExistInfo result, String phoneNumber);

        void onPhoneNumCheckFailed(VPanelThrowable error);

        void onLoginError(VPanelThrowable error);

        void onLoginSuccess(LoginInfo result);

        void onSmsCodeError(VPanelThrowable error);

        void onSmsCodeSent();

        void onVerifyCodeError(VPanelThrowable error);

        /**
         * Carries back the code passed to checkVerifyCode, ready for register.
         */
        void onVerifyCodeSuccess(String verifyCode);

        void onRegisterError(VPanelThrowable error);

        /**
         * In the phone flow the first argument is the phone number used to register, which the
         * view then uses for login.
         */
        void onRegisterSuccess(String userId, String pwd);

        /**
         * Called after both a successful and a failed permission request; the outcome is read from
         * the login session, where null means the request failed.
         */
        void onPermissionsLoaded();

        void onUserIdCheckFailed(VPanelThrowable e);

        /**
         * Only the user id is checked on the server; the password and email are passed through
         * untouched.
         */
        void onUserIdChecked(UserIdIsExistInfo result, String userIdName, String pwd,
                             String email);
    }

    public interface Presenter {

        /**
         * Must be called before any request; the presenter reports every result to this dialog.
         */
        void attachView(SettingsRegisterDialog view);

        void checkPhoneNumber(String phoneNum);

        void login(String userName, String pwd);

        void sendSmsCode(String phoneNumber);

        /**
         * The phone number must parse as a long; otherwise register throws before any request is
         * made.
         */
        void register(String userName, String displayName, String pwd, String phoneNumber, String verifyCode);

        void requestPermissions();

        void cancelRequests();

        void checkVerifyCode(String phoneNumber, String verifyCode);

        void checkUserIdExist(String userName, String pwd, String email);

        /**
         * The presenter opens a fixed policy page chosen by device language.
         */
        void loadUrl(String url);
    }
}
