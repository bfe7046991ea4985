/*
 * Drives a forgot-password dialog. It checks whether a phone number is registered, asks for an SMS
 * code, logs in with that code to confirm it, and then resets the password using the phone number
 * and code kept from the confirming step. Each request builds an interactor from an IO executor, a
 * UI executor and a repository, fills a parameter object, executes it, and forwards the result or
 * error to a matching method on the attached dialog. attachView must run before any request,
 * because every callback uses the view. requestPermissions also writes a filtered permission list
 * into the shared login session.
 */
package com.drarerex.ralsalio.presentation;

import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.base.VPanelObserver;
import com.drarerex.ralsalio.network.bean.CheckVerifCodeInfo;
import com.drarerex.ralsalio.network.bean.LoginInfo;
import com.drarerex.ralsalio.network.bean.Permission;
import com.drarerex.ralsalio.network.bean.PhoneNumIsExistInfo;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.network.executors.IOExecutor;
import com.drarerex.ralsalio.network.executors.UIExecutor;
import com.drarerex.ralsalio.network.interactor.GetPermissionsInteractorImpl;
import com.drarerex.ralsalio.network.interactor.SettingsGetSmsCodeInteractorImpl;
import com.drarerex.ralsalio.network.interactor.SettingsIsPhoneNumExistInterractorImpl;
import com.drarerex.ralsalio.network.interactor.SettingsLoginByVerifyCodeInteractorImpl;
import com.drarerex.ralsalio.network.interactor.SettingsResetPwdInterracterImpl;
import com.drarerex.ralsalio.network.parameters.GetSmsCodeParameter;
import com.drarerex.ralsalio.network.parameters.LoginByVerifyCodeParameter;
import com.drarerex.ralsalio.network.parameters.PhoneNumIsExistParameter;
import com.drarerex.ralsalio.network.parameters.ResetPwdParameter;
import com.drarerex.ralsalio.network.repository.GetPermissionsRepositoryImpl;
import com.drarerex.ralsalio.network.repository.GetSmsCodeRepositoryImpl;
import com.drarerex.ralsalio.network.repository.LoginByVerifyCodeRepositoryImpl;
import com.drarerex.ralsalio.network.repository.PhoneNumIsExistRepositoryImpl;
import com.drarerex.ralsalio.network.repository.ResetPwdByPhoneRepositoryImpl;
import com.drarerex.ralsalio.presentation.contract.SettingsForgetPwdContract;
import com.drarerex.ralsalio.view.SettingsForgetPwdDialog;
import com.drarerex.ralsalio_phone.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Each request method replaces its interactor field with a new instance, so cancelRequests
 * disposes only the most recent request of each kind.
 */
public class SettingsForgetPwdPresenter implements SettingsForgetPwdContract.Presenter {
    private SettingsIsPhoneNumExistInterractorImpl phoneNumExistInteractor;
    private SettingsGetSmsCodeInteractorImpl getSmsCodeInteractor;
    private SettingsLoginByVerifyCodeInteractorImpl loginByVerifyCodeInteractor;
    private SettingsResetPwdInterracterImpl resetPwdInteractor;
    private SettingsForgetPwdDialog view;
    private GetPermissionsInteractorImpl permissionsInteractor;
    /**
     * phoneNum and verifyCode are set by verifyCode and read by resetPassword. They stay null
     * until verifyCode has run, so resetPassword depends on that call order.
     */
    private String phoneNum;
    private String verifyCode;

    @Override
    public void cancelRequests() {
        // Each field is assigned only when its request first runs, so the null checks skip request
        // kinds that were never started.
        if (getSmsCodeInteractor != null) {
            getSmsCodeInteractor.dispose();
        }
        if (loginByVerifyCodeInteractor != null) {
            loginByVerifyCodeInteractor.dispose();
        }
        if (phoneNumExistInteractor != null) {
            phoneNumExistInteractor.dispose();
        }
        if (resetPwdInteractor != null) {
            resetPwdInteractor.dispose();
        }
        if (permissionsInteractor != null) {
            permissionsInteractor.dispose();
        }
    }

    /**
     * The code is checked by logging in with it; phone and code are kept for resetPassword.
     */
    @Override
    public void verifyCode(String verifyCode, String phoneNum) {
        this.phoneNum = phoneNum;
        this.verifyCode = verifyCode;
        // login parses phoneNum as a long. A non-numeric number therefore throws
        // NumberFormatException before any request is sent, after both fields have already been
        // stored.
        login(verifyCode, phoneNum);
    }

    /**
     * Sets the new password for the phone number and code confirmed in verifyCode. The login token
     * is sent in the header by the network layer.
     */
    public void resetPassword(String newPassword, String token) {
        resetPwdInteractor = new SettingsResetPwdInterracterImpl(new IOExecutor(), new UIExecutor(), new ResetPwdByPhoneRepositoryImpl());
        ResetPwdParameter parameter = new ResetPwdParameter();
        parameter.setAccount(phoneNum);
        parameter.setPassword(newPassword);
        parameter.setCode(verifyCode);
        // Device type "7" is the same fixed value that the email register and login calls send.
        parameter.setDeviceType("7");
        // Success calls onResetSuccess, but failure calls onLoginError, the same handler login
        // uses, so the view gets login and reset errors through one callback.
        resetPwdInteractor.execute(parameter, new VPanelObserver<LoginInfo>() {
            @Override
            public void onNext(LoginInfo loginInfo) {
                view.onResetSuccess();
            }

            @Override
            public void onError(VPanelThrowable throwable) {
                view.onLoginError(throwable);
            }
        });
    }

