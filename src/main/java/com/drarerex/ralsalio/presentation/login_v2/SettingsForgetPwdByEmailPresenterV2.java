/*
 * Runs the forgotten-password-by-email flow: it checks whether an email is registered, then resets
 * that account's password with a verification code. Each request method builds a new interactor
 * from an IO executor, a UI executor and a repository, fills a parameter object and passes in an
 * observer that forwards the outcome to the attached view. Both observers read the view field when
 * they fire, so attachView must run before any result arrives. release() disposes whichever of the
 * two interactors has been created.
 */
package com.drarerex.ralsalio.presentation.login_v2;

import com.drarerex.ralsalio.network.base.VPanelObserver;
import com.drarerex.ralsalio.network.bean.LoginInfo;
import com.drarerex.ralsalio.network.bean.UserIdIsExistInfo;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.network.executors.IOExecutor;
import com.drarerex.ralsalio.network.executors.UIExecutor;
import com.drarerex.ralsalio.network.interactor.EmailIsExistInteracterImpl;
import com.drarerex.ralsalio.network.interactor.SettingsResetPwdInterracterImpl;
import com.drarerex.ralsalio.network.parameters.EmailIsExistParameter;
import com.drarerex.ralsalio.network.parameters.ResetPwdParameter;
import com.drarerex.ralsalio.network.repository.EmailIsExistRepositoryImpl;
import com.drarerex.ralsalio.network.repository.ResetPwdRepositoryImpl;
import com.drarerex.ralsalio.presentation.login_v2.contract.SettingsForgetPwdByEmailContractV2;

public class SettingsForgetPwdByEmailPresenterV2 implements SettingsForgetPwdByEmailContractV2.Presenter {

    /**
     * Set only by attachView. Callbacks read it when they run, not when the request starts.
     */
    private SettingsForgetPwdByEmailContractV2.View view;
    /**
     * Null until checkUserIdExist first runs. Each call replaces it with a new instance.
     */
    private EmailIsExistInteracterImpl emailExistInteractor;
    /**
     * Null until resetPassword first runs. Each call replaces it, so release() reaches only the
     * latest one.
     */
    private SettingsResetPwdInterracterImpl resetPwdInteractor;

    @Override
    public void release() {
        // The null checks cover a screen that closes before either request was started.
        if(resetPwdInteractor != null)
        resetPwdInteractor.dispose();
        if(emailExistInteractor != null)
            emailExistInteractor.dispose();
    }

    @Override
    public void resetPassword(String userId, String password, String verificationCode) {
        // The phone presenter uses this same interactor class with a phone repository. The
        // repository passed here is what makes this the email route.
        resetPwdInteractor = new SettingsResetPwdInterracterImpl(
                new IOExecutor(),
                new UIExecutor(),
                new ResetPwdRepositoryImpl());
        ResetPwdParameter parameter = new ResetPwdParameter();
        // The email goes into the account slot. The phone flow fills the same ResetPwdParameter
        // with a number instead.
        parameter.setAccount(userId);
        parameter.setPassword(password);
        parameter.setCode(verificationCode);
        // Every request in these presenters that sets a device type sends this same string.
        parameter.setDeviceType("7");

        resetPwdInteractor.execute(parameter, new VPanelObserver<LoginInfo>() {
            @Override
            public void onError(VPanelThrowable t) {
                // Reset failures have their own view method, separate from onCheckUserIdError, so
                // the view can tell which step failed.
                view.onResetPwdError(t);
            }

            @Override
            public void onNext(LoginInfo o) {
                // A successful reset returns LoginInfo and is reported to the view as a login, not
                // as a separate reset result.
                view.onLoginSuccess(o);
            }
        });
    }

    @Override
    public void checkUserIdExist(String email) {
        emailExistInteractor = new EmailIsExistInteracterImpl(
                new IOExecutor(),
                new UIExecutor(),
                new EmailIsExistRepositoryImpl());
        EmailIsExistParameter parameter = new EmailIsExistParameter();
        parameter.setEmail(email);

        emailExistInteractor.execute(parameter, new VPanelObserver<UserIdIsExistInfo>() {
            @Override
            public void onError(VPanelThrowable t) {
                view.onCheckUserIdError(t);
            }

            @Override
            public void onNext(UserIdIsExistInfo o) {
                // The queried email goes back with the result, captured from this call's argument.
                view.onUserIdExistResult(o, email);
            }
        });
    }

    @Override
    public void attachView(SettingsForgetPwdByEmailContractV2.View view) {
        this.view = view;
    }
}
