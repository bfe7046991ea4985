/*
 * Runs a forgot-password screen that resets the password through an emailed verification code.
 * Tapping the code view validates the email and asks the presenter whether an account uses it. A
 * positive answer opens a confirm dialog, and only then does CustomVerificationTextView send the
 * code. The register button validates email, code, password and confirmation in order, shows
 * loading and calls presenter.resetPassword. The presenter reports back through the contract
 * callbacks. onDestroy releases the presenter and cancels pending code requests and the countdown.
 */
package com.drarerex.ralsalio.view.login_v2;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.MainThread;

import com.jakewharton.rxbinding2.view.RxView;
import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.bean.LoginInfo;
import com.drarerex.ralsalio.network.bean.UserIdIsExistInfo;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.presentation.login_v2.SettingsForgetPwdByEmailPresenterV2;
import com.drarerex.ralsalio.presentation.login_v2.contract.SettingsForgetPwdByEmailContractV2;
import com.drarerex.ralsalio.view.BaseSettingsDialog;
import com.drarerex.ralsalio.view.ConfirmDialog;
import com.drarerex.ralsalio.view.OnDialogButtonClickListener;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.drarerex.ralsalio_phone.utils.RegexUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*
 * 忘记密码-邮箱方式
 */
public class SettingsForgetPwdByEmailDialogV2 extends BaseSettingsDialog
        implements SettingsForgetPwdByEmailContractV2.View {

    private EditText emailInput;
    private CustomVerificationTextView verificationView;
    private EditText verificationCodeInput;
    private EditText pwdInput;
    private ImageView pwdEyeToggle;
    private ImageView verifyPwdEyeToggle;
    private EditText verifyPwdInput;
    private Button registerButton;
    private TextView forgetByPhoneView;

    /**
     * Created and attached in findViews and released in onDestroy. Results come back through
     * onCheckUserIdError, onUserIdExistResult, onResetPwdError and onLoginSuccess.
     */
    private SettingsForgetPwdByEmailPresenterV2 presenter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingsForgetPwdByEmailDialogV2.class));
    }

    private Animation shakeAnimation;
    /**
     * These fields are set by the register click handler as each check passes. After a failed
     * attempt they may hold a mix of new and earlier values.
     */
    private String email;
    private String verifyCode;
    private String password;

    /**
     * 显示发送验证码的的确认dialog
     */
    private void showEmailConfirmDialog(final String email) {
        // The address is the one onUserIdExistResult checked. It is shown in the prompt and the
        // code is sent to it, so the user confirms the exact address.
        ConfirmDialog dialog = new ConfirmDialog(this, getString(R.string.check_email), getString(R.string.sendVerifyCodeToThisEmail) + email);
        dialog.setOnDialogButtonClickListener(new OnDialogButtonClickListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                LoadingUtil.showLoading(SettingsForgetPwdByEmailDialogV2.this);
                // Loading is shown just before sending. CustomVerificationTextView dismisses it in
                // both its success and error callbacks and starts its own countdown only on
                // success.
                verificationView.sendEmailCode(email,1);
            }
        });
        dialog.show();
    }

    /**
     * Loaded lazily on first use and then cached, so all four shake methods reuse one Animation
     * instance.
     */
    private Animation getShakeAnimation() {
        if (null != shakeAnimation) {
            return shakeAnimation;
        }
        shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
        // CycleInterpolator(7f) repeats the animation's motion seven times within its duration,
        // which produces the back-and-forth shake.
        CycleInterpolator cycleInterpolator = new CycleInterpolator(7f);
        shakeAnimation.setInterpolator(cycleInterpolator);
        return shakeAnimation;
    }

    @MainThread
    private void shakeEmailInput() {
        emailInput.startAnimation(getShakeAnimation());
    }

    @MainThread
    private void shakeVerifyCodeInput() {
        verificationCodeInput.startAnimation(getShakeAnimation());
    }

    @MainThread
    private void shakePwdInput() {
        pwdInput.startAnimation(getShakeAnimation());
    }

    @MainThread
    private void shakeVerifyPwdInput() {
        verifyPwdInput.startAnimation(getShakeAnimation());
    }

    @Override
    protected void findViews() {
        emailInput = (EditText) getContentContainer().findViewById(R.id.et_email);
        verificationView = (CustomVerificationTextView) getContentContainer().findViewById(R.id.tv_verification);
        verificationCodeInput = (EditText) getContentContainer().findViewById(R.id.et_verification);
        pwdInput = (EditText) getContentContainer().findViewById(R.id.et_pwd);
        pwdEyeToggle = (ImageView) getContentContainer().findViewById(R.id.img_eye);
        verifyPwdEyeToggle = (ImageView) getContentContainer().findViewById(R.id.img_verify_eye);
        verifyPwdInput = (EditText) getContentContainer().findViewById(R.id.et_verify_pwd);
        registerButton = (Button) getContentContainer().findViewById(R.id.btn_register);
        forgetByPhoneView = (TextView) getContentContainer().findViewById(R.id.tv_forget_pwd_by_phone);
        setNextVisible(false);
        // The presenter is created and attached here, and the click handlers in setupListeners
        // call it. findViews must therefore run before those handlers fire.
        presenter = new SettingsForgetPwdByEmailPresenterV2();
        presenter.attachView(this);


    }

    @Override
    protected void setupData() {

    }

    @Override
    protected void setupListeners() {
        setOnBackClickListener(new OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        // throttleFirst passes the first tap and drops any others within 500 ms. For taps at 0 ms
        // and 300 ms only the first is handled; one at 600 ms is handled again.
        RxView.clicks(registerButton)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // 邮箱
                        email = emailInput.getText().toString().trim();
                        // Each check shows its own toast, shakes the offending field and returns.
                        // Only the first failing field is reported per tap.
                        if (TextUtils.isEmpty(email)) {
                            ToastUtil.showToast(SettingsForgetPwdByEmailDialogV2.this, getString(R.string.empty_email));
                            shakeEmailInput();
                            return;
                        }
                        if (!RegexUtil.isEmail(email)) {
                            ToastUtil.showToast(SettingsForgetPwdByEmailDialogV2.this, getString(R.string.email_input_error));
                            shakeEmailInput();
                            return;
                        }
                        // 验证码
                        verifyCode = verificationCodeInput.getText().toString().trim();
                        if (TextUtils.isEmpty(verifyCode)) {
                            ToastUtil.showToast(SettingsForgetPwdByEmailDialogV2.this, getString(R.string.enterVerifCodePlease));
                            shakeVerifyCodeInput();
                            return;
                        }
                        // 密码
                        password = pwdInput.getText().toString().trim();
                        if (TextUtils.isEmpty(password)) {
                            ToastUtil.showToast(SettingsForgetPwdByEmailDialogV2.this, getString(R.string.enterPwdPlease));
                            shakePwdInput();
                            return;
                        }
                        if (!RegexUtil.isPassword(password)) {
                            // The length test only picks the message. An 8-character password
                            // rejected by RegexUtil gets the "other" error, while a 3- or
                            // 20-character one gets the length error.
                            if (password.length() >= 6 && password.length() <= 16) {
                                ToastUtil.showToast(SettingsForgetPwdByEmailDialogV2.this, getString(R.string.pwd_other_error_toast));
                            } else {
                                ToastUtil.showToast(SettingsForgetPwdByEmailDialogV2.this, getString(R.string.pwd_length_error_toast));
                            }
                            shakePwdInput();
                            return;
                        }
                        String verifyPwd = verifyPwdInput.getText().toString().trim();
                        if (TextUtils.isEmpty(verifyPwd)) {
                            ToastUtil.showToast(SettingsForgetPwdByEmailDialogV2.this, getString(R.string.enterConfirmPwdPlease));
                            shakeVerifyPwdInput();
                            return;
                        }
                        // Both values were trimmed, so "abc123 " and "abc123" count as equal.
                        if (!password.equals(verifyPwd)) {
                            ToastUtil.showToast(SettingsForgetPwdByEmailDialogV2.this, getString(R.string.twoEnteredPwdNotEqual));
                            shakeVerifyPwdInput();
                            return;
                        }
                        // Loading stays visible until a presenter callback. onResetPwdError
                        // dismisses it on failure.
                        LoadingUtil.showLoading(SettingsForgetPwdByEmailDialogV2.this);
                        presenter.resetPassword(email, password, verifyCode);
                    }
                });
        // 密码
        RxView.clicks(pwdEyeToggle)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // The selected state drives visibility: selected shows the password in
                        // plain text, unselected masks it.
                        pwdEyeToggle.setSelected(!pwdEyeToggle.isSelected());
                        if (pwdEyeToggle.isSelected()) {
                            pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        } else {
                            pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        }
                        // After the input type changes, the cursor is placed at the trimmed text
                        // length, but only when the field has focus and is not empty.
                        if (pwdInput.isFocused()) {
                            String pwd = pwdInput.getText().toString().trim();
                            if (!TextUtils.isEmpty(pwd)) {
                                pwdInput.setSelection(pwd.length());
                            }
                        }
                    }
                });

        RxView.clicks(verifyPwdEyeToggle)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Works the same way as the first eye toggle, but for the confirmation
                        // field.
                        verifyPwdEyeToggle.setSelected(!verifyPwdEyeToggle.isSelected());
                        if (verifyPwdEyeToggle.isSelected()) {
                            verifyPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        } else {
                            verifyPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        }
                        if (verifyPwdInput.isFocused()) {
                            String pwd = verifyPwdInput.getText().toString().trim();
                            if (!TextUtils.isEmpty(pwd)) {
                                verifyPwdInput.setSelection(pwd.length());
                            }
                        }
                    }
                });

        // 验证码发送
        RxView.clicks(verificationView)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // 邮箱
                        String email = emailInput.getText().toString().trim();
                        if (TextUtils.isEmpty(email)) {
                            ToastUtil.showToast(SettingsForgetPwdByEmailDialogV2.this, getString(R.string.empty_email));
                            shakeEmailInput();
                            return;
                        }
                        if (!RegexUtil.isEmail(email)) {
                            ToastUtil.showToast(SettingsForgetPwdByEmailDialogV2.this, getString(R.string.email_input_error));
                            shakeEmailInput();
                            return;
                        }
                        // No code is sent yet. The presenter's answer arrives in
                        // onUserIdExistResult or onCheckUserIdError, and only a positive result
                        // leads to the confirm dialog.
                        presenter.checkUserIdExist(email);
                    }
                });
        // forgetByPhoneView
        RxView.clicks(forgetByPhoneView)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        Intent intent = new Intent(SettingsForgetPwdByEmailDialogV2.this, SettingsForgetPwdByPhoneDialogV2.class);
                        startActivity(intent);
                        // Finishing here means pressing back from the phone screen will not return
                        // to this email screen.
                        finish();
                    }
                });
    }

    @Override
    public void onCheckUserIdError(VPanelThrowable t) {
        LoadingUtil.dismissLoading();
        ToastUtil.showToast(SettingsForgetPwdByEmailDialogV2.this, t.getErrorMessage(SettingsForgetPwdByEmailDialogV2.this));
    }

    @Override
    public void onUserIdExistResult(UserIdIsExistInfo userIdIsExistInfo, String id) {
        LoadingUtil.dismissLoading();
        if (userIdIsExistInfo.isExist()) {
            // The id passed back by the presenter is the address shown in the dialog and used for
            // sending, not whatever the email field holds now.
            showEmailConfirmDialog(id);
        } else {
            ToastUtil.showToast(SettingsForgetPwdByEmailDialogV2.this, getString(R.string.This_mailbox_has_not_been_bound_account));
        }
    }

    @Override
    public void onResetPwdError(VPanelThrowable t) {
        LoadingUtil.dismissLoading();
        ToastUtil.showToast(SettingsForgetPwdByEmailDialogV2.this, t.getErrorMessage(SettingsForgetPwdByEmailDialogV2.this));
    }

    @Override
    public void onLoginSuccess(LoginInfo loginInfo) {
        loginWithNewPassword(loginInfo);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUiEvent(UIEvent event) {
        // Delivered on the main thread because of ThreadMode.MAIN. Any other event type is
        // ignored.
        if (event.getType() == UIEvent.EventBusMsgType.LOGIN_SUCCESS) {
            finish();
        }
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.forgotPwd);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_forget_pwd_by_email_v2;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null checks cover a destroy that happens before findViews has assigned these fields.
        if(presenter!=null){
            presenter.release();
        }
        if(verificationView!=null){
            // Stops the countdown and disposes the latest code request, so the timer no longer
            // updates this view after destruction.
            verificationView.cancelRequests();
        }
    }
}
