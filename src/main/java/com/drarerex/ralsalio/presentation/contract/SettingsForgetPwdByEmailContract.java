/*
 * Declares the calls between the email password-reset dialog and its presenter. The presenter's
 * requests (email check, code send, code check, reset, permissions) each answer through the View
 * callbacks. In the email presenter, several of those requests report through callbacks whose
 * names describe a different step.
 */
package com.drarerex.ralsalio.presentation.contract;

import com.drarerex.ralsalio.network.bean.LoginInfo;
import com.drarerex.ralsalio.network.bean.UserIdIsExistInfo;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.view.SettingsForgetPwdByEmailDialog;

public class SettingsForgetPwdByEmailContract {

    /**
     * Callbacks the presenter invokes with each request's outcome; LoginInfo from a reset arrives
     * through onResetSuccess.
     */
    public interface View {
        void onEmailCheckError(VPanelThrowable error);

        void onEmailChecked(UserIdIsExistInfo result, String email);

        void onEmailCodeError(VPanelThrowable error);

        void onEmailCodeSent();

        void onVerifyCodeError(VPanelThrowable error);

        void onResetSuccess(LoginInfo result);

        void onPermissionsLoaded();

        void onPermissionsError(VPanelThrowable error);

        void onLoginSuccess(LoginInfo result);

        void onLoginError(VPanelThrowable error);
    }

    public interface Presenter {

        /**
         * Must come before the other calls, which report through the attached dialog.
         */
        void attachView(SettingsForgetPwdByEmailDialog view);

        void checkEmail(String email);

        void sendEmailCode(String email);

        /**
         * The new password comes first, then the access token.
         */
        void resetPassword(String newPassword, String token);

        void cancelRequests();

        void requestPermissions();

        /**
         * The code comes before the address, the reverse of sendEmailCode's single email argument
         * plus code.
         */
        void verifyCode(String emailCode, String emailAddress);
    }
}
