/*
 * Password login screen, run as an activity whose content comes from BaseSettingsDialog through
 * getLayoutId, findViews, setupData and setupListeners. The login button checks both inputs, shows
 * a loading indicator and passes the account and password to SettingsLoginPresenterV2ByPwd. The
 * presenter reports back through onLoginSuccess or onLoginError. On success,
 * saveLoginInfoAndNavigate stores the session, posts a refresh event and then either forwards a
 * meeting invite URI or opens MainActivityV3. WeChat login results arrive as EventBus events and
 * use the same success path for bound accounts, while the static sIsShowing flag follows onCreate
 * and onDestroy.
 */
package com.drarerex.ralsalio.view.login_v2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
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
import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.bean.LoginInfo;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.presentation.login_v2.SettingsLoginPresenterV2ByPwd;
import com.drarerex.ralsalio.presentation.login_v2.contract.SettingsLoginContractV2ByPwd;
import com.drarerex.ralsalio.utility.InviteMeetingUtil;
import com.drarerex.ralsalio.v3.Event.RefreshDataEvent;
import com.drarerex.ralsalio.v3.MainActivityV3;
import com.drarerex.ralsalio.vborad_phone.wxapi.activity.BindTelActivity;
import com.drarerex.ralsalio.vborad_phone.wxapi.bean.WechatUserInfo;
import com.drarerex.ralsalio.vborad_phone.wxapi.event.WechatUiEvent;
import com.drarerex.ralsalio.vborad_phone.wxapi.util.WechatUtil;
import com.drarerex.ralsalio.view.BaseSettingsDialog;
import com.drarerex.ralsalio.view.SafeSettingDialog;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.drarerex.ralsalio_phone.utils.SpUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;
import com.brivanex.update.UpdateManager;
import com.brivanex.update.bean.GetVersionParameters;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

public class SettingsLoginDialogV2ByPwd extends BaseSettingsDialog implements SettingsLoginContractV2ByPwd.View  {
    /**
     * Set true in onCreate and false in onDestroy. Because it is static, all instances share it,
     * so if two instances are alive, destroying either one clears it while the other is still
     * open.
     */
    private static boolean sIsShowing = false;
    /**
     * Intent extra key written by launchWithAccount and read in setupData to prefill the account
     * field.
     */
    private static final String ACCOUNT_KEY = "ACCOUNT";
    private EditText accountInput;
    private EditText pwdInput;
    private Button loginButton;
    private SettingsLoginPresenterV2ByPwd presenter;
    private TextView forgetPwdView;
    private TextView verificationLoginView;
    private TextView emailRegisterView;
    /**
     * Created lazily by getShakeAnimation and then reused for both input fields.
     */
    private Animation shakeAnimation;
    private ImageView pwdVisibilityToggle;
    private ImageView wechatLoginView;

