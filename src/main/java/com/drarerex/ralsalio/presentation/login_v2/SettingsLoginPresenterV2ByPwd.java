/*
 * Logs in with a user id and password only. Each login call builds a LoginParameter, runs it
 * through a new LoginInteractorImpl and forwards the single result or error to the attached view.
 * attachView must precede any callback, and release() disposes the interactor stored last.
 */
package com.drarerex.ralsalio.presentation.login_v2;

import com.drarerex.ralsalio.network.base.VPanelObserver;
import com.drarerex.ralsalio.network.bean.LoginInfo;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.network.executors.IOExecutor;
import com.drarerex.ralsalio.network.executors.UIExecutor;
import com.drarerex.ralsalio.network.interactor.LoginInteractorImpl;
import com.drarerex.ralsalio.network.parameters.LoginParameter;
import com.drarerex.ralsalio.network.repository.LoginRepositoryImpl;
import com.drarerex.ralsalio.presentation.login_v2.contract.SettingsLoginContractV2ByPwd;

public class SettingsLoginPresenterV2ByPwd implements SettingsLoginContractV2ByPwd.Presenter {

    private SettingsLoginContractV2ByPwd.View view;
    /**
     * Null until login first runs. Each call replaces it.
     */
    private LoginInteractorImpl loginInteractor;

    @Override
    public void release() {
        // The check covers a screen closed without any login attempt.
        if (loginInteractor != null)
            loginInteractor.dispose();
    }

    @Override
    public void attachView(SettingsLoginContractV2ByPwd.View view) {
        this.view = view;
    }

    @Override
    public void login(String userId, String password) {
        LoginParameter parameter = new LoginParameter();
        parameter.setUserId(userId);
        parameter.setPassword(password);
        // The same device type string as the other requests in this package.
        parameter.setDeviceType("7");
        // A new interactor is built per call, and the field keeps only the latest one for
        // release().
        loginInteractor = new LoginInteractorImpl(
                new IOExecutor(),
                new UIExecutor(),
                new LoginRepositoryImpl());

        loginInteractor.execute(parameter, new VPanelObserver<LoginInfo>() {
            @Override
            public void onError(VPanelThrowable t) {
                // The error is passed to the view as received, with no mapping here.
                view.onLoginError(t);
            }

            @Override
            public void onNext(LoginInfo response) {
                view.onLoginSuccess(response);
            }
        });
    }
}
