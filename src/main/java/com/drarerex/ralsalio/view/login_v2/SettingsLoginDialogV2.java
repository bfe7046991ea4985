/*
 * An Android activity that logs a user in with a phone number and SMS code, with side routes to
 * password login, email registration, WeChat authorization and fingerprint auto-login. Input is
 * checked here and passed to SettingsLoginPresenterV2, which answers through onLoginSuccess or
 * onLoginError. A success is re-posted on EventBus as a LOGIN_SUCCESS UIEvent, and
 * onUIEventHandler in this same class turns that event into a saved session plus either the
 * meeting screen or a join-meeting event. The meeting number and password sit in static fields
 * that startWithMeetingInfo fills before launching, and each loading indicator shown before a
 * login request is dismissed on the error path or in saveLoginAndEnter.
 */
package com.drarerex.ralsalio.view.login_v2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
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
import com.drarerex.ralsalio.network.bean.LoginInfo;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.network.util.SpUtil;
import com.drarerex.ralsalio.presentation.login_v2.SettingsLoginPresenterV2;
import com.drarerex.ralsalio.presentation.login_v2.contract.SettingsLoginContractV2;
import com.drarerex.ralsalio.vborad_phone.wxapi.activity.BindTelActivity;
import com.drarerex.ralsalio.vborad_phone.wxapi.bean.WechatUserInfo;
import com.drarerex.ralsalio.vborad_phone.wxapi.event.WechatUiEvent;
import com.drarerex.ralsalio.vborad_phone.wxapi.util.WechatUtil;
import com.drarerex.ralsalio.view.BaseSettingsDialog;
import com.drarerex.ralsalio.view.ConfirmDialog;
import com.drarerex.ralsalio.view.MultipleTextViewGroup;
import com.drarerex.ralsalio.view.OnDialogButtonClickListener;
import com.drarerex.ralsalio.view.SafeSettingDialog;
import com.drarerex.ralsalio.view.ServiceTermsDialog;
import com.drarerex.ralsalio.view.SettingsDialog;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.drarerex.ralsalio_phone.utils.LogUtil;
import com.drarerex.ralsalio_phone.utils.RegexUtil;
import com.drarerex.ralsalio_phone.utils.SystemUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingsLoginDialogV2 extends BaseSettingsDialog implements SettingsLoginContractV2.View {
    /**
     * 手机号码
     */
    private EditText phoneEditText;
    /**
     * 验证码
     */
    private EditText verificationEditText;
    /**
     * 登录按钮
     */
    private Button loginButton;
    /**
     * 发送验证码
     */
    private CustomVerificationTextView verificationTextView;
    /**
     * 同意协议勾选框
     */
    private ImageView agreeSwitch;
    /**
     * 勾选框点击区域
     */
    private View agreeSwitchClickArea;
    /**
     * 账号登录
     */
    private TextView accountLoginTextView;
    /**
     * 邮箱注册
     */
    private TextView emailRegisterTextView;
    /**
     * 微信登录
     */
    private ImageView wechatLoginView;
    /**
     * Static so that values written by startWithMeetingInfo before the activity exists reach the
     * new instance; start() sets both to empty strings, and saveLoginAndEnter treats an empty id
     * as no meeting to join.
     */
    private static String joinMeetingId = "";
    private static String joinMeetingPwd = "";
    /**
     * Created and attached in setupData, released in onDestroy.
     */
    private SettingsLoginPresenterV2 presenter;
    /**
     * Built lazily by getShakeAnimation and shared by the phone and code inputs.
     */
    private Animation shakeAnimation;
    /**
     * Non-null only while a fingerprint prompt created in onStart is open, because its dismiss
     * listener sets it back to null; onLoginError checks it before clearing the stored fingerprint
     * login.
     */
    private TouchIdDialog touchIdDialog;

    @Override
    protected String getTitleText() {
        return getString(R.string.login_register);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_and_register_content_v2;
    }

    @Override
    protected void setupData() {
        // Attaching this view lets the presenter deliver results to onLoginSuccess and
        // onLoginError below.
        presenter = new SettingsLoginPresenterV2();
        presenter.attachView(this);
    }

    @Override
    protected void setupListeners() {
        setNextVisible(false);
        setOnBackClickListener(new OnBackClickListener() {
            @Override
            public void onBackClick() {
                // Toolbar back posts CloseJoinMeetingEvent before finishing; the system back key
                // in onBackPressed does not post it.
                EventBus.getDefault().post(new CloseJoinMeetingEvent());
                finish();
            }
        });
        loginButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: empty phone, phone format, then empty code. The first
                // failure shows a toast, shakes the field at fault and returns, so the presenter
                // only gets a phone that passes RegexUtil and a non-empty code.
                String phoneNum = phoneEditText.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNum)) {
                    ToastUtil.showToast(SettingsLoginDialogV2.this,getString(R.string.empty_phone_num));
                    shakePhoneInput();
                    return;
                }
                if (!RegexUtil.isPhoneNumber(phoneNum)) {
                    ToastUtil.showToast(SettingsLoginDialogV2.this,getString(R.string.phone_num_not_match_rule));
                    shakePhoneInput();
                    return;
                }

                String verificationStr = verificationEditText.getText().toString().trim();
                if (TextUtils.isEmpty(verificationStr)) {
                    ToastUtil.showToast(SettingsLoginDialogV2.this,getString(R.string.enterVerifCodePlease));
                    shakeVerificationInput();
                    return;
                }
                // This loading indicator is dismissed by onLoginError on failure or by
                // saveLoginAndEnter on success.
                LoadingUtil.showLoading(SettingsLoginDialogV2.this);
                presenter.loginByVerifyCode(verificationStr, phoneNum);
            }
        });
        accountLoginTextView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsLoginDialogV2ByPwd.launch(SettingsLoginDialogV2.this);
            }
        });
        emailRegisterTextView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsRegisterByEmailDialogV2.start(SettingsLoginDialogV2.this);
            }
        });
        //微信登录
        RxView.clicks(wechatLoginView)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // throttleFirst keeps only the first tap in each 500 ms window, so a burst
                        // of taps sends one authorization request; WechatUiEvent posts are handled
                        // separately in handlerWechatLogin.
                        WechatUtil.getInstance().sendAuthRequest(getApplicationContext());
                    }
                });
        RxView.clicks(agreeSwitchClickArea)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {

                    @Override
                    public void accept(Object o) throws Exception {
                        // Each tap flips the agreement box. The login button is greyed and
                        // disabled while the box is unchecked and restored when it is checked
                        // again. findViews starts the box checked.
                        agreeSwitch.setSelected(!agreeSwitch.isSelected());
                        if (!agreeSwitch.isSelected()){
                            loginButton.setBackground(ContextCompat.getDrawable(
                                    SettingsLoginDialogV2.this,R.drawable.save_pwd_bg_gray));
                            loginButton.setEnabled(false);
                        } else {
                            loginButton.setBackground(ContextCompat.getDrawable(
                                    SettingsLoginDialogV2.this,R.drawable.save_pwd_bg));
                            loginButton.setEnabled(true);
                        }
                    }
                });

        RxView.clicks(verificationTextView)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Uses the same phone checks as the login button but does not shake the
                        // input. The code is sent only after the user confirms the number in
                        // confirmPhoneAndSendCode.
                        String phoneNum = phoneEditText.getText().toString().trim();
                        if (TextUtils.isEmpty(phoneNum)) {
                            ToastUtil.showToast(SettingsLoginDialogV2.this,getString(R.string.empty_phone_num));
                            return;
                        }
                        if (!RegexUtil.isPhoneNumber(phoneNum)) {
                            ToastUtil.showToast(SettingsLoginDialogV2.this,getString(R.string.phone_num_not_match_rule));
                            return;
                        }
                        confirmPhoneAndSendCode(phoneNum);
                    }
                });
    }

    /**
     * 弹出对话框确认手机号码有效性，并给此手机号发送验证码
     */
    private void confirmPhoneAndSendCode(String phoneNum) {
        // The dialog message is the prompt text with the phone number appended directly after it.
        ConfirmDialog confirmDialog = new ConfirmDialog(this
                ,getString(R.string.checkPhoneNum)
                ,getString(R.string.sendVerifyCodeToThisPhoneNum) + phoneNum);
        confirmDialog.setOnDialogButtonClickListener(new OnDialogButtonClickListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                // The loading indicator appears before the SMS request goes out through the custom
                // countdown view.
                LoadingUtil.showLoading(SettingsLoginDialogV2.this);
                verificationTextView.sendSmsCode(phoneNum, 0);
            }
        });
        confirmDialog.show();
    }

    @Override
    protected void findViews() {
        phoneEditText = getContentContainer().findViewById(R.id.et_phone);
        verificationEditText = getContentContainer().findViewById(R.id.et_verification);
        loginButton = getContentContainer().findViewById(R.id.btn_login);
        agreeSwitchClickArea = getContentContainer().findViewById(R.id.ivSwitch_click);
        agreeSwitch = getContentContainer().findViewById(R.id.ivSwitch);
        // Selected at start, so login is allowed until the user unchecks the agreement.
        agreeSwitch.setSelected(true);
        accountLoginTextView = getContentContainer().findViewById(R.id.tv_account_login);
        emailRegisterTextView = getContentContainer().findViewById(R.id.tv_email_register);
        verificationTextView = getContentContainer().findViewById(R.id.tv_verification);
        wechatLoginView = getContentContainer().findViewById(R.id.wechat_login);
        // Also called again from onConfigurationChanged when the screen returns to portrait.
        setupAgreementText();
    }

    private void setupAgreementText() {
        MultipleTextViewGroup tvReadAndAgree;
        tvReadAndAgree =  getContentContainer().
                findViewById(R.id.tv_read_and_agree);
        // Clears old children first so a repeated call from onConfigurationChanged does not stack
        // a second set of text pieces.
        tvReadAndAgree.removeAllViews();

        // The listener fills the text pieces on the next global layout and then removes itself, so
        // later layout passes do not rebuild them.
        tvReadAndAgree.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                tvReadAndAgree.clearTextViews();
                ArrayList<MultipleTextInfo> multipleTextInfoList = new ArrayList<>();
                // Four pieces at indexes 0 to 3: the lead text, the user agreement, the joining
                // word and the privacy policy. Indexes 1 and 3 get the second color and are the
                // positions onItemClick reacts to.
                multipleTextInfoList.add(new MultipleTextInfo(getString(R.string.read_and_agree_privacy),
                        Color.parseColor("#333333")));
                multipleTextInfoList.add(new MultipleTextInfo(getString(R.string.user_license_agreement),
                        Color.parseColor("#FF9300")));
                multipleTextInfoList.add(new MultipleTextInfo(getString(R.string.and),
                        Color.parseColor("#333333")));
                multipleTextInfoList.add(new MultipleTextInfo(getString(R.string.privacy_policy),
                        Color.parseColor("#FF9300")));
                tvReadAndAgree.setTextViewsV2(multipleTextInfoList);
                tvReadAndAgree.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        tvReadAndAgree.setOnMultipleTVItemClickListener(new MultipleTextViewGroup.OnMultipleTVItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions follow the list indexes above. Position 1 opens the terms page in
                // ServiceTermsDialog and position 3 opens the privacy page in PrivacyPolicyDialog,
                // each picking the Chinese or English page by locale. Taps on 0 and 2 do nothing.
                switch (position) {
                    case 1:
                        String url = SystemUtil.isChineseLocale(getApplicationContext()) ?
                                "https://terms.example/pages/product/agreement.html" :
                                "https://terms.example/pages/product/agreement_en.html";
                        ServiceTermsDialog.launch(
                                SettingsLoginDialogV2.this, url);
                        break;
                    case 3:
                        String url1 = SystemUtil.isChineseLocale(getApplicationContext()) ?
                                "https://terms.example/pages/product/law.html" :
                                "https://terms.example/pages/product/law_en.html";
                        PrivacyPolicyDialog.start(
                                SettingsLoginDialogV2.this, url1);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 不携带会议信息启动登录页
     */
    public static void start(Context context) {
        // Passing empty strings clears any meeting left in the static fields by an earlier
        // startWithMeetingInfo call.
        startWithMeetingInfo(context,"","");
    }

    /**
     * 登陆时若需要加入会议，则携带正确的会议号和密码
     */
    public static void startWithMeetingInfo(Context context, String meetingNumber, String meetingPwd) {
        // The statics are written before startActivity so the new instance reads them. They are
        // shared, so this also replaces the values seen by any instance that is already open.
        joinMeetingId = meetingNumber;
        joinMeetingPwd = meetingPwd;
        context.startActivity(new Intent(context,SettingsLoginDialogV2.class));
    }

    @Override
    public void onLoginError(VPanelThrowable throwable) {
        LoadingUtil.dismissLoading();
        // While a fingerprint prompt is open, the four account errors listed clear the stored
        // fingerprint login and close the prompt; other errors leave it open. In every case the
        // error text is then shown as a toast.
        if (touchIdDialog != null) {
            switch (throwable.getErrorCode()) {
                case UID_PWD_ERROR:
                case ACCOUNT_NOT_EXIST:
                case ACCOUNT_EXPIRED:
                case ACCOUNT_STATE_DISABLE:
                    SafeSettingDialog.clearFingerprintLogin(getBaseContext());
                    touchIdDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
        showLoginError(throwable);
    }

    @Override
    public void onLoginSuccess(LoginInfo data) {
        // Only shows a toast and posts LOGIN_SUCCESS; the session is saved when onUIEventHandler
        // receives that event.
        ToastUtil.showToast(this,getString(R.string.login_succeed));
        EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.LOGIN_SUCCESS, data));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCloseLoginEvent(CloseLoginEvent closeLoginEvent) {
        finish();
    }

    /**
     * 处理微信授权成功事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerWechatLogin(WechatUiEvent wechatUiEvent) {
        // Only type 0 events are handled, and their data is cast to WechatUserInfo; other types
        // are ignored.
        if (wechatUiEvent.getType() == 0) {
            WechatUserInfo wechatUserInfo = (WechatUserInfo) wechatUiEvent.getData();
            LoginInfo loginInfo = new LoginInfo();
            loginInfo.setAccessToken(wechatUserInfo.getAccessToken());
            // String concatenation turns whatever getPhoneNumber returns into text, so a null
            // object becomes the text null.
            loginInfo.setCellPhone(wechatUserInfo.getPhoneNumber()+"");
            loginInfo.setDisplayName(wechatUserInfo.getDisplayName());
            loginInfo.setEmail(wechatUserInfo.getEmail());
            loginInfo.setUserId(wechatUserInfo.getUserId());
            LogUtil.verbose("xm--handlerWechatLogin():LoginInfo:" + loginInfo.toString());
            // A bound account re-posts LOGIN_SUCCESS with the LoginInfo built here, which
            // onUIEventHandler saves. An unbound account stores the nickname and access token and
            // opens BindTelActivity without closing this screen.
            if (wechatUserInfo.isBind()) {
                EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.LOGIN_SUCCESS, loginInfo));
            } else {
                LoadingUtil.dismissLoading();
                //跳转绑定手机界面
                SpUtil.putString2(this,"nick_name",wechatUserInfo.getNickName());
                VPanelLoginSession.setAccessToken(loginInfo.getAccessToken());
                startActivity(new Intent(this,BindTelActivity.class));
            }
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
        //touch id进行自动登陆(获取账号、密码进行登陆)
        String userAuthName = SpUtil.getString2(getBaseContext(),"user_authenticate_name","");
        String userAuth = SpUtil.getString2(getBaseContext(),"user_authenticate","");
        boolean open_fingerprint = SpUtil.getBoolean2(getBaseContext(),
                "is_open_fingerprint",false);
        boolean isHasEnroll = FingerPrintUtil.getInstance().hasEnrolledFingerprints(getBaseContext());
        if (TextUtils.isEmpty(userAuthName) ||
                TextUtils.isEmpty(userAuth) ||
                !open_fingerprint || !isHasEnroll) {
            SafeSettingDialog.clearFingerprintLogin(getApplicationContext());
            return;
        }
        // On a successful scan this decrypts the stored secret and calls loginByCredentials; the
        // result arrives through onLoginSuccess or onLoginError like a manual login.
        touchIdDialog = new TouchIdDialog(SettingsLoginDialogV2.this){
            @Override
            public void onAuthSuccess(FingerprintManager.AuthenticationResult authResult) {
                super.onAuthSuccess(authResult);
                LoadingUtil.showLoading(SettingsLoginDialogV2.this);
                String userAuthNameInner = userAuthName;
                String userAuthInner = EncryUtils.getInstance().decrypt(userAuth,
                        "user_authenticate");
                presenter.loginByCredentials(userAuthNameInner,userAuthInner);
            }
        };
        touchIdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The identity check keeps a late dismissal of an older prompt from clearing the
                // field after a newer onStart has replaced it.
                if (dialog == touchIdDialog) {
                    touchIdDialog = null;
                }
            }
        });
        touchIdDialog.startAuthentication();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUIEventHandler(UIEvent uiEvent) {
        // Null data or data that is not LoginInfo only closes the screen, without saving anything.
        // Event types other than LOGIN_SUCCESS are ignored.
        if (uiEvent.getType() == UIEvent.EventBusMsgType.LOGIN_SUCCESS){
            Object obj = uiEvent.getData();
            if (obj == null) {
                finish();
                return;
            }
            if (!(obj instanceof LoginInfo)){
                finish();
                return;
            }
            handleLoginInfo((LoginInfo)obj);
        }
    }

    @MainThread
    private void handleLoginInfo(LoginInfo loginInfo) {
        // Clears the nickname stored by the unbound-WeChat path in handlerWechatLogin.
        SpUtil.putString2(this,"nick_name","");
        LogUtil.debug("xm--登陆信息--loginInfo==" + loginInfo.toString());
        saveLoginAndEnter(loginInfo);
    }

    @MainThread
    private void shakePhoneInput() {
        phoneEditText.startAnimation(getShakeAnimation());
    }

    @MainThread
    private void shakeVerificationInput() {
        verificationEditText.startAnimation(getShakeAnimation());
    }

    /**
     * 保存登陆信息并进行加入会议或者跳转会议页面操作
     */
    private void saveLoginAndEnter(LoginInfo loginInfo) {
        // The session is saved before the fingerprint login state is checked and before any screen
        // or event depends on the login.
        saveSession(loginInfo);
        SafeSettingDialog.checkFingerprintLoginState(getBaseContext());
        // With no meeting id, the meeting screen opens unless SettingsDialog.isShowing, and
        // CHANGE_USERNAME is posted. Otherwise the stored id and password are posted in a
        // JoinMeetingFromWebEvent. The statics are not reset here, so they stay until the next
        // start call.
        if (TextUtils.isEmpty(joinMeetingId)) {
            if (!SettingsDialog.isShowing){
                startActivity(new Intent(this,JoiningMeetingActivityV2.class));
            }
            //通知用户名变更
            EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.CHANGE_USERNAME, loginInfo));
        } else {//要加入会议，将密码和会议号页面返回
            JoinMeetingFromWebEvent event = new JoinMeetingFromWebEvent();
            event.setMeetingId(joinMeetingId);
            event.setMeetingPwd(joinMeetingPwd);
            EventBus.getDefault().post(event);
        }
        // The loading shown before loginByVerifyCode or loginByCredentials is dismissed here on
        // success and in onLoginError on failure.
        LoadingUtil.dismissLoading();
        finish();
    }

    private Animation getShakeAnimation() {
        if (shakeAnimation != null) {
            return shakeAnimation;
        }
        // Loaded once; CycleInterpolator(7f) repeats the animation's motion for seven cycles
        // within its duration.
        shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
        //修改动画的移动次数和间隔时间
        CycleInterpolator cycleInterpolator = new CycleInterpolator(7f);
        shakeAnimation.setInterpolator(cycleInterpolator);
        return shakeAnimation;
    }

    @MainThread
    private void showLoginError(VPanelThrowable throwable) {
        // The message text comes from the throwable, resolved against the application context.
        Toast.makeText(this,throwable.getErrorMessage(getApplicationContext()),Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // Finishes after the default back handling and, unlike toolbar back, posts no
        // CloseJoinMeetingEvent.
        super.onBackPressed();

        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.info("xm--SettingsLoginDialogV2 onDestroy()");
        // Cancels pending SMS requests and releases the presenter. The null checks cover a destroy
        // that happens before findViews or setupData has run.
        if (verificationTextView != null) {
            verificationTextView.cancelRequests();
        }
        if (presenter != null) {
            presenter.release();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtil.info("xm--onConfigurationChanged():" + getResources().getConfiguration().orientation);
        // The agreement text is rebuilt only on a change to portrait; setupAgreementText clears
        // the pieces and adds a new one-shot layout listener.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            LogUtil.info("xm--onConfigurationChanged()--竖屏:" + getResources().getConfiguration().orientation);
            setupAgreementText();
        }
    }
}
