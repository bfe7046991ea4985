/*
 * Drives the phone-number sign-up dialog: it checks whether a number or user id already exists,
 * sends and checks an SMS code, registers, logs in, loads the permissions kept in the login
 * session, and opens the policy page. Each request method builds a fresh interactor from an IO
 * executor, a UI executor and a repository, fills a parameter object, and runs it with an
 * observer. The observer's onNext or onError forwards the outcome to the attached dialog. Only two
 * pieces of state are shared: the attached view, and one field per request kind holding the latest
 * interactor so that cancelRequests can dispose it.
 */
package com.drarerex.ralsalio.presentation;

import com.drarerex.ralsalio.dialog.PrivacyPolicyDialog;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.base.VPanelObserver;
import com.drarerex.ralsalio.network.bean.CheckVerifCodeInfo;
import com.drarerex.ralsalio.network.bean.LoginInfo;
import com.drarerex.ralsalio.network.bean.Permission;
import com.drarerex.ralsalio.network.bean.PhoneNumIsExistInfo;
import com.drarerex.ralsalio.network.bean.UserIdIsExistInfo;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.network.executors.IOExecutor;
import com.drarerex.ralsalio.network.executors.UIExecutor;
import com.drarerex.ralsalio.network.interactor.GetPermissionsInteractorImpl;
import com.drarerex.ralsalio.network.interactor.LoginInteractorImpl;
import com.drarerex.ralsalio.network.interactor.SettingsCheckVerifCodeInteractorImpl;
import com.drarerex.ralsalio.network.interactor.SettingsGetSmsCodeInteractorImpl;
import com.drarerex.ralsalio.network.interactor.SettingsIsPhoneNumExistInterractorImpl;
import com.drarerex.ralsalio.network.interactor.SettingsRegisterInteracterImpl;
import com.drarerex.ralsalio.network.interactor.UserIdIsExistInteracterImpl;
import com.drarerex.ralsalio.network.parameters.CheckVerifCodeParameter;
import com.drarerex.ralsalio.network.parameters.GetSmsCodeParameter;
import com.drarerex.ralsalio.network.parameters.LoginParameter;
import com.drarerex.ralsalio.network.parameters.PhoneNumIsExistParameter;
import com.drarerex.ralsalio.network.parameters.RegisterParameter;
import com.drarerex.ralsalio.network.parameters.UserIdIsExistParameter;
import com.drarerex.ralsalio.network.repository.CheckVerifCodeRepositoryImpl;
import com.drarerex.ralsalio.network.repository.GetPermissionsRepositoryImpl;
import com.drarerex.ralsalio.network.repository.GetSmsCodeRepositoryImpl;
import com.drarerex.ralsalio.network.repository.LoginRepositoryImpl;
import com.drarerex.ralsalio.network.repository.PhoneNumIsExistRepositoryImpl;
import com.drarerex.ralsalio.network.repository.RegisterRepositoryImpl;
import com.drarerex.ralsalio.network.repository.UserIdIsExistRepositoryImpl;
import com.drarerex.ralsalio.presentation.contract.SettingsRegisterContract;
import com.drarerex.ralsalio.view.SettingsRegisterDialog;
import com.drarerex.ralsalio_phone.utils.LogUtil;
import com.drarerex.ralsalio_phone.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The presenter owns no flow state of its own: the values needed by later steps, such as the
 * number, code and password, are handed back to the view in callbacks, and the view passes them
 * into the next call.
 */
public class SettingsRegisterPresenter implements SettingsRegisterContract.Presenter {

    private SettingsRegisterDialog view;
    /**
     * Each interactor field stays null until its request method first runs, and every later call
     * overwrites it. cancelRequests therefore disposes only the interactor from the latest call of
     * each kind.
     */
    private SettingsIsPhoneNumExistInterractorImpl phoneNumExistInteractor;
    private SettingsCheckVerifCodeInteractorImpl checkVerifCodeInteractor;
    private SettingsGetSmsCodeInteractorImpl getSmsCodeInteractor;
    private SettingsRegisterInteracterImpl registerInteractor;
    private UserIdIsExistInteracterImpl userIdExistInteractor;
    private LoginInteractorImpl loginInteractor;
    private GetPermissionsInteractorImpl permissionsInteractor;

