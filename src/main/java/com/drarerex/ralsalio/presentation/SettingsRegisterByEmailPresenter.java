/*
 * Drives an email registration dialog. It checks whether an email or user id is taken, sends and
 * verifies an email code, registers the account, logs in with credentials, loads permissions into
 * the shared login session, and opens links in a browser. Each network call builds an interactor
 * from an IO executor, a UI executor and a repository, fills a parameter object, executes it, and
 * forwards the result or error to a matching dialog method. Empty email or code input is rejected
 * locally with a toast instead of a request. setView must be called first, because the input
 * checks, callbacks and loadUrl all use the dialog.
 */
package com.drarerex.ralsalio.presentation;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.base.VPanelObserver;
import com.drarerex.ralsalio.network.bean.LoginInfo;
import com.drarerex.ralsalio.network.bean.Permission;
import com.drarerex.ralsalio.network.bean.UserIdIsExistInfo;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.network.executors.IOExecutor;
import com.drarerex.ralsalio.network.executors.UIExecutor;
import com.drarerex.ralsalio.network.interactor.EmailCheckVerifCodeInteracterImpl;
import com.drarerex.ralsalio.network.interactor.EmailGetVerifyCodeInteracterImpl;
import com.drarerex.ralsalio.network.interactor.EmailIsExistInteracterImpl;
import com.drarerex.ralsalio.network.interactor.GetPermissionsInteractorImpl;
import com.drarerex.ralsalio.network.interactor.LoginInteractorImpl;
import com.drarerex.ralsalio.network.interactor.SettingsRegisterInteracterImpl;
import com.drarerex.ralsalio.network.interactor.UserIdIsExistInteracterImpl;
import com.drarerex.ralsalio.network.parameters.EmailCheckVerifCodeParameter;
import com.drarerex.ralsalio.network.parameters.EmailGetVerifyCodeParameter;
import com.drarerex.ralsalio.network.parameters.EmailIsExistParameter;
import com.drarerex.ralsalio.network.parameters.LoginParameter;
import com.drarerex.ralsalio.network.parameters.RegisterParameter;
import com.drarerex.ralsalio.network.parameters.UserIdIsExistParameter;
import com.drarerex.ralsalio.network.repository.EmailCheckVerifCodeRepositoryImpl;
import com.drarerex.ralsalio.network.repository.EmailGetVerifyCodeRepositoryImpl;
import com.drarerex.ralsalio.network.repository.EmailIsExistRepositoryImpl;
import com.drarerex.ralsalio.network.repository.GetPermissionsRepositoryImpl;
import com.drarerex.ralsalio.network.repository.LoginRepositoryImpl;
import com.drarerex.ralsalio.network.repository.RegisterRepositoryImpl;
import com.drarerex.ralsalio.network.repository.UserIdIsExistRepositoryImpl;
import com.drarerex.ralsalio.presentation.contract.SettingsRegisterByMailContract;
import com.drarerex.ralsalio.view.SettingsRegisterByEmailDialog;
import com.drarerex.ralsalio_phone.utils.LogUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The dialog serves both as the callback target and as the Android context for toasts, string
 * resources and startActivity.
 */
public class SettingsRegisterByEmailPresenter implements SettingsRegisterByMailContract.Presenter {
    private EmailIsExistInteracterImpl emailExistInteractor;
    private EmailCheckVerifCodeInteracterImpl emailCheckVerifCodeInteractor;
    private EmailGetVerifyCodeInteracterImpl emailGetVerifyCodeInteracter;
    private SettingsRegisterInteracterImpl registerInteractor;
    private GetPermissionsInteractorImpl permissionsInteractor;
    private SettingsRegisterByEmailDialog view;
    private UserIdIsExistInteracterImpl userIdExistInteractor;
    private LoginInteractorImpl loginInteractor;