    @Override
    public void login(String code, String phoneNum) {
        loginByVerifyCodeInteractor = new SettingsLoginByVerifyCodeInteractorImpl(new IOExecutor(), new UIExecutor(), new LoginByVerifyCodeRepositoryImpl());
        LoginByVerifyCodeParameter parameter = new LoginByVerifyCodeParameter();
        // Type 0 is a fixed value sent with every code login, while sendSmsCode sends type 1.
        parameter.setType(0);
        // Long.parseLong drops leading zeros, so "0123" is sent as 123. It throws
        // NumberFormatException on null, empty or non-digit input, or on values above
        // Long.MAX_VALUE.
        parameter.setPhoneNumber(Long.parseLong(phoneNum));
        parameter.setVerificationCode(code);
        loginByVerifyCodeInteractor.execute(parameter, new VPanelObserver<LoginInfo>() {
            @Override
            public void onNext(LoginInfo loginInfo) {
                view.onLoginSuccess(loginInfo);
            }

            @Override
            public void onError(VPanelThrowable throwable) {
                view.onLoginError(throwable);
            }
        });
    }

    @Override
    public void checkPhoneNumber(String phoneNumber) {
        phoneNumExistInteractor = new SettingsIsPhoneNumExistInterractorImpl(new IOExecutor(), new UIExecutor(), new PhoneNumIsExistRepositoryImpl());
        PhoneNumIsExistParameter parameter = new PhoneNumIsExistParameter();
        // Unlike login and sendSmsCode, this passes the number as a string without parsing it, so
        // it does not throw here on non-numeric input.
        parameter.setPhoneNumber(phoneNumber);
        phoneNumExistInteractor.execute(parameter, new VPanelObserver<PhoneNumIsExistInfo>() {
            @Override
            public void onNext(PhoneNumIsExistInfo phoneNumIsExistInfo) {
                // The checked number is passed back with the result, so the view can match the
                // answer to the number it asked about.
                view.onPhoneNumChecked(phoneNumIsExistInfo, phoneNumber);
            }

            @Override
            public void onError(VPanelThrowable throwable) {
                view.onPhoneCheckError(throwable);
            }
        });
    }

    @Override
    public void sendSmsCode(String phoneNNum) {
        getSmsCodeInteractor = new SettingsGetSmsCodeInteractorImpl(new IOExecutor(), new UIExecutor(), new GetSmsCodeRepositoryImpl());
        GetSmsCodeParameter parameter = new GetSmsCodeParameter();
        // This uses the same parsing as login, so "0123" becomes 123 and non-digit input throws
        // NumberFormatException before the request is made.
        parameter.setPhoneNumber(Long.parseLong(phoneNNum));
        parameter.setType(1);
        getSmsCodeInteractor.execute(parameter, new VPanelObserver<CheckVerifCodeInfo>() {
            @Override
            public void onNext(CheckVerifCodeInfo checkVerifCodeInfo) {
                view.onSmsCodeSent();
            }

            @Override
            public void onError(VPanelThrowable throwable) {
                view.onSmsCodeError(throwable);
            }
        });
    }

    @Override
    public void requestPermissions() {
        permissionsInteractor = new GetPermissionsInteractorImpl(new IOExecutor(), new UIExecutor(), new GetPermissionsRepositoryImpl());
        // The permissions request takes no parameter object, so null is passed to execute.
        permissionsInteractor.execute(null, new VPanelObserver<List<Permission>>() {
            @Override
            public void onNext(List<Permission> permissions) {
                List<Permission> listTemp = new ArrayList<>();
                // A null or empty response skips the loop and leaves listTemp empty, so the
                // session gets an empty list rather than null.
                if (permissions != null && permissions.size() > 0) {
                    for (Permission permission : permissions) {
                        LogUtil.printDebug("TAG", "onSucceed: " + permission);
                        LogUtil.debug("pj--登陆信息后的权限--loginInfo==" + permission);
                        // Only permissions named "8003" are kept. For example, names ["8001",
                        // "8003"] give a one-item list. Null entries are skipped, but an entry
                        // whose name is null makes equals fail with NullPointerException.
                        if (permission != null && permission.getName().equals("8003")) {
                            listTemp.add(permission);
                        }
                    }
                }
                // On success the session always gets a list, even an empty one. On error it gets
                // null, so readers of the session can tell a failed load from no matching
                // permission.
                VPanelLoginSession.setPermissions(listTemp);
                view.onPermissionsLoaded();
            }

            @Override
            public void onError(VPanelThrowable throwable) {
                // The error path clears the session to null and calls onPermissionsError, whereas
                // the email register presenter reports both outcomes through onPermissionsLoaded.
                VPanelLoginSession.setPermissions(null);
                view.onPermissionsError(throwable);
            }
        });
    }

    @Override
    public void attachView(SettingsForgetPwdDialog view) {
        // All callbacks call the view without a null check, so this must run before any request
        // method.
        this.view = view;
    }
}
