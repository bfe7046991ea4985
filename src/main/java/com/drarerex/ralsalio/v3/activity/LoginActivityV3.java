/*
 * Runs a phone-number and SMS-code login screen. onCreate finds the views, creates the presenter
 * and wires the click handlers. The login button checks the phone and code before calling
 * mPresenter.loginByVerifyCode, and the presenter answers through onLoginSuccess or onLoginError.
 * Results also arrive through EventBus: a LOGIN_SUCCESS UIEvent ends in handleLoginInfo, while an
 * unbound WeChat account is sent to BindTelActivity first. Success paths reaching saveLoginData
 * store the session, clear the static loginActive flag, post a refresh event and finish; onDestroy
 * unregisters from EventBus, cancels SMS requests and releases the presenter.
 */
package com.drarerex.ralsalio.v3.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.MainThread;
import androidx.core.content.ContextCompat;

import com.jakewharton.rxbinding2.view.RxView;
import com.drarerex.ralsalio.bean.MultipleTextInfo;
import com.drarerex.ralsalio.dialog.PrivacyPolicyDialog;
import com.drarerex.ralsalio.eventbus.CloseLoginEvent;
import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.fingerPrint.dialog.TouchIdDialog;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.bean.LoginInfo;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.network.util.SpUtil;
import com.drarerex.ralsalio.presentation.login_v2.SettingsLoginPresenterV2;
import com.drarerex.ralsalio.presentation.login_v2.contract.SettingsLoginContractV2;
import com.drarerex.ralsalio.v3.Event.RefreshDataEvent;
import com.drarerex.ralsalio.vborad_phone.wxapi.activity.BindTelActivity;
import com.drarerex.ralsalio.vborad_phone.wxapi.bean.WechatUserInfo;
import com.drarerex.ralsalio.vborad_phone.wxapi.event.WechatUiEvent;
import com.drarerex.ralsalio.vborad_phone.wxapi.util.WechatUtil;
import com.drarerex.ralsalio.view.ConfirmDialog;
import com.drarerex.ralsalio.view.MultipleTextViewGroup;
import com.drarerex.ralsalio.view.OnDialogButtonClickListener;
import com.drarerex.ralsalio.view.SafeSettingDialog;
import com.drarerex.ralsalio.view.ServiceTermsDialog;
import com.drarerex.ralsalio.view.login_v2.CustomVerificationTextView;
import com.drarerex.ralsalio.view.login_v2.SettingsLoginDialogV2ByPwd;
import com.drarerex.ralsalio.view.login_v2.SettingsRegisterByEmailDialogV2;
import com.drarerex.ralsalio_phone.base.BaseActivity;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.drarerex.ralsalio_phone.utils.LogUtil;
import com.drarerex.ralsalio_phone.utils.RegexUtil;
import com.drarerex.ralsalio_phone.utils.SystemUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

/**
 * 登陆Activity
 */

public class LoginActivityV3 extends BaseActivity implements SettingsLoginContractV2.View {
    /**
     * Static, so isLoginActive can read it without an instance. It is set true in onCreate and set
     * false only in saveLoginData, so finishing by another route (close event, password login,
     * email register) does not reset it.
     */
    private static boolean loginActive = false;
    private static String defaultAccount = "";
    private static String defaultPassword = "";
    private EditText emialOrPhoneEt;
    private EditText verificationEt;
    private Button loginBtn;
    private TextView accountLogin;
    private TextView emailRegister;
    /**
     * Both the clickable "get code" control and the object that sends SMS codes; its pending
     * requests are cancelled in onDestroy.
     */
    private CustomVerificationTextView mCustomVTV;
    private ImageView wechatLogin;
    private TouchIdDialog mTouchIdDialog;
    /**
     * Built lazily by getShakeAnim and shared by both input fields, so it is loaded only once.
     */
    private Animation mShakeAnim;
    private SettingsLoginPresenterV2 mPresenter;
    private ImageView switchIv;
    private View ivSwitch_click;

    /**
     * The number is shown for confirmation before any code is sent. Only onConfirm shows loading
     * and calls sendSmsCode with the number and 0; cancelling does nothing.
     */
    private void showConfirmDialog(String phone) {
        String title =getString(R.string.checkPhoneNum);
        String content = getString(R.string.sendVerifyCodeToThisPhoneNum) + phone;
        ConfirmDialog confirmDialog = new ConfirmDialog(this,title,content);
        confirmDialog.setOnDialogButtonClickListener(
                new OnDialogButtonClickListener() {
                    @Override
                    public void onConfirm() {
                        LoadingUtil.showLoading(LoginActivityV3.this);
                        mCustomVTV.sendSmsCode(phone, 0);
                    }

                    @Override
                    public void onCancel() {

                    }
                }
        );
        confirmDialog.show();
    }

