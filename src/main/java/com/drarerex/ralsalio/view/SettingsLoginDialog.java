/*
 * Shows an account and password login screen that can also sign in by fingerprint or through
 * Wechat, and then sends the user on according to how it was launched. onCreate reads the launch
 * bundle, which holds a meeting id and password, the settings flag and the login state. onStart
 * may open a fingerprint prompt that replays stored credentials through login(). The login button
 * checks both fields and calls login(), which runs LoginInteractorImpl; on success saveLoginInfo
 * stores the remembered account and then joins a meeting, returns to settings, or opens the
 * joining-meeting screen. EventBus handlers close the screen, fill in the account field or finish
 * a Wechat sign-in.
 */
package com.drarerex.ralsalio.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.MainThread;

import com.jakewharton.rxbinding2.view.RxView;
import com.drarerex.ralsalio.eventbus.CloseJoinMeetingEvent;
import com.drarerex.ralsalio.eventbus.CloseLoginEvent;
import com.drarerex.ralsalio.eventbus.JoinMeetingFromWebEvent;
import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.fingerPrint.dialog.TouchIdDialog;
import com.drarerex.ralsalio.fingerPrint.util.EncryUtils;
import com.drarerex.ralsalio.fingerPrint.util.FingerPrintUtil;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.meetingV2.JoiningMeetingActivityV2;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.base.VPanelObserver;
import com.drarerex.ralsalio.network.bean.LoginInfo;
import com.drarerex.ralsalio.network.exception.ErrorCode;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.network.executors.IOExecutor;
import com.drarerex.ralsalio.network.executors.UIExecutor;
import com.drarerex.ralsalio.network.interactor.GetPermissionsInteractorImpl;
import com.drarerex.ralsalio.network.interactor.LoginInteractorImpl;
import com.drarerex.ralsalio.network.parameters.LoginParameter;
import com.drarerex.ralsalio.network.repository.LoginRepositoryImpl;
import com.drarerex.ralsalio.network.util.SpUtil;
import com.drarerex.ralsalio.vborad_phone.wxapi.activity.BindTelActivity;
import com.drarerex.ralsalio.vborad_phone.wxapi.bean.WechatUserInfo;
import com.drarerex.ralsalio.vborad_phone.wxapi.event.WechatUiEvent;
import com.drarerex.ralsalio.vborad_phone.wxapi.util.WechatUtil;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.drarerex.ralsalio_phone.utils.LogUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

public class SettingsLoginDialog extends BaseSettingsDialog {

    /**
     * Keys inside the bundle stored under LOGIN_KEY_NAME in the launching intent; onCreate reads
     * nothing outside that bundle, and a non-empty meeting id changes what happens after login.
     */
    public static final String MEETING_ID_KEY = "MEETING_ID";
    public static final String MEETING_PWD_KEY = "MEETING_PWD";
    public static final String LOGIN_KEY_NAME = "LOGIN_KEY";
    public static final String IS_START_FROM_SETTING_KEY = "IS_START_FROM_SETTING";
    /**
     * Filled in onCreate and forwarded unchanged in the JoinMeetingFromWebEvent that saveLoginInfo
     * posts.
     */
    private String meetingId;
    private String meetingPwd;
    private GetPermissionsInteractorImpl permissionsInteractor;
    private EditText accountInput;
    private EditText passwordInput;
    private Button loginButton;
    private TextView forgetPwdText;
    private TextView registerText;
    /**
     * Replaced on every login() call; onDestroy disposes whichever instance is held at that point.
     */
    private LoginInteractorImpl loginInteractor;
    /**
     * Chooses between returning to settings and opening JoiningMeetingActivityV2 after a normal
     * login, and is passed on to the register and forgot-password screens.
     */
    private boolean isStartFromSetting;
    /**
     * Read from "login_state" in the launch bundle (startLoginFromSetting puts 0) and sent as the
     * Integer payload of the LOGIN_SUCCESS UIEvent.
     */
    private int loginState;
    private Animation shakeAnimation;
    private ImageView passwordVisibilityIcon;
    /**
     * False means the password is masked; it flips after each accepted eye-icon click.
     */
    private boolean passwordVisible;
    private ImageView checkBoxIcon;
    /**
     * Starts false each time the screen opens, because setupData fills in the account field but
     * does not set this flag; only the checkbox flips it, and saveLoginInfo writes it back.
     */
    private boolean rememberAccount;
    private View checkBoxLayout;
    private ImageView wechatLoginIcon;
    /**
     * Set just before LOGIN_SUCCESS is posted and cleared again in onUIEventHandler when that
     * event arrives.
     */
    private boolean loginSuccessPending = false;