    /**
     * Returns true only when the launching intent carries a data URI that InviteMeetingUtil
     * accepts as a join link and yields a non-empty meeting id. A missing intent, a missing URI,
     * an invalid host, scheme or path, or an empty id each give false.
     */
    private boolean hasInviteIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }

        Uri uri = intent.getData();
        if (uri != null) {
            String host = uri.getHost();
            String scheme = uri.getScheme();
            String path = uri.getEncodedPath();
            if (!InviteMeetingUtil.isValidJoinUri(host, scheme, path)) {
                return false;
            }
            String meetingId = InviteMeetingUtil.getMeetingIdFromUri(uri);
            if (TextUtils.isEmpty(meetingId)) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Loads R.anim.shake once and replaces its interpolator with CycleInterpolator(7), so the
     * motion repeats seven cycles within the animation's duration. The cached instance is shared
     * by shakeAccountInput and shakePwdInput.
     */
    private Animation getShakeAnimation() {
        if (shakeAnimation != null) {
            return shakeAnimation;
        }
        shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
        CycleInterpolator cycleInterpolator = new CycleInterpolator(7);
        shakeAnimation.setInterpolator(cycleInterpolator);
        return shakeAnimation;
    }

    public static boolean isShowing() {
        return sIsShowing;
    }

    @MainThread
    private void shakeAccountInput() {
        accountInput.startAnimation(getShakeAnimation());
    }

    @MainThread
    private void shakePwdInput() {
        pwdInput.startAnimation(getShakeAnimation());
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, SettingsLoginDialogV2ByPwd.class));
    }

    /**
     * The account is stored under ACCOUNT_KEY, and setupData copies it into the account field only
     * when it is non-empty.
     */
    public static void launchWithAccount(Context context, String account) {
        Intent intent = new Intent(context, SettingsLoginDialogV2ByPwd.class);
        intent.putExtra(ACCOUNT_KEY, account);
        context.startActivity(intent);
    }

    /**
     * 检测更新：首次或距上次检查超过30分钟时检查
     */
    private void checkForUpdate() {
        // A stored value of -1 is treated as no earlier check. 1800000 ms is 30 minutes, so a
        // check stored at t runs again at t+1,900,000 but not at t+1,800,000, because the
        // comparison is strictly greater. This method never writes the timestamp itself.
        long currenttimeLong = System.currentTimeMillis();
        long lastTime = SpUtil.getLong4(SettingsLoginDialogV2ByPwd.this, "check_update_duration_key");
        if (lastTime == -1) {
            GetVersionParameters versionParameters = new GetVersionParameters();
            versionParameters.setUserName(VPanelLoginSession.getUserId());
            UpdateManager.getInstance().checkUpdate(this, versionParameters);
        } else if (currenttimeLong - lastTime > 1800000) {

            GetVersionParameters versionParameters = new GetVersionParameters();
            versionParameters.setUserName(VPanelLoginSession.getUserId());
            UpdateManager.getInstance().checkUpdate(this,versionParameters);

        }
    }

    /**
     * Stores the login result twice, in the in-memory VPanelLoginSession and in the preference
     * keys access_token, user_id, user_name, phoneNum and email. It then updates the fingerprint
     * state, hides the loading indicator and navigates away.
     */
    private void saveLoginInfoAndNavigate(LoginInfo loginInfo) {
        VPanelLoginSession.setAccessToken(loginInfo.getAccessToken());
        VPanelLoginSession.setUserId(loginInfo.getUserId());
        VPanelLoginSession.setNickName(loginInfo.getDisplayName());
        VPanelLoginSession.setPhoneNumber(loginInfo.getCellPhone());
        VPanelLoginSession.setEmail(loginInfo.getEmail());
        com.drarerex.ralsalio.network.util.SpUtil.putString2(getApplicationContext(), "access_token",
                loginInfo.getAccessToken());
        com.drarerex.ralsalio.network.util.SpUtil.putString2(getApplicationContext(), "user_id",
                loginInfo.getUserId());
        com.drarerex.ralsalio.network.util.SpUtil.putString2(getApplicationContext(), "user_name",
                loginInfo.getDisplayName());
        com.drarerex.ralsalio.network.util.SpUtil.putString2(getApplicationContext(), "phoneNum",
                loginInfo.getCellPhone());
        com.drarerex.ralsalio.network.util.SpUtil.putString2(getApplicationContext(), "email",
                loginInfo.getEmail());
        SafeSettingDialog.checkFingerprintLoginState(getBaseContext());
        LoadingUtil.dismissLoading();
        // Posted before navigating so that the current fragment reloads with the new session.
        EventBus.getDefault().post(new RefreshDataEvent(RefreshDataEvent.FragmentType.CURRENT_FRAGMENT));
        // When the screen was opened from a valid join link, the same URI is sent in an intent
        // with no component, so the system resolves it to whatever handles that link. Otherwise
        // MainActivityV3 is opened.
        if (hasInviteIntent()) {
            Intent intent = new Intent();
            intent.setData(getIntent().getData());
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(SettingsLoginDialogV2ByPwd.this, MainActivityV3.class);
            // With CLEAR_TOP, an existing MainActivityV3 in the task has the activities above it
            // closed and is brought forward.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }

    }

    @Override
    public void onLoginError(VPanelThrowable vPanelThrowable) {
        LoadingUtil.dismissLoading();
        Toast.makeText(this, vPanelThrowable.getErrorMessage(getApplicationContext()), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_content_v2_by_pwd;
    }

    @Override
    public void onLoginSuccess(LoginInfo loginInfo) {
        ToastUtil.showToast(SettingsLoginDialogV2ByPwd.this, getString(R.string.login_succeed));
        saveLoginInfoAndNavigate(loginInfo);
    }

    @Override
    protected void setupData() {
        presenter = new SettingsLoginPresenterV2ByPwd();
        presenter.attachView(this);
        if (getIntent() != null) {
            String account = getIntent().getStringExtra(ACCOUNT_KEY);
            if (!TextUtils.isEmpty(account)) {
                accountInput.setText(account);
            }
        }
    }

    @Override
    protected void setupListeners() {
        setLeftArrowVisible(false);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so whitespace-only input counts as empty. The trimmed
                // password is what gets sent, so leading or trailing spaces in a password are
                // dropped.
                String account = accountInput.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    Toast.makeText(SettingsLoginDialogV2ByPwd.this, getString(R.string.enter_the_account_phone_email_please), Toast.LENGTH_SHORT).show();
                    shakeAccountInput();
                    return;
                }

                String pwd = pwdInput.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    Toast.makeText(SettingsLoginDialogV2ByPwd.this, getString(R.string.user_pwd_no_empty), Toast.LENGTH_SHORT).show();
                    shakePwdInput();
                    return;
                }
                // 登录
                LoadingUtil.showLoading(SettingsLoginDialogV2ByPwd.this);
                // The loading indicator stays up until onLoginError or saveLoginInfoAndNavigate
                // dismisses it.
                presenter.login(account,pwd );
            }
        });

        // 验证码登录
        verificationLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes this screen after switching to verification-code login, so pressing
                // back does not return to the password form.
                Intent intent = new Intent(SettingsLoginDialogV2ByPwd.this, SettingsLoginDialogV2.class);
                startActivity(intent);
                finish();
            }
        });

        // 忘记密码，修改密码
        forgetPwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsForgetPwdByEmailDialogV2.start(SettingsLoginDialogV2ByPwd.this);
            }
        });

        // 邮箱注册
        emailRegisterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsRegisterByEmailDialogV2.start(SettingsLoginDialogV2ByPwd.this);
            }
        });

        // 密码可见
        RxView.clicks(pwdVisibilityToggle)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(@NonNull Object o) throws Exception {
                        // Clicks are throttled to the first one in each 500 ms window and ignored
                        // while the toggle is not visible.
                        return pwdVisibilityToggle.getVisibility() == View.VISIBLE;
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // The toggle's selected state decides the mode: selected shows the
                        // password as plain text, unselected masks it.
                        pwdVisibilityToggle.setSelected(!pwdVisibilityToggle.isSelected());
                        if (pwdVisibilityToggle.isSelected()) {
                            pwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        } else {
                            pwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        }
                        // Places the cursor at the end after the type change. The length comes
                        // from the trimmed text, so trailing spaces leave the cursor before them.
                        if (pwdInput.isFocused()) {
                            String pwd = pwdInput.getText().toString().trim();
                            if (!TextUtils.isEmpty(pwd)) {
                                pwdInput.setSelection(pwd.length());
                            }
                        }
                    }
                });

        // 微信登录
        RxView.clicks(wechatLoginView)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Only sends the auth request. The result comes back later as a
                        // WechatUiEvent handled by handlerWechatLogin.
                        WechatUtil.getInstance().sendAuthRequest(getApplicationContext());
                    }
                });
    }

    @Override
    protected void findViews() {
        // Every view is looked up inside getContentContainer(). Each id must exist in
        // login_content_v2_by_pwd, or the field stays null and setupData or setupListeners fails
        // when it uses it.
        accountInput = (EditText) getContentContainer().findViewById(R.id.et_account);
        pwdInput = (EditText) getContentContainer().findViewById(R.id.et_pwd);
        loginButton = (Button) getContentContainer().findViewById(R.id.btn_login);
        forgetPwdView = (TextView) getContentContainer().findViewById(R.id.tv_forget);
        verificationLoginView = (TextView) getContentContainer().findViewById(R.id.tv_verification_login);
        emailRegisterView = (TextView) getContentContainer().findViewById(R.id.tv_email_register);
        pwdVisibilityToggle = (ImageView) getContentContainer().findViewById(R.id.ivNewPwdVisi);
        wechatLoginView = (ImageView) getContentContainer().findViewById(R.id.wechat_login);
        setNextVisible(false);
    }


    @Override
    protected String getTitleText() {
        return getString(R.string.login);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCloseLoginEvent(CloseLoginEvent event) {
        // Lets other screens close this login screen by posting CloseLoginEvent.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerWechatLogin(WechatUiEvent event) {
        // Only type 0 is handled, and its data is cast to WechatUserInfo. The phone value is
        // turned into a string by concatenating it with "", so a null reference would become the
        // text null.
        if (event.getType() == 0) {
            WechatUserInfo wechatUserInfo = (WechatUserInfo) event.getData();
            LoginInfo loginInfo = new LoginInfo();
            loginInfo.setAccessToken(wechatUserInfo.getAccessToken());
            loginInfo.setCellPhone(wechatUserInfo.getPhoneNumber() + "");
            loginInfo.setDisplayName(wechatUserInfo.getDisplayName());
            loginInfo.setEmail(wechatUserInfo.getEmail());
            loginInfo.setUserId(wechatUserInfo.getUserId());
            // Unbound accounts store only the nickname and access token, then open BindTelActivity
            // while this screen stays open. A later LOGIN_SUCCESS UIEvent or CloseLoginEvent can
            // close it.
            if (wechatUserInfo.isBind()) {
                onLoginSuccess(loginInfo);
            } else {
                LoadingUtil.dismissLoading();
                com.drarerex.ralsalio.network.util.SpUtil.putString2(this, "nick_name", wechatUserInfo.getNickName());
                VPanelLoginSession.setAccessToken(loginInfo.getAccessToken());
                startActivity(new Intent(this, BindTelActivity.class));
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Posts CloseJoinMeetingEvent so that subscribers in a join-meeting flow close when login
        // is abandoned with back.
        EventBus.getDefault().post(new CloseJoinMeetingEvent());
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sIsShowing = true;
        // Runs each time the screen is created, subject to the 30-minute rule in checkForUpdate.
        checkForUpdate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sIsShowing = false;
        // presenter stays null if setupData never ran, hence the check before release.
        if (presenter != null) {
            presenter.release();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUIEventHandler(UIEvent event) {

        // LOGIN_SUCCESS from elsewhere simply closes this screen. PHONE_OR_EMAIL_IS_REGISTERED
        // carries the registered account as a String, which is filled in with the cursor at its
        // end so the user only needs to type the password.
        if (event.getType() == UIEvent.EventBusMsgType.LOGIN_SUCCESS) {
            finish();

        } else if (event.getType() == UIEvent.EventBusMsgType.PHONE_OR_EMAIL_IS_REGISTERED) {
            String userId = (String) event.getData();
            if (!TextUtils.isEmpty(userId)) {
                accountInput.setText(userId);
                accountInput.setSelection(userId.length());
            }
        }

    }


}