    /**
     * Common end of successful logins (the presenter callback and the LOGIN_SUCCESS event). It
     * saves the session, refreshes the fingerprint-login state, clears loginActive and dismisses
     * loading. It then posts RefreshDataEvent so the current fragment reloads its data, and
     * finishes last.
     */
    private void saveLoginData(LoginInfo loginInfo) {
        saveSession(loginInfo);
        SafeSettingDialog.checkFingerprintLoginState(getBaseContext());
        loginActive = false;
        LoadingUtil.dismissLoading();

        //刷新fragement数据
        EventBus.getDefault().post(new RefreshDataEvent(RefreshDataEvent.FragmentType.CURRENT_FRAGMENT));
        finish();
    }

    /**
     * Returns the cached animation if present. Otherwise it loads R.anim.shake and sets
     * CycleInterpolator(7), so the motion repeats seven back-and-forth cycles within the
     * animation's duration.
     */
    private Animation getShakeAnim() {
        if (mShakeAnim != null) {
            return mShakeAnim;
        }
        mShakeAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
        CycleInterpolator interolator = new CycleInterpolator(7);
        mShakeAnim.setInterpolator(interolator);
        return mShakeAnim;
    }

    /**
     * Builds the agreement sentence from four text pieces in a fixed order. Positions 1 and 3 are
     * the two links handled by the click listener's switch, so reordering mTextList also needs
     * those case numbers changed.
     */
    private void setupPrivacyPolicyAgreement() {
        MultipleTextViewGroup multipleTVG = (MultipleTextViewGroup)
                findViewById(R.id.tv_read_and_agree);
        multipleTVG.removeAllViews();
        // Filling waits for the first global layout pass, after the group has been laid out. The
        // listener removes itself at the end so later layouts do not rebuild the text.
        ViewTreeObserver viewTreeObserver = multipleTVG.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                multipleTVG.clearTextViews();
                ArrayList<MultipleTextInfo> mTextList = new ArrayList<>();
                mTextList.add(new MultipleTextInfo(getString(R.string.read_and_agree_privacy), Color.parseColor("#333333")));
                mTextList.add(new MultipleTextInfo(getString(R.string.user_license_agreement), Color.parseColor("#FF9300")));
                mTextList.add(new MultipleTextInfo(getString(R.string.and), Color.parseColor("#333333")));
                mTextList.add(new MultipleTextInfo(getString(R.string.privacy_policy), Color.parseColor("#FF9300")));
                multipleTVG.setTextViewsV2(mTextList);
                //只需要监听一次就可以，所以在使用完成之后将其移除掉
                multipleTVG.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        multipleTVG.setOnMultipleTVItemClickListener(new MultipleTextViewGroup.OnMultipleTVItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                switch (position) {
                    case 1:
                        // The agreement page language follows SystemUtil.isChinese: one page for
                        // Chinese, otherwise the English one.
                        String licenseAgreementUrl = SystemUtil.isChinese(getApplicationContext()) ?
                                "https://app.example/pages/product/agreement.html" : "https://app.example/pages/product/agreement_en.html";
                        ServiceTermsDialog.launch(LoginActivityV3.this, licenseAgreementUrl);
                        break;
                    case 3:
                        String ppUrl = SystemUtil.isChinese(getApplicationContext()) ?
                                "https://app.example/pages/product/law.html" : "https://app.example/pages/product/law_en.html";
                        PrivacyPolicyDialog.start(LoginActivityV3.this, ppUrl);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Lets other code ask whether a login screen was created and has not yet completed a login
     * through saveLoginData.
     */
    public static boolean isLoginActive() {
        return loginActive;
    }

    @MainThread
    private void showErrorToast(VPanelThrowable throwable) {
        Toast.makeText(this, throwable.getErrorMessage(getApplicationContext()), Toast.LENGTH_SHORT).show();
    }

    /**
     * Reached from the LOGIN_SUCCESS event. It clears the stored nick_name before saving; the
     * unbound WeChat path stores a nickname under the same key instead.
     */
    @MainThread
    private void handleLoginInfo(LoginInfo loginInfo) {
        SpUtil.putString2(this,"nick_name","");
        LogUtil.debug("pj--登陆信息--loginInfo==" + loginInfo.toString());
        saveLoginData(loginInfo);
    }

    @MainThread
    private void shakePhoneInput() {
        emialOrPhoneEt.startAnimation(getShakeAnim());
    }

    @MainThread
    private void shakeVerifyInput() {
        verificationEt.startAnimation(getShakeAnim());
    }

    /**
     * Loading is always dismissed and the error toasted. If a fingerprint dialog exists and the
     * code means the stored credentials can't work (wrong password, missing, expired or disabled
     * account), fingerprint login is cleared and the dialog closed; other codes leave it open.
     */
    @Override
    public void onLoginError(VPanelThrowable throwable) {
        LoadingUtil.dismissLoading();
        if (mTouchIdDialog != null) {
            switch (throwable.getErrorCode()) {
                case UID_PWD_ERROR:
                case ACCOUNT_NOT_EXIST:
                case ACCOUNT_EXPIRED:
                case ACCOUNT_STATE_DISABLE:
                    SafeSettingDialog.clearFingerprintLogin(getBaseContext());
                    mTouchIdDialog.dismiss();
                    break;
            }
        }
        showErrorToast(throwable);
    }

    /**
     * Presenter success callback: shows a toast, then takes the same saveLoginData path as the
     * event route.
     */
    @Override
    public void onLoginSuccess(LoginInfo loginInfo) {
        ToastUtil.showToast(this, getString(R.string.login_succeed));
        saveLoginData(loginInfo);
    }

    /**
     * 收到客户端关闭登陆页面的事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCloseLoginEvent(CloseLoginEvent loginEvent) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerWechatLogin(WechatUiEvent loginEvent) {
        // Only type 0 is handled; other WechatUiEvent types are ignored. The data is cast to
        // WechatUserInfo without a type check.
        if (loginEvent.getType() == 0) {
            Object dataObj = loginEvent.getData();
            WechatUserInfo wxUserInfo = (WechatUserInfo) dataObj;
            // Copies the WeChat profile into a LoginInfo. For bound accounts this is posted as
            // LOGIN_SUCCESS, which this same activity receives in onUIEventHandler on the main
            // thread and passes to handleLoginInfo.
            LoginInfo loginInfo = new LoginInfo();
            loginInfo.setAccessToken(wxUserInfo.getAccessToken());
            // Concatenating with "" turns the phone number value into its string form.
            loginInfo.setCellPhone(wxUserInfo.getPhoneNumber()+"");
            loginInfo.setDisplayName(wxUserInfo.getDisplayName());
            loginInfo.setEmail(wxUserInfo.getEmail());
            loginInfo.setUserId(wxUserInfo.getUserId());
            LogUtil.verbose("pj--handlerWechatLogin():LoginInfo:"+loginInfo.toString());
            // 如果是微信登陆返回的是已经绑定手机号的，那么就进入主页，如果没有，则重新绑定手机号后再登陆
            if (wxUserInfo.isBind()) {
                // 通知登陆成功
                EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.LOGIN_SUCCESS, loginInfo));
            } else {
                // Unbound path: no login completes, so loading is dismissed here. The nickname is
                // saved, and the token is placed in VPanelLoginSession before the binding screen
                // opens. This activity stays open underneath.
                LoadingUtil.dismissLoading();
                // 如果手机号还没有绑定，保存nickname
                SpUtil.putString2(this,"nick_name",wxUserInfo.getNickName());

                VPanelLoginSession.setAccessToken(loginInfo.getAccessToken());
                // 跳转到绑定手机号页面
                startActivity(new Intent(this, BindTelActivity.class));
            }
        }
    }

    /**
     * Must run before bindClickListeners so the login handler never sees a null mPresenter;
     * release happens in onDestroy.
     */
    protected void initPresenter() {
        mPresenter = new SettingsLoginPresenterV2(); //在开始加载之前就初始化presenter
        mPresenter.attachView(this);
    }

    protected void bindClickListeners() {

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: empty phone, phone pattern, empty code. Each failure
                // toasts, shakes the field at fault and returns, so loginByVerifyCode runs only
                // with a non-empty matching number and a non-empty code. For example, an empty
                // phone field gives the empty_phone_num toast and shakes only the phone input.
                String username = emialOrPhoneEt.getText().toString().trim();
                if (TextUtils.isEmpty(username)) {
                    ToastUtil.showToast(LoginActivityV3.this, getString(R.string.empty_phone_num));
                    shakePhoneInput();
                    return;
                }

                if (!RegexUtil.isPhoneNumber(username)) {
                    ToastUtil.showToast(LoginActivityV3.this, getString(R.string.phone_num_not_match_rule));
                    shakePhoneInput();
                    return;
                }

                String verifyCode = verificationEt.getText().toString().trim();
                if (TextUtils.isEmpty(verifyCode)) {
                    ToastUtil.showToast(LoginActivityV3.this, getString(R.string.enterVerifCodePlease));
                    shakeVerifyInput();
                    return;
                }
                //presenter发起登陆请求 presenter保存了当前view的数据
                mPresenter.loginByVerifyCode(verifyCode, username);

            }
        });
        // Hands off to password login and closes this screen; loginActive is not cleared on this
        // route.
        accountLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsLoginDialogV2ByPwd.launch(LoginActivityV3.this);
                finish();
            }
        });

        // Hands off to email registration and closes this screen, like the password-login link.
        emailRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsRegisterByEmailDialogV2.start(LoginActivityV3.this);
                finish();
            }
        });

        // throttleFirst passes the first click and drops any others within 500 ms, so a double tap
        // sends one auth request.
        Observable<Object> wechatClick = RxView.clicks(wechatLogin);
        wechatClick.throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        WechatUtil.getInstance().sendAuthRequest(getApplicationContext());
                    }
                });

        //阅读并同意回顾条款单点ImageView
        Observable<Object> switchClick = RxView.clicks(ivSwitch_click);
        // Toggles the agreement check. Unchecked disables the login button and turns it gray;
        // checked re-enables it. Only the phone login button is gated by this check.
        switchClick.throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        switchIv.setSelected(!switchIv.isSelected());
                        if (!switchIv.isSelected()){
                            loginBtn.setBackground(ContextCompat.getDrawable(LoginActivityV3.this,R.drawable.save_pwd_bg_gray));
                            loginBtn.setEnabled(false);
                        }else {
                            loginBtn.setBackground(ContextCompat.getDrawable(LoginActivityV3.this,R.drawable.save_pwd_bg));
                            loginBtn.setEnabled(true);
                        }

                    }
                });

        //验证码点击事件
        Observable<Object> verificationClick = RxView.clicks(mCustomVTV);
        // Same phone checks as the login button but without the shake. A valid number opens the
        // confirmation dialog rather than sending straight away.
        verificationClick.throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        final String phone = emialOrPhoneEt.getText().toString().trim();
                        if (TextUtils.isEmpty(phone)) {
                            ToastUtil.showToast(LoginActivityV3.this, getString(R.string.empty_phone_num));
                            return;
                        }

                        if (!RegexUtil.isPhoneNumber(phone)) {
                            ToastUtil.showToast(LoginActivityV3.this, getString(R.string.phone_num_not_match_rule));
                            return;
                        }

                        showConfirmDialog(phone);

                    }
                });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginActive = true;
        LogUtil.info("pj--LoginActivityV3:onCreate()");
        // Registered before the layout is set and unregistered in onDestroy. EventBus needs at
        // least one @Subscribe method in the class for register to succeed.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_login_v3);
        emialOrPhoneEt  = (EditText)findViewById(R.id.et_phone);
        verificationEt = (EditText)findViewById(R.id.et_verification);
        loginBtn = (Button)findViewById(R.id.btn_login);
        ivSwitch_click = findViewById(R.id.ivSwitch_click);
        switchIv = (ImageView) findViewById(R.id.ivSwitch);
        // Starts selected to match the login button's initial enabled state; changing this default
        // also needs the button state changed.
        switchIv.setSelected(true);//默认为选中
        accountLogin = (TextView)findViewById(R.id.tv_account_login);
        emailRegister = (TextView) findViewById(R.id.tv_email_register);

        mCustomVTV = (CustomVerificationTextView) findViewById(R.id.tv_verification);

        wechatLogin = (ImageView) findViewById(R.id.wechat_login);

        // Order matters: views are found first, then the presenter is created, then listeners that
        // use both are bound.
        setupPrivacyPolicyAgreement();

        initPresenter();
        bindClickListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.info("pj--LoginActivity3 onDestroy()");
        // 停止验证码请求
        if (mCustomVTV != null) {
            // Stops any SMS request still in flight, so no result is delivered to a destroyed
            // screen.
            mCustomVTV.cancelRequests();
        }
        if (mPresenter != null) {
            mPresenter.release();
        }
        //注销注册的事件，防止内存泄露
        EventBus.getDefault().unregister(this);
    }

    /**
     * Back is swallowed, so the screen closes only through login success, the close event, or the
     * password-login and registration links.
     */
    @Override
    public void onBackPressed() {
        // 禁止手机返回键
    }

    /**
     * callback when push network event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUIEventHandler(UIEvent event) {
        // Only LOGIN_SUCCESS is handled. Null or non-LoginInfo data finishes the screen without
        // saving a session or clearing loginActive.
        UIEvent.EventBusMsgType eventType = event.getType();
        if (eventType==UIEvent.EventBusMsgType.LOGIN_SUCCESS){
            Object dataObj = event.getData();
            if (dataObj == null){
                finish();
                return;
            }
            if (!(dataObj instanceof LoginInfo)){
                finish();
                return;
            }
            LoginInfo loginInfo = (LoginInfo) dataObj;
            handleLoginInfo(loginInfo);
        }
    }
}
