/*
 * Defines the paired presenter and view interfaces for resetting a password by phone: the
 * presenter checks a phone number and resets with phone, new password and verification code, and
 * the view gets the existence result with that phone, LoginInfo, or a VPanelThrowable per step.
 */
package com.drarerex.ralsalio.presentation.login_v2.contract;

import com.drarerex.ralsalio.network.bean.LoginInfo;
import com.drarerex.ralsalio.network.bean.PhoneNumIsExistInfo;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;

public class SettingsForgetPwdByPhoneContractV2 {

    public interface Presenter {

        void checkPhoneNumExist(String phone);

        void resetPassword(String phone,String password, String verificationCode);

        void attachView(View view);

        void release();
    }

    public interface View {
        void onPhoneNumExistResult(PhoneNumIsExistInfo phoneNumIsExistInfo, String phone);

        void onCheckPhoneError(VPanelThrowable vPanelThrowable);

        void onLoginSuccess(LoginInfo info);

        void onResetPwdError(VPanelThrowable vPanelThrowable);
    }

}
