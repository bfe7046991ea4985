/*
 * Handles two login routes: a phone number with a verification code, and a user id with a
 * password. Each route keeps its own interactor field. Before a new request, that route's previous
 * interactor is disposed and replaced, so each route holds one live interactor, which release()
 * disposes. Both routes report through the same onLoginError and onLoginSuccess, so the view
 * cannot tell from the callback which route produced the result.
 */
package com.drarerex.ralsalio.presentation.login_v2;

import com.drarerex.ralsalio.network.base.VPanelObserver;
import com.drarerex.ralsalio.network.bean.LoginInfo;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.network.executors.IOExecutor;
import com.drarerex.ralsalio.network.executors.UIExecutor;
import com.drarerex.ralsalio.network.interactor.LoginInteractorImpl;
import com.drarerex.ralsalio.network.interactor.SettingsLoginByVerifyCodeInteractorImpl;
import com.drarerex.ralsalio.network.parameters.LoginByVerifyCodeParameter;
import com.drarerex.ralsalio.network.parameters.LoginParameter;
import com.drarerex.ralsalio.network.repository.LoginByVerifyCodeRepositoryImpl;
import com.drarerex.ralsalio.network.repository.LoginRepositoryImpl;
import com.drarerex.ralsalio.presentation.login_v2.contract.SettingsLoginContractV2;

public class SettingsLoginPresenterV2 implements SettingsLoginContractV2.Presenter {

    /**
     * Set by attachView. Both routes' callbacks read it.
     */
    private SettingsLoginContractV2.View view;
    /**
     * Holds the verification-code request. Replaced on each loginByVerifyCode call after the old
     * one is disposed.
     */
    private SettingsLoginByVerifyCodeInteractorImpl verifyCodeLoginInteractor;
    /**
     * Holds the password request. Replaced on each loginByCredentials call after the old one is
     * disposed.
     */
    private LoginInteractorImpl loginInteractor;

    @Override
    public void release() {
        // Fields stay null for a route that was never used.
        if (verifyCodeLoginInteractor != null)
            verifyCodeLoginInteractor.dispose();
        if (loginInteractor != null)
            loginInteractor.dispose();
    }

    @Override
    public void loginByVerifyCode(String verificationCode, String account) {
        // The earlier interactor is disposed before the field is overwritten, because release()
        // can no longer reach it after that.
        if (verifyCodeLoginInteractor != null)
            verifyCodeLoginInteractor.dispose();
        verifyCodeLoginInteractor = new SettingsLoginByVerifyCodeInteractorImpl(
                new IOExecutor(),
                new UIExecutor(),
                new LoginByVerifyCodeRepositoryImpl());
        // Leading zeros vanish in the conversion, so "0123" is sent as 123. A leading plus sign is
        // accepted, so "+86138" becomes 86138.
        LoginByVerifyCodeParameter parameter = new LoginByVerifyCodeParameter();
        // The account is the phone number. Long.parseLong throws NumberFormatException for null,
        // empty, non-digit or out-of-range text before any request is sent.
        parameter.setPhoneNumber(Long.parseLong(account));
        parameter.setVerificationCode(verificationCode);
        // Both routes send the same device type string.
        parameter.setDeviceType("7");

        verifyCodeLoginInteractor.execute(parameter, new VPanelObserver<LoginInfo>() {
            @Override
            public void onError(VPanelThrowable t) {
                // Errors from both routes arrive at the same view method.
                view.onLoginError(t);
            }

            @Override
            public void onNext(LoginInfo o) {
                view.onLoginSuccess(o);
            }
        });
    }

    @Override
    public void loginByCredentials(String userId, String password) {
        // The user id stays a string here, unlike the account in loginByVerifyCode, which is
        // parsed to a long.
        LoginParameter parameter = new LoginParameter();
        parameter.setUserId(userId);
        parameter.setPassword(password);
        parameter.setDeviceType("7");
        // Built after the parameter, which does not matter. The previous request is disposed, so
        // release() covers the only one left.
        if (loginInteractor != null)
            loginInteractor.dispose();
        loginInteractor = new LoginInteractorImpl(
                new IOExecutor(),
                new UIExecutor(),
                new LoginRepositoryImpl());

        loginInteractor.execute(parameter, new VPanelObserver<LoginInfo>() {
            @Override
            public void onError(VPanelThrowable t) {
                view.onLoginError(t);
            }

            @Override
            public void onNext(LoginInfo response) {
                // The same success callback as the verification-code route.
                view.onLoginSuccess(response);
            }
        });
    }


    @Override
    public void attachView(SettingsLoginContractV2.View view) {
        this.view = view;
    }

}
