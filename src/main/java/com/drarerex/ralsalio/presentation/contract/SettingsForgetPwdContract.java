/*
 * Declares the calls between the phone-number password-reset dialog and its presenter. The
 * presenter checks the number, sends and verifies an SMS code, loads permissions and logs in; each
 * result returns through the View callbacks below, which the presenter calls once its request
 * finishes.
 */
package com.drarerex.ralsalio.presentation.contract;

import com.drarerex.ralsalio.network.bean.LoginInfo;
import com.drarerex.ralsalio.network.bean.PhoneNumIsExistInfo;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.view.SettingsForgetPwdDialog;

public class SettingsForgetPwdContract {

    public interface View {
        /**
         * Callbacks are paired as error and success per request; onResetSuccess takes no
         * arguments, unlike the email variant.
         */
        void onPhoneCheckError(VPanelThrowable error);

        void onPhoneNumChecked(PhoneNumIsExistInfo result, String phoneNumber);

        void onSmsCodeError(VPanelThrowable error);

        void onSmsCodeSent();

        void onVerifyCodeError(VPanelThrowable error);

        void onResetSuccess();

        void onPermissionsLoaded();

        void onPermissionsError(VPanelThrowable error);

        void onLoginSuccess(LoginInfo result);

        void onLoginError(VPanelThrowable error);
    }

    public interface Presenter {

        /**
         * The view is a concrete dialog class, not the View interface above.
         */
        void attachView(SettingsForgetPwdDialog view);

        void checkPhoneNumber(String phoneNumber);

        void sendSmsCode(String phoneNumber);

        /**
         * The code comes first, then the number, matching the argument order of login below.
         */
        void verifyCode(String code, String phoneNumber);

        void cancelRequests();

        void requestPermissions();

        /**
         * The verification code comes first, then the phone number.
         */
        void login(String code, String phoneNum);
    }
}