    @Override
    public void attachView(SettingsRegisterDialog view) {
        // Must be called before any request. The callbacks and loadUrl dereference view with no
        // null check, so a request made without a view would throw once it completes.
        this.view = view;
    }

    @Override
    public void checkPhoneNumber(String phoneNumber) {
        phoneNumExistInteractor = new SettingsIsPhoneNumExistInterractorImpl(new IOExecutor(), new UIExecutor(), new PhoneNumIsExistRepositoryImpl());
        PhoneNumIsExistParameter params = new PhoneNumIsExistParameter();
        params.setPhoneNumber(phoneNumber);
        phoneNumExistInteractor.execute(params, new VPanelObserver<PhoneNumIsExistInfo>() {
            @Override
            public void onError(VPanelThrowable e) {
                view.onPhoneNumCheckFailed(e);
            }

            @Override
            public void onNext(PhoneNumIsExistInfo result) {
                // The result itself says nothing about which number it covers, so the number the
                // caller asked about is echoed back beside it.
                view.onPhoneNumChecked(result, phoneNumber);
            }
        });
    }

    @Override
    public void sendSmsCode(String phoneNumber) {
        getSmsCodeInteractor = new SettingsGetSmsCodeInteractorImpl(new IOExecutor(), new UIExecutor(), new GetSmsCodeRepositoryImpl());
        GetSmsCodeParameter params = new GetSmsCodeParameter();
        // Long.parseLong throws NumberFormatException for null, empty or non-digit input and for
        // values above Long.MAX_VALUE. That happens before execute, so no request is sent. Leading
        // zeros are dropped: "0123" becomes 123.
        params.setPhoneNumber(Long.parseLong(phoneNumber));
        params.setType(0);
        getSmsCodeInteractor.execute(params, new VPanelObserver<CheckVerifCodeInfo>() {
            @Override
            public void onError(VPanelThrowable e) {
                view.onSmsCodeError(e);
            }

            @Override
            public void onNext(CheckVerifCodeInfo result) {
                // The returned info is ignored; the view learns only that the code was sent.
                view.onSmsCodeSent();
            }
        });
    }

    @Override
    public void checkVerifyCode(String phoneNumber, String verifyCode) {
        checkVerifCodeInteractor = new SettingsCheckVerifCodeInteractorImpl(new IOExecutor(), new UIExecutor(), new CheckVerifCodeRepositoryImpl());
        CheckVerifCodeParameter params = new CheckVerifCodeParameter();
        params.setPhoneNumber(Long.parseLong(phoneNumber));
        params.setVerificationCode(verifyCode);
        checkVerifCodeInteractor.execute(params, new VPanelObserver<CheckVerifCodeInfo>() {
            @Override
            public void onError(VPanelThrowable e) {
                view.onVerifyCodeError(e);
            }

            @Override
            public void onNext(CheckVerifCodeInfo result) {
                // The view gets back the code it submitted, not anything from the server result,
                // so it can pass the same string to register.
                view.onVerifyCodeSuccess(verifyCode);
            }
        });
    }

    @Override
    public void register(String userName, String displayName, String pwd, String phoneNumber, String verifyCode) {
        registerInteractor = new SettingsRegisterInteracterImpl(new IOExecutor(), new UIExecutor(), new RegisterRepositoryImpl());
        RegisterParameter params = new RegisterParameter();
        params.setUserName(userName);
        params.setDisplayName(displayName);
        params.setPassword(pwd);
        params.setVerificationCode(verifyCode);
        // The number is parsed only after the other fields are set, but a bad number still throws
        // out of register before execute runs, so nothing is sent.
        params.setPhoneNumber(Long.parseLong(phoneNumber));
        params.setType(0);
        params.setDeviceType("7");
        // On success the view logs in with the phone number and the new password.
        registerInteractor.execute(params, new VPanelObserver<LoginInfo>() {
            @Override
            public void onNext(LoginInfo loginInfo) {
                view.onRegisterSuccess(phoneNumber, pwd);
            }

            @Override
            public void onError(VPanelThrowable e) {
                view.onRegisterError(e);
            }
        });
    }

