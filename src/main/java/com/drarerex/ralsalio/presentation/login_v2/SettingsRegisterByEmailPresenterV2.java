/*
 * Runs email registration: first checking whether an email is already taken, then registering it
 * with a password and verification code. Each request method builds a fresh interactor, fills a
 * parameter and hands it an observer that relays the outcome to the attached view. The check and
 * the registration have separate error and success callbacks on the view. attachView must run
 * before results arrive, and release() disposes whichever interactors exist.
 */
package com.drarerex.ralsalio.presentation.login_v2;

import com.drarerex.ralsalio.network.base.VPanelObserver;
import com.drarerex.ralsalio.network.bean.LoginInfo;
import com.drarerex.ralsalio.network.bean.UserIdIsExistInfo;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.network.executors.IOExecutor;
import com.drarerex.ralsalio.network.executors.UIExecutor;
import com.drarerex.ralsalio.network.interactor.EmailIsExistInteracterImpl;
import com.drarerex.ralsalio.network.interactor.SettingsRegisterInteracterImpl;
import com.drarerex.ralsalio.network.parameters.EmailIsExistParameter;
import com.drarerex.ralsalio.network.parameters.RegisterParameter;
import com.drarerex.ralsalio.network.repository.EmailIsExistRepositoryImpl;
import com.drarerex.ralsalio.network.repository.RegisterRepositoryImpl;
import com.drarerex.ralsalio.presentation.login_v2.contract.SettingsRegisterByMailContractV2;

public class SettingsRegisterByEmailPresenterV2 implements SettingsRegisterByMailContractV2.Presenter {

    /**
     * Set by attachView. Every callback dereferences it.
     */
    private SettingsRegisterByMailContractV2.View view;
    /**
     * Null until checkUserIdExist runs. Replaced on each call.
     */
    private EmailIsExistInteracterImpl emailExistInteractor;
    /**
     * Null until register runs. Replaced on each call.
     */
    private SettingsRegisterInteracterImpl registerInteractor;

    @Override
    public void release() {
        // Each field is checked on its own because the screen can close after only the check, or
        // before either request.
        if (emailExistInteractor != null)
            emailExistInteractor.dispose();
        if (registerInteractor != null)
            registerInteractor.dispose();
    }

    @Override
    public void attachView(SettingsRegisterByMailContractV2.View view) {
        this.view = view;
    }

    @Override
    public void checkUserIdExist(String email) {
        // The same interactor and repository classes the forgotten-password email presenter uses
        // for its lookup.
        emailExistInteractor = new EmailIsExistInteracterImpl(
                new IOExecutor(),
                new UIExecutor(),
                new EmailIsExistRepositoryImpl());
        EmailIsExistParameter parameter = new EmailIsExistParameter();
        // The email is sent as it is, and the same string is passed back to the view with the
        // result.
        parameter.setEmail(email);

        emailExistInteractor.execute(parameter, new VPanelObserver<UserIdIsExistInfo>() {
            @Override
            public void onError(VPanelThrowable t) {
                view.onCheckUserIdError(t);
            }

            @Override
            public void onNext(UserIdIsExistInfo o) {
                view.onUserIdExistResult(o, email);
            }
        });
    }

    @Override
    public void register(String password, String email, String verificationCode) {
        registerInteractor = new SettingsRegisterInteracterImpl(
                new IOExecutor(),
                new UIExecutor(),
                new RegisterRepositoryImpl());
        RegisterParameter parameter = new RegisterParameter();
        // The setter order has no effect. All fields are filled before execute sends the request.
        parameter.setPassword(password);
        parameter.setVerificationCode(verificationCode);
        parameter.setEmail(email);
        // The same device type string as the login and reset requests.
        parameter.setDeviceType("7");

        registerInteractor.execute(parameter, new VPanelObserver<LoginInfo>() {
            @Override
            public void onError(VPanelThrowable t) {
                // Registration errors use a view method separate from the email-check error.
                view.onRegisterError(t);
            }

            @Override
            public void onNext(LoginInfo o) {
                // Registration success carries a LoginInfo, the same type the login presenters
                // deliver.
                view.onRegisterSuccess(o);
            }
        });
    }

}
