package com.drarerex.ralsalio.presentation.contract;

import android.text.TextUtils;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.base.VPanelObserver;
import com.drarerex.ralsalio.network.bean.LoginInfo;
import com.drarerex.ralsalio.network.bean.Permission;
import com.drarerex.ralsalio.network.bean.UserIdIsExistInfo;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.network.executors.IOExecutor;
import com.drarerex.ralsalio.network.executors.UIExecutor;
import com.drarerex.ralsalio.network.interactor.EmailGetVerifyCodeInteracterImpl;
import com.drarerex.ralsalio.network.interactor.EmailIsExistInteracterImpl;
import com.drarerex.ralsalio.network.interactor.GetPermissionsInteractorImpl;
import com.drarerex.ralsalio.network.interactor.SettingsLoginByVerifyCodeInteractorImpl;
import com.drarerex.ralsalio.network.interactor.SettingsResetPwdInterracterImpl;
import com.drarerex.ralsalio.network.parameters.EmailGetVerifyCodeParameter;
import com.drarerex.ralsalio.network.parameters.EmailIsExistParameter;
import com.drarerex.ralsalio.network.parameters.LoginByVerifyCodeParameter;
import com.drarerex.ralsalio.network.repository.EmailGetVerifyCodeRepositoryImpl;
import com.drarerex.ralsalio.network.repository.EmailIsExistRepositoryImpl;
import com.drarerex.ralsalio.network.repository.GetPermissionsRepositoryImpl;
import com.drarerex.ralsalio.network.repository.LoginByVerifyCodeRepositoryImpl;
import com.drarerex.ralsalio.view.SettingsForgetPwdByEmailDialog;
import com.drarerex.ralsalio_phone.utils.LogUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for resetting a password by email. It follows the same request pattern as the phone
 * flows, but checks addresses and sends codes by email.
 */
public class SettingsForgetPwdByEmailPresenter implements SettingsForgetPwdByEmailContract.Presenter {

    private SettingsForgetPwdByEmailDialog view;
    private EmailIsExistInteracterImpl emailExistInteractor;
    private EmailGetVerifyCodeInteracterImpl emailVerifyCodeInteractor;
    private SettingsLoginByVerifyCodeInteractorImpl loginByVerifyCodeInteractor;
    private SettingsResetPwdInterracterImpl resetPwdInteractor;
    private GetPermissionsInteractorImpl permissionsInteractor;

    /**
     * Call this before checkEmail or sendEmailCode, because both use view for toasts as well as
     * callbacks.
     */
    @Override
    public void attachView(SettingsForgetPwdByEmailDialog view) {
        this.view = view;
    }

    @Override
    public void checkEmail(String email) {
        // A null or empty email shows a toast and returns before any interactor is created, so no
        // callback reaches the view.
        if (TextUtils.isEmpty(email)) {
            ToastUtil.show(view, view.getString(R.string.string_email_null));
            return;
        }
        emailExistInteractor = new EmailIsExistInteracterImpl(new IOExecutor(), new UIExecutor(), new EmailIsExistRepositoryImpl());
        EmailIsExistParameter params = new EmailIsExistParameter();
        params.setEmail(email);
        emailExistInteractor.execute(params, new VPanelObserver<UserIdIsExistInfo>() {
            @Override
            public void onError(VPanelThrowable e) {
                view.onEmailCheckError(e);
            }

            @Override
            public void onNext(UserIdIsExistInfo result) {
                view.onEmailChecked(result, email);
            }
        });
    }

    @Override
    public void sendEmailCode(String email) {
        // This has the same guard as checkEmail: for empty input no request is made and no
        // callback fires.
        if (TextUtils.isEmpty(email)) {
            ToastUtil.show(view, view.getString(R.string.string_email_null));
            return;
        }
        emailVerifyCodeInteractor = new EmailGetVerifyCodeInteracterImpl(new IOExecutor(), new UIExecutor(), new EmailGetVerifyCodeRepositoryImpl());
        EmailGetVerifyCodeParameter params = new EmailGetVerifyCodeParameter();
        params.setType(1);
        params.setEmail(email);
        // The returned string is ignored; only a successful response matters.
        emailVerifyCodeInteractor.execute(params, new VPanelObserver<String>() {
            @Override
            public void onError(VPanelThrowable e) {
                view.onEmailCodeError(e);
            }

            @Override
            public void onNext(String result) {
                view.onEmailCodeSent();
            }
        });
    }

    @Override
    public void verifyCode(String verifyCode, String phoneNumber) {
    }

    /**
     * The null checks skip interactors whose request was never started.
     */
    @Override
    public void cancelRequests() {
        if (resetPwdInteractor != null) {
            resetPwdInteractor.dispose();
        }
        if (loginByVerifyCodeInteractor != null) {
            loginByVerifyCodeInteractor.dispose();
        }
        if (emailExistInteractor != null) {
            emailExistInteractor.dispose();
        }
        if (emailVerifyCodeInteractor != null) {
            emailVerifyCodeInteractor.dispose();
        }
        if (permissionsInteractor != null) {
            permissionsInteractor.dispose();
        }
    }

    @Override
    public void requestPermissions() {
        permissionsInteractor = new GetPermissionsInteractorImpl(
                new IOExecutor(),
                new UIExecutor(),
                new GetPermissionsRepositoryImpl()
        );
        permissionsInteractor.execute(null, new VPanelObserver<List<Permission>>() {
            @Override
            public void onError(VPanelThrowable e) {
                // Unlike the register presenter, a failure here goes to the view as an error, and
                // the session permissions are left untouched.
                view.onPermissionsError(e);
            }

            @Override
            public void onNext(List<Permission> result) {
                // Only entries named "8003" are collected. The view is notified without arguments,
                // whatever the filter keeps.
                List<Permission> whilteList = new ArrayList<>();
                if (result != null && result.size() > 0) {
                    for (Permission permission : result) {
                        LogUtil.printDebug("TAG", "onSucceed: " + permission);
                        if (permission != null && permission.getName().equals("8003")) {
                            whilteList.add(permission);
                        }
                    }
                }
                view.onPermissionsLoaded();
            }
        });

    }

    /**
     * Parameters arrive as (pwd, userId) per the contract. Swapping them at the call site would
     * send the password as the user ID.
     */
    @Override
    public void login(String pwd, String userId) {
        loginByVerifyCodeInteractor = new SettingsLoginByVerifyCodeInteractorImpl(
                new IOExecutor(),
                new UIExecutor(),
                new LoginByVerifyCodeRepositoryImpl()
        );
        LoginByVerifyCodeParameter params = new LoginByVerifyCodeParameter();
        params.setType(1);
        params.setEmail(userId);
        params.setVerificationCode(pwd);
        loginByVerifyCodeInteractor.execute(params, new VPanelObserver<LoginInfo>() {
            @Override
            public void onError(VPanelThrowable e) {
                view.onLoginError(e);
            }

            @Override
            public void onNext(LoginInfo result) {
                // On success the LoginInfo goes to the view as received.
                view.onLoginSuccess(result);
            }
        });
    }
}