    @Override
    public void cancelRequests() {
        // The null checks cover request kinds that never ran in this presenter's life. The order
        // of disposal carries no dependency between them.
        if (permissionsInteractor != null) {
            permissionsInteractor.dispose();
        }
        if (checkVerifCodeInteractor != null) {
            checkVerifCodeInteractor.dispose();
        }
        if (loginInteractor != null) {
            loginInteractor.dispose();
        }
        if (getSmsCodeInteractor != null) {
            getSmsCodeInteractor.dispose();
        }
        if (phoneNumExistInteractor != null) {
            phoneNumExistInteractor.dispose();
        }
        if (userIdExistInteractor != null) {
            userIdExistInteractor.dispose();
        }
        if (registerInteractor != null) {
            registerInteractor.dispose();
        }
    }

    @Override
    public void requestPermissions() {
        LogUtil.printInfo("dev", "request permission");
        permissionsInteractor = new GetPermissionsInteractorImpl(
                new IOExecutor(),
                new UIExecutor(),
                new GetPermissionsRepositoryImpl()
        );
        // The permission request takes no input, so the parameter is null.
        permissionsInteractor.execute(null, new VPanelObserver<List<Permission>>() {
            @Override
            public void onError(VPanelThrowable e) {
                LogUtil.printInfo("dev", "request permission fail:");
                // On failure the session's permissions are set to null, not to an empty list, and
                // the view is still told loading finished, so the dialog moves on either way.
                // Readers of the session must therefore tell null (request failed) apart from
                // empty (nothing matched).
                VPanelLoginSession.setPermissions(null);
                view.onPermissionsLoaded();
            }

            @Override
            public void onNext(List<Permission> result) {
                LogUtil.printInfo("dev", "request permission success:");
                // A new list is built on every success. A null or empty result leaves it empty.
                // For example, three returned permissions of which one has the matched name give a
                // list of one.
                List<Permission> whilteList = new ArrayList<>();
                if (result != null && result.size() > 0) {
                    for (Permission permission : result) {
                        LogUtil.printInfo("dev", "permission: " + permission);
                        // Null entries are skipped; only permissions whose name equals the fixed
                        // code are kept.
                        if (permission != null && permission.getName().equals("8003")) {
                            whilteList.add(permission);
                        }
                    }
                }
                VPanelLoginSession.setPermissions(whilteList);
                view.onPermissionsLoaded();
            }
        });
    }

    @Override
    public void login(String userName, String pwd) {
        LogUtil.printInfo("dev", "start login: ");
        loginInteractor = new LoginInteractorImpl(
                new IOExecutor(),
                new UIExecutor(),
                new LoginRepositoryImpl()
        );
        LoginParameter params = new LoginParameter();
        // The entered user name is sent as the user id.
        params.setUserId(userName);
        params.setPassword(pwd);
        params.setDeviceType("7");
        loginInteractor.execute(params, new VPanelObserver<LoginInfo>() {
            @Override
            public void onError(VPanelThrowable e) {
                LogUtil.printInfo("dev", "login fail: ");
                view.onLoginError(e);
            }

            @Override
            public void onNext(LoginInfo result) {
                LogUtil.printInfo("dev", "login success: " + result.toString());
                view.onLoginSuccess(result);
            }
        });
    }

    @Override
    public void checkUserIdExist(String userName, String pwd, String email) {
        // Only the user name goes to the server. The password and email ride along unchanged to
        // onUserIdChecked, so the view can go on to the next step without keeping them itself.
        userIdExistInteractor = new UserIdIsExistInteracterImpl(new IOExecutor(), new UIExecutor(), new UserIdIsExistRepositoryImpl());
        UserIdIsExistParameter params = new UserIdIsExistParameter();
        params.setUserId(userName);
        userIdExistInteractor.execute(params, new VPanelObserver<UserIdIsExistInfo>() {
            @Override
            public void onError(VPanelThrowable e) {
                view.onUserIdCheckFailed(e);
            }

            @Override
            public void onNext(UserIdIsExistInfo result) {
                view.onUserIdChecked(result, userName, pwd, email);
            }
        });
    }

    @Override
    public void loadUrl(String url) {
        // The device language picks one of two fixed pages: the Chinese page when SystemUtil
        // reports Chinese, otherwise the English one.
        boolean zh = SystemUtil.isChinese(view.getApplicationContext());
        String path;
        if (zh) {
            path = "https://app.example/pages/product/law.html";
        } else {
            path = "https://app.example/pages/product/law_en.html";
        }
        // The view serves as the host passed to PrivacyPolicyDialog.start.
        PrivacyPolicyDialog.start(view, path);
    }
}
