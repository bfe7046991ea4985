/*
 * Runs an email sign-up screen that checks its fields locally and hands the server work to
 * SettingsRegisterByEmailPresenterV2, which answers through the View callbacks below. Tapping the
 * verification view validates the address and asks the presenter whether it already exists.
 * onUserIdExistResult then either offers password login or confirms and sends a code. The register
 * button checks email, code, password and confirmation in that order and shakes the first bad
 * field before presenter.register runs. onRegisterSuccess stores the session and opens the home
 * screen, and onDestroy releases the presenter and cancels pending code requests.
 */
package com.drarerex.ralsalio.view.login_v2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.MainThread;
import androidx.core.content.ContextCompat;

import com.jakewharton.rxbinding2.view.RxView;
import com.drarerex.ralsalio.bean.MultipleTextInfo;
import com.drarerex.ralsalio.dialog.PrivacyPolicyDialog;
import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.bean.LoginInfo;
import com.drarerex.ralsalio.network.bean.UserIdIsExistInfo;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.presentation.login_v2.SettingsRegisterByEmailPresenterV2;
import com.drarerex.ralsalio.presentation.login_v2.contract.SettingsRegisterByMailContractV2;
import com.drarerex.ralsalio.v3.Event.RefreshDataEvent;
import com.drarerex.ralsalio.v3.MainActivityV3;
import com.drarerex.ralsalio.view.BaseSettingsDialog;
import com.drarerex.ralsalio.view.ConfirmDialog;
import com.drarerex.ralsalio.view.MultipleTextViewGroup;
import com.drarerex.ralsalio.view.OnDialogButtonClickListener;
import com.drarerex.ralsalio.view.SafeSettingDialog;
import com.drarerex.ralsalio.view.ServiceTermsDialog;
import com.drarerex.ralsalio.view.WarningDialog;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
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

/**
 * Screen hosted by BaseSettingsDialog, which supplies the layout hooks and the title bar. It also
 * acts as the presenter's view, so every network result comes back through the overridden contract
 * methods.
 */
