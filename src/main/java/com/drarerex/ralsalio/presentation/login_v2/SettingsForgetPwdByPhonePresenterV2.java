/*
 * Runs the forgotten-password-by-phone flow: it checks whether a phone number exists, then resets
 * the password for that number with a verification code. Each request method creates its own
 * interactor, fills a parameter and registers an observer that sends the result or error to the
 * attached view. The reset uses the same interactor and parameter classes as the email flow, with
 * a phone-specific repository. attachView must run before callbacks arrive, and release() disposes
 * whichever interactors were created.
 */
package com.drarerex.ralsalio.presentation.login_v2;

import com.drarerex.ralsalio.network.base.VPanelObserver;
import com.drarerex.ralsalio.network.bean.LoginInfo;
import com.drarerex.ralsalio.network.bean.PhoneNumIsExistInfo;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.network.executors.IOExecutor;
import com.drarerex.ralsalio.network.executors.UIExecutor;
import com.drarerex.ralsalio.network.interactor.SettingsIsPhoneNumExistInterractorImpl;
import com.drarerex.ralsalio.network.interactor.SettingsResetPwdInterracterImpl;
import com.drarerex.ralsalio.network.parameters.PhoneNumIsExistParameter;
import com.drarerex.ralsalio.network.parameters.ResetPwdParameter;
import com.drarerex.ralsalio.network.repository.PhoneNumIsExistRepositoryImpl;
import com.drarerex.ralsalio.network.repository.ResetPwdByPhoneRepositoryImpl;
import com.drarerex.ralsalio.presentation.login_v2.contract.SettingsForgetPwdByPhoneContractV2;

public class SettingsForgetPwdByPhonePresenterV2 implements SettingsForgetPwdByPhoneContractV2.Presenter {

    /**
     * Assigned by attachView and dereferenced inside every callback.
     */
    private SettingsForgetPwdByPhoneContractV2.View view;
    /**
     * Null until checkPhoneNumExist runs. It is overwritten on each call.
     */
    private SettingsIsPhoneNumExistInterractorImpl phoneNumExistInteractor;
    /**
     * Null until resetPassword runs. It is overwritten on each call.
     */
    private SettingsResetPwdInterracterImpl resetPwdInteractor;

    @Override
    public void release() {
        // Either field may still be null if its request was never started, hence the separate
        // checks.
        if (phoneNumExistInteractor != null)
            phoneNumExistInteractor.dispose();
        if (resetPwdInteractor != null)
            resetPwdInteractor.dispose();
    }

    @Override
    public void resetPassword(String phone, String password, String verificationCode) {
        // The same interactor class as the email reset. This phone repository is what sends the
        // request down the phone route.
        resetPwdInteractor = new SettingsResetPwdInterracterImpl(
                new IOExecutor(),
                new UIExecutor(),
                new ResetPwdByPhoneRepositoryImpl());
        ResetPwdParameter parameter = new ResetPwdParameter();
        // The phone string is sent as the account without being converted to a number.
        parameter.setAccount(phone);
        parameter.setPassword(password);
        parameter.setCode(verificationCode);
        // The same device type string as the other requests in this package.
        parameter.setDeviceType("7");

        resetPwdInteractor.execute(parameter, new VPanelObserver<LoginInfo>() {
            @Override
            public void onError(VPanelThrowable t) {
                // Reset errors go to onResetPwdError and lookup errors to onCheckPhoneError, so
                // the view knows which step failed.
                view.onResetPwdError(t);
            }

            @Override
            public void onNext(LoginInfo o) {
                // A completed reset is reported as a login success carrying LoginInfo.
                view.onLoginSuccess(o);
            }
        });
    }

    @Override
    public void checkPhoneNumExist(String phone) {
        phoneNumExistInteractor = new SettingsIsPhoneNumExistInterractorImpl(
                new IOExecutor(),
                new UIExecutor(),
                new PhoneNumIsExistRepositoryImpl());
        PhoneNumIsExistParameter parameter = new PhoneNumIsExistParameter();
        // The number is sent as it is and passed back unchanged with the result.
        parameter.setPhoneNumber(phone);

        phoneNumExistInteractor.execute(parameter, new VPanelObserver<PhoneNumIsExistInfo>() {
            @Override
            public void onError(VPanelThrowable t) {
                view.onCheckPhoneError(t);
            }

            @Override
            public void onNext(PhoneNumIsExistInfo o) {
                view.onPhoneNumExistResult(o, phone);
            }
        });
    }


    @Override
    public void attachView(SettingsForgetPwdByPhoneContractV2.View view) {
        this.view = view;
    }

}
