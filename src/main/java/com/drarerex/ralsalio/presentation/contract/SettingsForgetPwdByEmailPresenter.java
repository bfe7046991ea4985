/*
 * Runs an email-based password reset in three steps. checkEmail confirms the address is known, and
 * sendEmailCode mails a code. verifyCode checks that code and, only on success, keeps the email
 * and code in fields; resetPassword then sends them with the new password. resetPassword relies on
 * that order: before a successful verifyCode, both fields are still null and are passed as such.
 * Each request builds a new interactor from IO and UI executors and a repository and reports to
 * the attached dialog. cancelRequests disposes the latest interactor of each kind.
 */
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
import com.drarerex.ralsalio.network.interactor.EmailCheckVerifCodeInteracterImpl;
import com.drarerex.ralsalio.network.interactor.SettingsResetPwdInterracterImpl;
import com.drarerex.ralsalio.network.parameters.EmailGetVerifyCodeParameter;
import com.drarerex.ralsalio.network.parameters.EmailIsExistParameter;
import com.drarerex.ralsalio.network.parameters.EmailCheckVerifCodeParameter;
import com.drarerex.ralsalio.network.parameters.ResetPwdParameter;
import com.drarerex.ralsalio.network.repository.EmailGetVerifyCodeRepositoryImpl;
import com.drarerex.ralsalio.network.repository.EmailIsExistRepositoryImpl;
import com.drarerex.ralsalio.network.repository.GetPermissionsRepositoryImpl;
import com.drarerex.ralsalio.network.repository.EmailCheckVerifCodeRepositoryImpl;
import com.drarerex.ralsalio.network.repository.ResetPwdRepositoryImpl;
import com.drarerex.ralsalio.view.SettingsForgetPwdByEmailDialog;
import com.drarerex.ralsalio_phone.utils.LogUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The attached dialog doubles as the context for toasts and string lookups, so attachView must
 * precede checkEmail and sendEmailCode as well as any request.
 */
public class SettingsForgetPwdByEmailPresenter implements SettingsForgetPwdByEmailContract.Presenter {

    private SettingsForgetPwdByEmailDialog view;
    private EmailIsExistInteracterImpl emailExistInteractor;
    private EmailGetVerifyCodeInteracterImpl emailVerifyCodeInteractor;
    private EmailCheckVerifCodeInteracterImpl checkCodeInteractor;
    /**
     * Written only by a successful verifyCode and read only by resetPassword; a failed check
     * leaves any earlier values in place.
     */
    private String email;
    private String code;
    private SettingsResetPwdInterracterImpl resetPwdInteractor;
    private GetPermissionsInteractorImpl permissionsInteractor;

    @Override
    public void attachView(SettingsForgetPwdByEmailDialog view) {
        this.view = view;
    }

    @Override
    public void checkEmail(String email) {
        // TextUtils.isEmpty is true for null and "", which show a toast and return without a
        // request. A string of spaces is not empty and is sent as is.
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
        if (TextUtils.isEmpty(email)) {
            // Same empty guard as checkEmail, so a blank field never triggers a mail request.
            ToastUtil.show(view, view.getString(R.string.string_email_null));
            return;
        }
        emailVerifyCodeInteractor = new EmailGetVerifyCodeInteracterImpl(new IOExecutor(), new UIExecutor(), new EmailGetVerifyCodeRepositoryImpl());
        EmailGetVerifyCodeParameter params = new EmailGetVerifyCodeParameter();
        params.setType(1);
        params.setEmail(email);
        // The returned string is ignored; the view is told only that sending succeeded.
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

    /**
     * Step three: sets the new password for the email and code checked in verifyCode. The
     * arguments are the new password and the login token.
     */
    @Override
    public void resetPassword(String newPassword, String token) {
        resetPwdInteractor = new SettingsResetPwdInterracterImpl(new IOExecutor(), new UIExecutor(), new ResetPwdRepositoryImpl());
        ResetPwdParameter params = new ResetPwdParameter();
        params.setAccount(email);
        params.setPassword(newPassword);
        // The code sent here is the one that passed verifyCode, not anything the dialog holds.
        params.setCode(code);
        params.setDeviceType("7");
        resetPwdInteractor.execute(params, new VPanelObserver<LoginInfo>() {
            @Override
            public void onError(VPanelThrowable e) {
                // A failed reset reaches the view through onVerifyCodeError, so that one callback
                // covers reset failures.
                view.onVerifyCodeError(e);
            }

            @Override
            public void onNext(LoginInfo result) {
                view.onResetSuccess(result);
            }
        });
    }

    @Override
    public void cancelRequests() {
        // Null checks cover request kinds not yet run. Only the most recent interactor of each
        // kind is held, so only those are disposed.
        if (resetPwdInteractor != null) {
            resetPwdInteractor.dispose();
        }
        if (checkCodeInteractor != null) {
            checkCodeInteractor.dispose();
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
        // No input is needed for the permission request, hence the null parameter.
        permissionsInteractor.execute(null, new VPanelObserver<List<Permission>>() {
            @Override
            public void onError(VPanelThrowable e) {
                // Unlike the phone sign-up presenter, a failure here goes to a separate error
                // callback and does not count as loaded.
                view.onPermissionsError(e);
            }

            @Override
            public void onNext(List<Permission> result) {
                List<Permission> whilteList = new ArrayList<>();
                if (result != null && result.size() > 0) {
                    for (Permission permission : result) {
                        LogUtil.printDebug("TAG", "onSucceed: " + permission);
                        if (permission != null && permission.getName().equals("8003")) {
                            whilteList.add(permission);
                        }
                    }
                }
                // onPermissionsLoaded carries no data, and nothing is written to the login session
                // here.
                view.onPermissionsLoaded();
            }
        });

    }

    /**
     * Step two: checks the email code; the code and the email are kept for the reset on step
     * three, which then shows.
     */
    @Override
    public void verifyCode(String emailCode, String emailAddress) {
        checkCodeInteractor = new EmailCheckVerifCodeInteracterImpl(new IOExecutor(), new UIExecutor(),
                new EmailCheckVerifCodeRepositoryImpl());
        EmailCheckVerifCodeParameter params = new EmailCheckVerifCodeParameter();
        params.setEmail(emailAddress);
        params.setVerificationCode(emailCode);
        checkCodeInteractor.execute(params, new VPanelObserver<String>() {
            @Override
            public void onError(VPanelThrowable e) {
                // A rejected code is reported through onLoginError.
                view.onLoginError(e);
            }

            @Override
            public void onNext(String result) {
                // The address and code are stored before the view is notified, so a reset started
                // from the callback already sees them.
                email = emailAddress;
                code = emailCode;
                // Success is signalled through onPermissionsLoaded, the callback the dialog uses
                // to move to the reset step.
                view.onPermissionsLoaded();
            }
        });
    }
}