public class SettingsRegisterByEmailDialogV2 extends BaseSettingsDialog implements
        SettingsRegisterByMailContractV2.View {

    private EditText emailEdit;
    private EditText verificationEdit;
    private EditText pwdEdit;
    private EditText verifyPwdEdit;
    private Button registerButton;
    private ImageView eyeImage;
    private ImageView verifyEyeImage;
    private ImageView switchImage;
    /**
     * Tapping this view starts the existence check. It also sends the email code once the user
     * confirms.
     */
    private CustomVerificationTextView verificationView;

    /**
     * Tap target for the agreement switch. Clicks here flip the selected state of switchImage.
     */
    private View switchClickView;

    /**
     * Created and attached in findViews, then released in onDestroy. It must exist before any
     * listener set up in setupListeners fires.
     */
    private SettingsRegisterByEmailPresenterV2 presenter;

    /**
     * Filled from the trimmed inputs only when the register click passes each earlier check, then
     * passed to presenter.register.
     */
    private String email;
    private String verifyCode;
    private String password;
    private MultipleTextViewGroup agreementView;

    /**
     * Asks the user to confirm the address before any code is sent. Cancelling does nothing, so no
     * request is made and no loading indicator is shown.
     */
    private void showSendCodeConfirmDialog(final String emailText) {
        // The address is the one reported by onUserIdExistResult, and the code is sent to it.
        final ConfirmDialog dialog = new ConfirmDialog(this, getString(R.string.check_email),
                getString(R.string.sendVerifyCodeToThisEmail) + emailText);
        dialog.setOnDialogButtonClickListener(new OnDialogButtonClickListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                LoadingUtil.showLoading(SettingsRegisterByEmailDialogV2.this);
                // The loading indicator shown just above is left to be dismissed by whatever
                // handles the result of this send.
                verificationView.sendEmailCode(emailText, 0);
            }
        });
        dialog.show();
    }

    /**
     * Reached after presenter.register succeeds. The loading indicator shown on the register click
     * is dismissed inside saveLoginInfo.
     */
    @Override
    public void onRegisterSuccess(LoginInfo data) {

        ToastUtil.showToast(this, getString(R.string.registerSucceed));
        saveLoginInfo(data);
        // Other screens listening for LOGIN_SUCCESS receive the login data. This screen's own
        // handleUiEvent also gets it and calls finish.
        EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.LOGIN_SUCCESS, data));

    }

    /**
     * Failure path for presenter.register: the spinner is removed and the message that
     * VPanelThrowable resolves for this context is shown.
     */
    @Override
    public void onRegisterError(VPanelThrowable throwable) {
        LoadingUtil.dismissLoading();
        ToastUtil.showToast(this, throwable.getErrorMessage(this));
    }

    @Override
    public void onCheckUserIdError(VPanelThrowable throwable) {
        LoadingUtil.dismissLoading();
        ToastUtil.showToast(this, throwable.getErrorMessage(this));

    }

    @Override
    public void onUserIdExistResult(final UserIdIsExistInfo data, final String emailAddress) {
        LoadingUtil.dismissLoading();
        if (data.isExist()) {
            WarningDialog dialog = new WarningDialog(this,
                    this.getString(R.string.thisEmailIsRegisteredLoginByVerifyCode));
            dialog.setButtonListener(new OnDialogButtonClickListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    // If the password login screen is already open, it is not launched a second
                    // time. Instead the address is broadcast so that screen can take it, and this
                    // screen closes either way.
                    if (!SettingsLoginDialogV2ByPwd.isShowing()) {
                        SettingsLoginDialogV2ByPwd.launchWithAccount(SettingsRegisterByEmailDialogV2.this, emailAddress);
                    }else{
                        EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.PHONE_OR_EMAIL_IS_REGISTERED, emailAddress));
                    }
                    finish();
                }
            });
            dialog.show();

        } else {
            showSendCodeConfirmDialog(emailAddress);

        }
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.string_register_by_email);
    }

    /**
     * Runs the post-registration steps in order: store the session, refresh the fingerprint login
     * state, drop the spinner, ask the current fragment to reload, and go home.
     */
    private void saveLoginInfo(LoginInfo data) {
        saveSession(data);

        SafeSettingDialog.checkFingerprintLoginState(getBaseContext());

        LoadingUtil.dismissLoading();
        EventBus.getDefault().post(new RefreshDataEvent(RefreshDataEvent.FragmentType.CURRENT_FRAGMENT));
        // The login screen only closes on LOGIN_SUCCESS, so the home screen is opened here.
        Intent home = new Intent(this, MainActivityV3.class);
        // NEW_TASK allows the start from this context, and CLEAR_TOP closes any activities above
        // an existing MainActivityV3 instead of stacking another copy.
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(home);
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_register_by_email_v2;
    }

    /**
     * Binds every view from the content container and creates the presenter. Both must be done
     * before setupListeners subscribes to clicks.
     */
    @Override
    protected void findViews() {
        emailEdit = getContentContainer().findViewById(R.id.et_email);
        verificationView = getContentContainer().findViewById(R.id.tv_verification);
        verificationEdit = getContentContainer().findViewById(R.id.et_verification);
        pwdEdit = getContentContainer().findViewById(R.id.et_pwd);
        eyeImage = getContentContainer().findViewById(R.id.img_eye);
        verifyEyeImage = getContentContainer().findViewById(R.id.img_verify_eye);
        verifyPwdEdit = getContentContainer().findViewById(R.id.et_verify_pwd);
        registerButton = getContentContainer().findViewById(R.id.btn_register);
        switchClickView = getContentContainer().findViewById(R.id.ivSwitch_click);

        switchImage = getContentContainer().findViewById(R.id.ivSwitch);
        // Starts with the agreement marked as accepted, so the register button is enabled until
        // the user turns the switch off.
        switchImage.setSelected(true);

        agreementView = (MultipleTextViewGroup) getContentContainer().findViewById(R.id.tv_read_and_agree);

        // Hides the title bar's next action; this screen uses its own register button instead.
        setNextVisible(false);
        presenter = new SettingsRegisterByEmailPresenterV2();
        presenter.attachView(this);

        // The agreement text is built once, after the first layout pass, and the listener then
        // removes itself. Without the removal, the text views would be cleared and rebuilt on
        // every layout.
        agreementView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                agreementView.clearTextViews();
                ArrayList<MultipleTextInfo> list = new ArrayList<>();
                list.add(new MultipleTextInfo(getString(R.string.read_and_agree_privacy), Color.parseColor("#333333")));
                list.add(new MultipleTextInfo(getString(R.string.user_license_agreement), Color.parseColor("#FF9300")));
                list.add(new MultipleTextInfo(getString(R.string.and), Color.parseColor("#333333")));
                list.add(new MultipleTextInfo(getString(R.string.privacy_policy), Color.parseColor("#FF9300")));
                agreementView.setTextViewsV2(list);
                agreementView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // Positions 1 and 3 match the license-agreement and privacy-policy entries in the list
        // built above. Positions 0 and 2 are plain text and do nothing.
        agreementView.setOnMultipleTVItemClickListener(new MultipleTextViewGroup.OnMultipleTVItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position == 1) {
                    String url;
                    // The page language follows SystemUtil.isChineseLanguage: the Chinese page
                    // when it returns true, the English one otherwise.
                    url = SystemUtil.isChineseLanguage(SettingsRegisterByEmailDialogV2.this) ? "https://www.company.example/pages/product/agreement.html" : "https://www.company.example/pages/product/agreement_en.html";
                    ServiceTermsDialog.launch(SettingsRegisterByEmailDialogV2.this, url);
                }
                if (position == 3) {
                    //隐私条款
                    String url;
                    url = SystemUtil.isChineseLanguage(SettingsRegisterByEmailDialogV2.this) ? "https://www.company.example/pages/product/law.html" : "https://www.company.example/pages/product/law_en.html";
                    PrivacyPolicyDialog.start(SettingsRegisterByEmailDialogV2.this, url);
                }
            }
        });

    }

    @Override
    protected void setupData() {

    }

    @Override
    protected void setupListeners() {
        setOnBackClickListener(new OnBackClickListener() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }
        });

        // throttleFirst passes the first click and drops any others within 500 ms. For example,
        // two taps 200 ms apart trigger only one validation and one register request.
        RxView.clicks(registerButton)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        email = emailEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(email)) {
                            ToastUtil.showToast(SettingsRegisterByEmailDialogV2.this, getString(R.string.empty_email));
                            shakeEmailField();
                            return;
                        }
                        if (!RegexUtil.isEmail(email)) {
                            ToastUtil.showToast(SettingsRegisterByEmailDialogV2.this, getString(R.string.email_input_error));
                            shakeEmailField();
                            return;
                        }
                        verifyCode = verificationEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(verifyCode)) {
                            ToastUtil.showToast(SettingsRegisterByEmailDialogV2.this, getString(R.string.enterVerifCodePlease));
                            shakeVerifyCodeField();
                            return;
                        }
                        password = pwdEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(password)) {
                            ToastUtil.showToast(SettingsRegisterByEmailDialogV2.this, getString(R.string.enterPwdPlease));
                            shakePwdField();
                            return;
                        }
                        // When the password fails the rule, the toast depends on its length. With
                        // 5 characters the length message appears; with 8 characters the
                        // other-error message appears, because 8 lies in 6..16 inclusive.
                        if (!RegexUtil.isValidPassword(password)) {
                            if (password.length() >= 6 && password.length() <= 16) {
                                ToastUtil.showToast(SettingsRegisterByEmailDialogV2.this, getString(R.string.pwd_other_error_toast));
                            } else {
                                ToastUtil.showToast(SettingsRegisterByEmailDialogV2.this, getString(R.string.pwd_length_error_toast));
                            }
                            shakePwdField();
                            return;
                        }
                        String verifyPwd = verifyPwdEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(verifyPwd)) {
                            ToastUtil.showToast(SettingsRegisterByEmailDialogV2.this, getString(R.string.enterConfirmPwdPlease));
                            shakeVerifyPwdField();
                            return;
                        }

                        // The comparison uses the trimmed values. So "abc123 " and "abc123" count
                        // as equal.
                        if (!password.equals(verifyPwd)) {
                            ToastUtil.showToast(SettingsRegisterByEmailDialogV2.this, getString(R.string.twoEnteredPwdNotEqual));
                            shakeVerifyPwdField();
                            return;
                        }

                        // The spinner stays up until onRegisterError or saveLoginInfo dismisses
                        // it.
                        LoadingUtil.showLoading(SettingsRegisterByEmailDialogV2.this);
                        presenter.register(password, email, verifyCode);

                    }
                });
        // Keeps the register button tied to the switch. When the switch is unselected, the button
        // is grayed out and disabled, so no register click can reach validation.
        RxView.clicks(switchClickView).throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                switchImage.setSelected(!switchImage.isSelected());
                if (!switchImage.isSelected()) {
                    registerButton.setBackground(ContextCompat.getDrawable(SettingsRegisterByEmailDialogV2.this, R.drawable.save_pwd_bg_gray));
                    registerButton.setEnabled(false);
                } else {
                    registerButton.setBackground(ContextCompat.getDrawable(SettingsRegisterByEmailDialogV2.this, R.drawable.save_pwd_bg));
                    registerButton.setEnabled(true);
                }
            }
        });

        // Toggles the password field between visible and masked text. The selected state of
        // eyeImage records which mode is active.
        RxView.clicks(eyeImage).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        eyeImage.setSelected(!eyeImage.isSelected());
                        if (eyeImage.isSelected()) {
                            pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        } else {
                            pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        }
                        // Changing the input type can move the cursor, so a focused field gets its
                        // cursor set back to the length of its trimmed text.
                        if (pwdEdit.isFocused()) {
                            String pwd = pwdEdit.getText().toString().trim();
                            if (!TextUtils.isEmpty(pwd))
                                pwdEdit.setSelection(pwd.length());
                        }
                    }
                });
        // Same visibility toggle as above, applied to the confirmation field and driven by
        // verifyEyeImage.
        RxView.clicks(verifyEyeImage).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        verifyEyeImage.setSelected(!verifyEyeImage.isSelected());
                        if (verifyEyeImage.isSelected()) {
                            verifyPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        } else {
                            verifyPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        }
                        if (verifyPwdEdit.isFocused()) {
                            String pwd = verifyPwdEdit.getText().toString().trim();
                            if (!TextUtils.isEmpty(pwd))
                                verifyPwdEdit.setSelection(pwd.length());
                        }
                    }
                });
        // Applies the same two email checks as the register button. Only a valid address reaches
        // presenter.checkUserIdExist, whose result arrives in onUserIdExistResult.
        RxView.clicks(verificationView).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        String text = emailEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(text)) {
                            ToastUtil.showToast(SettingsRegisterByEmailDialogV2.this, getString(R.string.empty_email));
                            shakeEmailField();
                            return;
                        }
                        if (!RegexUtil.isEmail(text)) {
                            ToastUtil.showToast(SettingsRegisterByEmailDialogV2.this, getString(R.string.email_input_error));
                            shakeEmailField();
                            return;
                        }

                        presenter.checkUserIdExist(text);
                    }
                });
    }

    /**
     * Delivered on the main thread, so finish runs on the UI thread. Every event type other than
     * LOGIN_SUCCESS is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUiEvent(UIEvent event) {
        if(event.getType() == UIEvent.EventBusMsgType.LOGIN_SUCCESS){
            finish();
        }
    }

    /**
     * A single cached animation shared by all four shake methods. It is loaded on first use by
     * getShakeAnimation.
     */
    private Animation shakeAnimation;

    /**
     * Loads the shake animation once from the application context and keeps it for reuse.
     * CycleInterpolator(7) makes the motion swing back and forth seven times within the
     * animation's duration.
     */
    private Animation getShakeAnimation() {
        if (shakeAnimation != null) {
            return shakeAnimation;
        }
        shakeAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.shake);
        CycleInterpolator cycleInterpolator = new CycleInterpolator(7);

        shakeAnimation.setInterpolator(cycleInterpolator);

        return shakeAnimation;
    }

    /**
     * 输入框抖动动画效果
     */
    @MainThread
    private void shakeEmailField() {
        emailEdit.startAnimation(getShakeAnimation());
    }

    /**
     * 输入框抖动动画效果
     */
    @MainThread
    private void shakeVerifyCodeField() {
        verificationEdit.startAnimation(getShakeAnimation());
    }

    /**
     * 输入框抖动动画效果
     */
    @MainThread
    private void shakePwdField() {
        pwdEdit.startAnimation(getShakeAnimation());
    }

    /**
     * 输入框抖动动画效果
     */
    @MainThread
    private void shakeVerifyPwdField() {
        verifyPwdEdit.startAnimation(getShakeAnimation());
    }

    /**
     * The null checks cover the case where findViews never ran. Cancelling verificationView's
     * requests stops a pending code send from reporting back to a destroyed screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.release();
        }
        if (verificationView != null) {
            verificationView.cancelRequests();
        }

    }

    /**
     * Launches this screen from any Context through a plain explicit Intent with no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SettingsRegisterByEmailDialogV2.class);
        context.startActivity(intent);
    }
}