    /**
     * Holds the open fingerprint prompt; the dismiss listener set in onStart nulls it, and onError
     * uses a non-null value to decide whether to clear stored fingerprint login.
     */
    private TouchIdDialog touchIdDialog;
    private boolean needJoinMeeting; // 登陆后，是否需要跳转入会

    /**
     * 保存登陆信息
     * @param loginInfo 登陆信息，包含token等
     */
    private void saveLoginInfo(LoginInfo loginInfo) {
        saveSession(loginInfo);

        // Stored on every login, so unticking the box on a later login also switches off the
        // prefill in setupData.
        SpUtil.putBoolean2(getApplicationContext(), "is_remember_account", rememberAccount);
        String accountStr = !TextUtils.isEmpty(loginInfo.getCellPhone()) ?
                loginInfo.getCellPhone() : (!TextUtils.isEmpty(loginInfo.getEmail()) ? loginInfo.getEmail() : "");
        // When not remembering, "" is written, which setupData's isEmpty check treats as no saved
        // account.
        SpUtil.putString2(getApplicationContext(), "ACCOUNT_STR", rememberAccount ? accountStr : "");



        // needJoinMeeting is true only when onCreate found a non-empty meeting id.
        if (needJoinMeeting) {
            // 从网页拉起，则跳转入会界面
            JoinMeetingFromWebEvent joinMeetingFromWebEvent = new JoinMeetingFromWebEvent();
            // The meeting id and password from the launch bundle are handed to subscribers of the
            // event; the password may be null.
            joinMeetingFromWebEvent.setMeetingId(meetingId);
            joinMeetingFromWebEvent.setMeetingPwd(meetingPwd);
            EventBus.getDefault().post(joinMeetingFromWebEvent);
            finish();
        } else {
            // 普通模式下，则跳转应用界面
            loginSuccessPending = true;
            // Posted before this screen finishes, in both non-join branches.
            EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.LOGIN_SUCCESS, Integer.valueOf(loginState)));
            if (isStartFromSetting) {
                // From settings, the fingerprint-login state is checked again through
                // SafeSettingDialog, and then this screen closes back to its caller.
                SafeSettingDialog.checkFingerprintLoginState(getBaseContext());
                LoadingUtil.dismissLoading();
                finish();

            } else {
                LoadingUtil.dismissLoading();
                // Otherwise the joining-meeting screen is started first and this one finishes
                // after it.
                jumpToJoiningMeeting();
                finish();
            }
        }
    }

    /**
     * No login bundle is attached, so meetingId stays null and isStartFromSetting stays false, and
     * a successful login opens JoiningMeetingActivityV2.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SettingsLoginDialog.class);
        context.startActivity(intent);
    }

    /**
     * Same as start but with a boolean isPushAnim extra; no login bundle is attached.
     */
    public static void startWithAnim(Context context, boolean isPushAnim) {
        Intent intent = new Intent(context, SettingsLoginDialog.class);
        intent.putExtra("isPushAnim", isPushAnim);
        context.startActivity(intent);
    }

    /**
     * Flags go inside a Bundle under LOGIN_KEY_NAME because onCreate reads only that bundle; the
     * true settings flag makes a successful login close back to the caller.
     */
    public static void startLoginFromSetting(Context context) {
        Bundle bundle = new Bundle();

        bundle.putBoolean(IS_START_FROM_SETTING_KEY, true);
        bundle.putInt("login_state", 0);
        Intent intent = new Intent(context, SettingsLoginDialog.class);
        intent.putExtra(LOGIN_KEY_NAME, bundle);
        context.startActivity(intent);
    }

    /**
     * Loaded once and cached, so both input fields share one Animation; CycleInterpolator(7)
     * repeats the shake motion seven times over the animation's duration.
     */
    private Animation getShakeAnimation() {
        if (shakeAnimation != null) return shakeAnimation;

        shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
        CycleInterpolator cycleInterpolator = new CycleInterpolator(7);
        shakeAnimation.setInterpolator(cycleInterpolator);
        return shakeAnimation;
    }

    @Override
    protected void findViews() {
        // All views are looked up inside the base class's content container, which holds the
        // layout from getLayoutId.
        accountInput = getContentContainer().findViewById(R.id.et_account);
        passwordInput = getContentContainer().findViewById(R.id.et_pwd);
        loginButton = getContentContainer().findViewById(R.id.btn_login);
        forgetPwdText = getContentContainer().findViewById(R.id.tv_forget);
        registerText = getContentContainer().findViewById(R.id.tv_register);
        passwordVisibilityIcon = getContentContainer().findViewById(R.id.ivNewPwdVisi);
        checkBoxIcon = getContentContainer().findViewById(R.id.ivCheckBox);
        checkBoxLayout = getContentContainer().findViewById(R.id.clickCheckBox);
        wechatLoginIcon = getContentContainer().findViewById(R.id.wechat_login);
    }

    @Override
    protected void setupData() {
        // 读取缓存的账号
        if (SpUtil.getBoolean2(getApplicationContext(), "is_remember_account", false)) {
            // The account is filled in only when the remember flag was stored as true and the
            // saved string is non-empty; the cursor goes to its end.
            String accountStr = SpUtil.getString2(getApplicationContext(), "ACCOUNT_STR", null);
            if (!TextUtils.isEmpty(accountStr)) {
                accountInput.setText(accountStr);
                accountInput.setSelection(accountStr.length());
            }
        }
    }


    /**
     * 设置点击事件监听器
     */
    @Override
    protected void setupListeners() {
        setNextVisible(false);
        // The header back button posts CloseJoinMeetingEvent and closes, the same as onBackPressed
        // below.
        setOnBackClickListener(new OnBackClickListener() {
            @Override
            public void onBackClick() {
                EventBus.getDefault().post(new CloseJoinMeetingEvent());
                finish();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed and the trimmed values are what get sent. The account is
                // checked first, so only one error toast and shake shows per tap.
                String account = accountInput.getText().toString().trim();

                if (TextUtils.isEmpty(account)) {
                    Toast.makeText(SettingsLoginDialog.this, getString(R.string.enter_the_account_phone_email_please), Toast.LENGTH_SHORT).show();
                    shakeAccountInput();
                    return;
                }

                String password = passwordInput.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(SettingsLoginDialog.this, getString(R.string.user_pwd_no_empty), Toast.LENGTH_SHORT).show();
                    shakePasswordInput();
                    return;
                }

                // This loading indicator is dismissed in onError or in the non-join branches of
                // saveLoginInfo.
                LoadingUtil.showLoading(SettingsLoginDialog.this);
                login(account, password);
            }
        });

        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // to 注册页
                Intent intent = new Intent(SettingsLoginDialog.this, SettingsRegisterDialog.class);
                // The register screen gets the settings flag and a login_state of 1 under
                // "REGISTER_KEY".
                Bundle bundle = new Bundle();
                bundle.putBoolean(IS_START_FROM_SETTING_KEY, isStartFromSetting);
                bundle.putInt("login_state", 1);
                intent.putExtra("REGISTER_KEY", bundle);
                startActivity(intent);
            }
        });

        forgetPwdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // to 忘记密码页
                Intent intent = new Intent(SettingsLoginDialog.this, SettingsForgetPwdDialog.class);
                // An empty bundle is attached, and the settings flag goes as a boolean extra named
                // "login_state", apart from that bundle.
                Bundle bundle = new Bundle();
                intent.putExtra("setting_forget_pwd_key", bundle);
                intent.putExtra("login_state", isStartFromSetting);
                startActivity(intent);
            }
        });

        //监听密码的可见与不可见
        RxView.clicks(passwordVisibilityIcon)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(@io.reactivex.annotations.NonNull Object o) throws Exception {
                        // Clicks are dropped while the icon is not visible; throttleFirst above
                        // keeps only the first click in each 500 ms window, so a quick double tap
                        // flips the state once.
                        return passwordVisibilityIcon.getVisibility() == View.VISIBLE;
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // The state is read before it flips: a visible password gets masked with
                        // the open-eye icon, and a masked one is revealed with the closed-eye
                        // icon. Example: starting at false, the first click reveals the text and
                        // sets the flag to true.
                        if (passwordVisible) {
                            passwordVisibilityIcon.setImageResource(R.drawable.register_icon_eyeopen);
                            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        } else {
                            passwordVisibilityIcon.setImageResource(R.drawable.register_icon_eyeclose);
                            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        }

                        //set cursor
                        String pwd = passwordInput.getText().toString().trim();
                        if (!TextUtils.isEmpty(pwd)) {
                            passwordInput.setSelection(pwd.length());
                        }
                        passwordVisible = !passwordVisible;
                    }
                });

        //监听记住账号的选择
        RxView.clicks(checkBoxLayout)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(@io.reactivex.annotations.NonNull Object o) throws Exception {
                        return checkBoxIcon.getVisibility() == View.VISIBLE;
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Shows the icon for the new state and then flips the flag that
                        // saveLoginInfo stores.
                        if (rememberAccount) {
                            checkBoxIcon.setImageResource(R.drawable.register_check_nor);
                        } else {
                            checkBoxIcon.setImageResource(R.drawable.register_check_sel);
                        }
                        rememberAccount = !rememberAccount;
                    }
                });

        //微信登录的点击事件
        RxView.clicks(wechatLoginIcon)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // The result is not handled here; handlerWechatLogin takes over when a
                        // WechatUiEvent of type 0 arrives.
                        WechatUtil.getInstance().sendAuthRequest(getApplicationContext());
                    }
                });
    }

    private void jumpToJoiningMeeting() {
        Intent intent = new Intent(this, JoiningMeetingActivityV2.class);
        startActivity(intent);
    }

    /**
     * 异常提示
     * @param vPanelThrowable 被处理的异常
     */
    @MainThread
    private void showLoginError(VPanelThrowable vPanelThrowable) {
        // The message text comes from the throwable, resolved with the application context.
        Toast.makeText(this, vPanelThrowable.getErrorMessage(getApplicationContext()), Toast.LENGTH_SHORT).show();
    }

    /**
     * 登陆成功
     * @param loginInfo 登陆信息，包括用户id、token等
     */
    @MainThread
    private void onLoginSuccess(LoginInfo loginInfo) {
        // Clears any nickname left by an earlier unbound Wechat sign-in before the session is
        // saved.
        SpUtil.putString2(this, "nick_name", "");
        LogUtil.debug("pj--\u767b\u9646\u4fe1\u606f--loginInfo==" + loginInfo.toString());

        saveLoginInfo(loginInfo);
    }

    @MainThread
    private void onLoginSuccessFromWechat(LoginInfo loginInfo) {
        // Runs the same steps as onLoginSuccess.
        SpUtil.putString2(this, "nick_name", "");
        LogUtil.debug("pj--\u767b\u9646\u4fe1\u606f--loginInfo==" + loginInfo.toString());

        saveLoginInfo(loginInfo);
    }

    /**
     * 账号登陆
     * @param account 账号
     * @param pwd 密码
     */
    private void login(String account, String pwd) {
        LoginParameter loginParameter = new LoginParameter();
        loginParameter.setUserId(account);
        loginParameter.setPassword(pwd);
        // The account can be a phone number or an email and is sent as the user id; the device
        // type is the fixed string "7".
        loginParameter.setDeviceType("7");

        // A fresh interactor is built for each attempt, whether from the button or from the
        // fingerprint prompt.
        loginInteractor = new LoginInteractorImpl(
                new IOExecutor(),
                new UIExecutor(),
                new LoginRepositoryImpl());

        loginInteractor.execute(loginParameter, new VPanelObserver<LoginInfo>() {
            @Override
            public void onError(VPanelThrowable vPanelThrowable) {
                LoadingUtil.dismissLoading();

                // Only while a fingerprint prompt is held: a wrong password, a missing, expired or
                // disabled account clears stored fingerprint login and closes the prompt. Any
                // other error code matches no case and leaves both alone.
                if (null != touchIdDialog) {
                    ErrorCode errorCode = vPanelThrowable.getErrorCode();
                    switch (errorCode) {
                        case UID_PWD_ERROR:
                        case ACCOUNT_NOT_EXIST:
                        case ACCOUNT_EXPIRED:
                        case ACCOUNT_STATE_DISABLE:
                            SafeSettingDialog.clearFingerprintLogin(getBaseContext());
                            touchIdDialog.dismiss();
                            break;
                    }
                }

                // The error toast is shown for every failure, after any fingerprint cleanup.
                showLoginError(vPanelThrowable);
            }

            @Override
            public void onNext(LoginInfo loginInfo) {
                ToastUtil.showToast(SettingsLoginDialog.this, getString(R.string.login_succeed));
                // The success toast is shown before saveLoginInfo can finish the screen.
                onLoginSuccess(loginInfo);
            }
        });
    }

    /**
     * 登陆失败，账号抖动
     */
    @MainThread
    private void shakeAccountInput() {
        // Uses the cached animation shared with shakePasswordInput.
        accountInput.startAnimation(getShakeAnimation());
    }

    /**
     * 登陆失败，密码抖动
     */
    @MainThread
    private void shakePasswordInput() {
        passwordInput.startAnimation(getShakeAnimation());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_content;
    }

    @Override
    protected String getTitleText() {
        return getString(com.drarerex.ralsalio.fragments.R.string.login_register);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCloseLoginEvent(CloseLoginEvent event) {
        // Any screen can close this one by posting CloseLoginEvent.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerWechatLogin(WechatUiEvent event) {
        // 判断是否微信用户信息
        if (event.getType() == 0) {
            // Only type 0 is handled, and its data is cast to WechatUserInfo; other types are
            // ignored.
            WechatUserInfo weChatUserInfo = (WechatUserInfo) event.getData();

            LoginInfo loginInfo = new LoginInfo();
            loginInfo.setAccessToken(weChatUserInfo.getAccessToken());
            // The phone number is turned into a String by concatenation, and saveLoginInfo may
            // store it as the remembered account.
            loginInfo.setCellPhone(weChatUserInfo.getPhoneNumber() + "");
            loginInfo.setDisplayName(weChatUserInfo.getDisplayName());
            loginInfo.setEmail(weChatUserInfo.getEmail());
            loginInfo.setUserId(weChatUserInfo.getUserId());

            LogUtil.verbose("pj--handlerWechatLogin():LoginInfo:" + loginInfo.toString());

            // A bound account finishes like a password login. An unbound one stores the Wechat
            // nickname and access token and opens BindTelActivity, and this screen stays open.
            if (weChatUserInfo.isBind()) {
                // 已经绑定
                onLoginSuccess(loginInfo);
            } else {
                LoadingUtil.dismissLoading();

                // 未绑定过
                SpUtil.putString2(this, "nick_name", weChatUserInfo.getNickName());
                VPanelLoginSession.setAccessToken(loginInfo.getAccessToken());

                Intent intent = new Intent(this, BindTelActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // System back also posts CloseJoinMeetingEvent after the default handling, which keeps it
        // in line with the header back button.
        super.onBackPressed();

        EventBus.getDefault().post(new CloseJoinMeetingEvent());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // bundle 中带有会议号时，登陆后需要入会
        if (null != intent) {
            // A missing intent or bundle leaves the defaults: null meeting, isStartFromSetting
            // false, loginState 0 and needJoinMeeting false.
            Bundle bundle = intent.getBundleExtra(LOGIN_KEY_NAME);
            if (null != bundle) {
                meetingPwd = bundle.getString(MEETING_PWD_KEY);
                meetingId = bundle.getString(MEETING_ID_KEY);
                isStartFromSetting = bundle.getBoolean(IS_START_FROM_SETTING_KEY);
                loginState = bundle.getInt("login_state");
                // Only a non-empty meeting id turns on joining; the password is not checked.
                if (!TextUtils.isEmpty(meetingId)) {
                    needJoinMeeting = true;
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes any interactors this screen created; either field may still be null.
        if (loginInteractor != null) {
            loginInteractor.dispose();
        }
        if (permissionsInteractor != null) {
            permissionsInteractor.dispose();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The open prompt is closed, which cancels its scan; onStart shows a new one on return.
        if (touchIdDialog != null) {
            touchIdDialog.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The prompt opens on each start only when the stored name, the encrypted credential, the
        // enabled flag and enrolled fingerprints are all present; if any one is missing, stored
        // fingerprint login is cleared.
        final String authName = SpUtil.getString2(getBaseContext(), "user_authenticate_name", "");
        final String auth = SpUtil.getString2(getBaseContext(), "user_authenticate", "");
        boolean fingerprintLogged = SpUtil.getBoolean2(getBaseContext(), "is_open_fingerprint", false);
        boolean hasEnrolledFingerprints = FingerPrintUtil.getInstance().hasEnrolledFingerprints(getBaseContext());


        if (TextUtils.isEmpty(authName) || TextUtils.isEmpty(auth) || !fingerprintLogged || !hasEnrolledFingerprints){
            SafeSettingDialog.clearFingerprintLogin(getApplicationContext());
            return;
        }

        touchIdDialog = new TouchIdDialog(SettingsLoginDialog.this) {
            @Override
            public void onAuthSuccess(FingerprintManager.AuthenticationResult result) {
                super.onAuthSuccess(result);
                LoadingUtil.showLoading(SettingsLoginDialog.this);
                // After a successful scan, the stored credential is decrypted with the key name
                // "user_authenticate" and sent through the same login() path, with the stored name
                // as the account.
                login(authName, EncryUtils.getInstance().decrypt(auth, "user_authenticate"));
            }
        };
        touchIdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The field is cleared only if the dismissed dialog is still the current one, so
                // the dismissal of an older prompt does not drop a newer one created by a later
                // onStart.
                if (touchIdDialog == dialog) {
                    touchIdDialog = null;
                }
            }
        });
        touchIdDialog.startAuthentication();
    }

    //登陆页的事件处理函数
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUIEventHandler(UIEvent event) {
        // Any LOGIN_SUCCESS event closes this screen, including the one saveLoginInfo posts;
        // PHONE_OR_EMAIL_IS_REGISTERED fills the account field with the string in the event.
        if (event.getType() == UIEvent.EventBusMsgType.LOGIN_SUCCESS) {
            finish();
            loginSuccessPending = false;
        } else if (event.getType() == UIEvent.EventBusMsgType.PHONE_OR_EMAIL_IS_REGISTERED) {
            String accountStr = (String) event.getData();
            if (!TextUtils.isEmpty(accountStr)) {
                accountInput.setText(accountStr);
                accountInput.setSelection(accountStr.length());
            }
        }
    }

    interface OnLoginFinishedListener {
        /**
         * 登陆成功响应
         *
         * @param isLoginSuccess 登陆成功标志
         */
        void onLoginFinished(boolean isLoginSuccess);
    }

    public interface OnJoinOrCreateMeetingLisener {
        void onJoinOrCreate();
    }
}