    /**
     * Disposes each of the seven interactor fields that has been created. Null fields are skipped,
     * because each is assigned only when its request first runs, and a repeated request replaces
     * its field.
     */
    @Override
    public void cancelRequests() {
        if (emailExistInteractor != null) {
            emailExistInteractor.dispose();
        }
        if (userIdExistInteractor != null) {
            userIdExistInteractor.dispose();
        }
        if (permissionsInteractor != null) {
            permissionsInteractor.dispose();
        }
        if (registerInteractor != null) {
            registerInteractor.dispose();
        }
        if (loginInteractor != null) {
            loginInteractor.dispose();
        }
        if (emailCheckVerifCodeInteractor != null) {
            emailCheckVerifCodeInteractor.dispose();
        }
        if (emailGetVerifyCodeInteracter != null) {
            emailGetVerifyCodeInteracter.dispose();
        }
    }

    @Override
    public void login(String userNameOrEmailAddress, String password) {
        loginInteractor = new LoginInteractorImpl(new IOExecutor(), new UIExecutor(), new LoginRepositoryImpl());
        LoginParameter parameter = new LoginParameter();
        // The identifier is sent unchanged as the user id, whether it is a user name or an email
        // address, together with fixed device type "7".
        parameter.setUserId(userNameOrEmailAddress);
        parameter.setPassword(password);
        parameter.setDeviceType("7");
        loginInteractor.execute(parameter, new VPanelObserver<LoginInfo>() {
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
    public void checkEmail(String email) {
        // TextUtils.isEmpty is true for both null and "", so either input shows the empty-email
        // toast and returns before any interactor is created or the field is changed.
        if (TextUtils.isEmpty(email)) {
            ToastUtil.showToast(view, view.getString(R.string.string_email_null));
            return;
        }
        emailExistInteractor = new EmailIsExistInteracterImpl(new IOExecutor(), new UIExecutor(), new EmailIsExistRepositoryImpl());
        EmailIsExistParameter parameter = new EmailIsExistParameter();
        parameter.setEmail(email);
        emailExistInteractor.execute(parameter, new VPanelObserver<UserIdIsExistInfo>() {
            @Override
            public void onNext(UserIdIsExistInfo userIdIsExistInfo) {
                // The checked email is passed back with the result, so the view can match the
                // answer to its input.
                view.onEmailChecked(userIdIsExistInfo, email);
            }

            @Override
            public void onError(VPanelThrowable throwable) {
                view.onEmailCheckError(throwable);
            }
        });
    }

    @Override
    public void loadUrl(String url) {
        // Uri.parse does not validate the string. If no activity can handle the VIEW intent,
        // startActivity throws ActivityNotFoundException.
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        view.startActivity(it);
    }

    @Override
    public void sendEmailCode(String email) {
        // This uses the same empty check as checkEmail: null or "" shows the toast and no code
        // request is made.
        if (TextUtils.isEmpty(email)) {
            ToastUtil.showToast(view, view.getString(R.string.string_email_null));
            return;
        }
        // Held in a field, so cancelRequests can dispose this request.
        emailGetVerifyCodeInteracter = new EmailGetVerifyCodeInteracterImpl(new IOExecutor(), new UIExecutor(), new EmailGetVerifyCodeRepositoryImpl());
        EmailGetVerifyCodeParameter parameter = new EmailGetVerifyCodeParameter();
        // Type 0 is a fixed value sent with every email code request from this presenter.
        parameter.setType(0);
        parameter.setEmail(email);
        emailGetVerifyCodeInteracter.execute(parameter, new VPanelObserver<String>() {
            @Override
            public void onNext(String s) {
                // The returned string is ignored, so any successful response counts as the code
                // being sent.
                view.onEmailCodeSent();
            }

            @Override
            public void onError(VPanelThrowable throwable) {
                view.onEmailCodeError(throwable);
            }
        });
    }

    @Override
    public void requestPermissions() {
        permissionsInteractor = new GetPermissionsInteractorImpl(new IOExecutor(), new UIExecutor(), new GetPermissionsRepositoryImpl());
        permissionsInteractor.execute(null, new VPanelObserver<List<Permission>>() {
            @Override
            public void onNext(List<Permission> permissions) {
                // A null or empty response leaves listTemp empty. Otherwise only entries named
                // "8003" are kept, so names ["8001", "8003"] give a one-item list. An entry with a
                // null name would make equals throw.
                List<Permission> listTemp = new ArrayList<>();
                if (permissions != null && permissions.size() > 0) {
                    for (Permission permission : permissions) {
                        LogUtil.printDebug("TAG", "onSucceed: " + permission);
                        if (permission != null && permission.getName().equals("8003")) {
                            listTemp.add(permission);
                        }
                    }
                }
                VPanelLoginSession.setPermissions(listTemp);
                view.onPermissionsLoaded();
            }

            @Override
            public void onError(VPanelThrowable throwable) {
                // Errors also call onPermissionsLoaded, after the session is set to null. The view
                // therefore continues the same way on failure and must read the session to tell
                // null from an empty list.
                VPanelLoginSession.setPermissions(null);
                view.onPermissionsLoaded();
            }
        });
    }

    @Override
    public void register(String userName, String displayName, String password, String email, String verifCode) {
        registerInteractor = new SettingsRegisterInteracterImpl(new IOExecutor(), new UIExecutor(), new RegisterRepositoryImpl());
        RegisterParameter parameter = new RegisterParameter();
        parameter.setUserName(userName);
        parameter.setDisplayName(displayName);
        parameter.setPassword(password);
        parameter.setVerificationCode(verifCode);
        parameter.setEmail(email);
        // Type 1 and device type "7" are fixed values sent with every registration.
        parameter.setType(1);
        parameter.setDeviceType("7");
        // On success the view logs in with the email and the new password.
        registerInteractor.execute(parameter, new VPanelObserver<LoginInfo>() {
            @Override
            public void onNext(LoginInfo loginInfo) {
                // The returned LoginInfo is ignored. The email and password the caller passed in
                // are handed back instead.
                view.onRegisterSuccess(email, password);
            }

            @Override
            public void onError(VPanelThrowable throwable) {
                view.onRegisterError(throwable);
            }
        });
    }

    /**
     * This setter is not an interface override, unlike attachView in the forgot-password
     * presenter. It must run before any other method, because none of them checks the view for
     * null.
     */
    public void setView(SettingsRegisterByEmailDialog view) {
        this.view = view;
    }

    @Override
    public void checkUserIdExist(String userId, String userName, String password) {
        userIdExistInteractor = new UserIdIsExistInteracterImpl(new IOExecutor(), new UIExecutor(), new UserIdIsExistRepositoryImpl());
        UserIdIsExistParameter parameter = new UserIdIsExistParameter();
        // Only the user id is sent. userName and password are carried through to onUserIdChecked,
        // so the view has them when it handles the result.
        parameter.setUserId(userId);
        userIdExistInteractor.execute(parameter, new VPanelObserver<UserIdIsExistInfo>() {
            @Override
            public void onNext(com.drarerex.ralsalio.network.bean.UserIdIsExistInfo o) {
                view.onUserIdChecked(o, userId, userName, password);
            }

            @Override
            public void onError(VPanelThrowable throwable) {
                view.onUserIdCheckFailed(throwable);
            }
        });
    }

    @Override
    public void checkVerifyCode(String email, String verifyCode) {
        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(verifyCode)) {
            emailCheckVerifCodeInteractor = new EmailCheckVerifCodeInteracterImpl(new IOExecutor(), new UIExecutor(), new EmailCheckVerifCodeRepositoryImpl());
            EmailCheckVerifCodeParameter parameter = new EmailCheckVerifCodeParameter();
            parameter.setEmail(email);
            parameter.setVerificationCode(verifyCode);
            emailCheckVerifCodeInteractor.execute(parameter, new VPanelObserver<String>() {
                @Override
                public void onNext(String s) {
                    // The response string is ignored. The code the caller supplied is passed on,
                    // so the view can reuse it in register.
                    view.onVerifyCodeSuccess(verifyCode);
                }

                @Override
                public void onError(VPanelThrowable throwable) {
                    view.onVerifyCodeError(throwable);
                }
            });
        } else {
            ToastUtil.showToast(view, view.getString(R.string.string_email_code_null));
        }
    }
}
