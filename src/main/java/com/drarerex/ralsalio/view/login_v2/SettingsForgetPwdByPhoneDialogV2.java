/*
 * A password-reset screen for phone-based accounts. It collects a phone number, SMS code, new
 * password and its confirmation, checks them locally, and passes the reset to a presenter. Tapping
 * the verification view checks the phone format and asks the presenter whether the number exists;
 * a positive answer opens a confirm dialog before the verification view sends the SMS. The
 * register button checks every field in a fixed order, shows loading and calls resetPassword. The
 * presenter answers through the contract callbacks: onResetPwdError on failure and onLoginSuccess
 * on success. The presenter is attached in findViews and released in onDestroy.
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
import com.drarerex.ralsalio.network.bean.PhoneNumIsExistInfo;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.presentation.login_v2.SettingsForgetPwdByPhonePresenterV2;
import com.drarerex.ralsalio.presentation.login_v2.contract.SettingsForgetPwdByPhoneContractV2;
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

/**
 * As the contract's View, this screen receives the presenter's results through the four on*
 * callbacks below.
 */
public class SettingsForgetPwdByPhoneDialogV2 extends BaseSettingsDialog implements SettingsForgetPwdByPhoneContractV2.View {

    private EditText etPhone;
    private EditText etVerifyCode;
    private EditText etPwd;
    private EditText etConfirmPwd;
    private Button btnRegister;
    private TextView tvForgetPwdByEmail;
    private ImageView imgEye;
    private ImageView imgVerifyEye;
    /**
     * A custom view that both triggers the SMS send and holds the requests that onDestroy cancels.
     */
    private CustomVerificationTextView tvVerification;

    /**
     * Written by both the register and the verification click handlers, so it holds whichever
     * number was read last.
     */
    private String phoneNumber;
    private String verificationCode;
    private String password;
    /**
     * Built lazily by getShakeAnimation and shared by all four input fields.
     */
    private Animation shakeAnimation;

    /**
     * Created and attached in findViews; every click handler that calls it relies on findViews
     * having run first.
     */
    private SettingsForgetPwdByPhonePresenterV2 presenter;

    /**
     * The class is started through an Intent and startActivity, so the dialog runs as its own
     * Activity on top of the caller.
     */
    public static void launch(Context context) {
        Intent launcher = new Intent(context, SettingsForgetPwdByPhoneDialogV2.class);
        context.startActivity(launcher);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_forget_pwd_by_phone_v2;
    }

    @Override
    protected void findViews() {
        // Every view is looked up inside the base class's content container, not the whole window.
        etPhone = getContentContainer().findViewById(R.id.et_phone);
        tvVerification = getContentContainer().findViewById(R.id.tv_verification);
        etVerifyCode = getContentContainer().findViewById(R.id.et_verification);
        etPwd = getContentContainer().findViewById(R.id.et_pwd);
        imgEye = getContentContainer().findViewById(R.id.img_eye);
        imgVerifyEye = getContentContainer().findViewById(R.id.img_verify_eye);
        etConfirmPwd = getContentContainer().findViewById(R.id.et_verify_pwd);
        btnRegister = getContentContainer().findViewById(R.id.btn_register);
        tvForgetPwdByEmail = getContentContainer().findViewById(R.id.tv_forget_pwd_by_phone);
        setNextVisible(false);
        presenter = new SettingsForgetPwdByPhonePresenterV2();
        presenter.attachView(this);
    }

    @Override
    protected void setupListeners() {
        setOnBackClickListener(new OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });

        // With throttleFirst, the first click passes and any click within the next 500 ms is
        // dropped. For example, taps at 0 ms and 300 ms send one reset request, and a tap at 600
        // ms passes again.
        RxView.clicks(btnRegister).throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // The checks run in this order: phone empty, phone format, code empty,
                        // password empty, password rule, confirmation empty, confirmation match.
                        // The first failure shows a toast, shakes its field and returns, so only
                        // one error shows per tap.
                        phoneNumber = etPhone.getText().toString().trim();
                        if (TextUtils.isEmpty(phoneNumber)) {
                            ToastUtil.show(SettingsForgetPwdByPhoneDialogV2.this, getString(R.string.empty_phone_num));
                            shakePhoneInput();
                            return;
                        }
                        if (!RegexUtil.isPhoneNum(phoneNumber)) {
                            ToastUtil.show(SettingsForgetPwdByPhoneDialogV2.this, getString(R.string.phone_num_not_match_rule));
                            shakePhoneInput();
                            return;
                        }
                        verificationCode = etVerifyCode.getText().toString().trim();
                        if (TextUtils.isEmpty(verificationCode)) {
                            ToastUtil.show(SettingsForgetPwdByPhoneDialogV2.this, getString(R.string.enterVerifCodePlease));
                            shakeVerificationInput();
                            return;
                        }
                        password = etPwd.getText().toString().trim();
                        if (TextUtils.isEmpty(password)) {
                            ToastUtil.show(SettingsForgetPwdByPhoneDialogV2.this, getString(R.string.enterPwdPlease));
                            shakePwdInput();
                            return;
                        }
                        // The toast depends on the trimmed length when RegexUtil rejects the
                        // password. "abc" has 3 characters, outside 6 to 16, so it gets the length
                        // toast. An 8-character password that is still rejected gets the
                        // other-rule toast.
                        if (!RegexUtil.isValidPassword(password)) {
                            if (password.length() >= 6 && password.length() <= 16) {
                                ToastUtil.show(SettingsForgetPwdByPhoneDialogV2.this, getString(R.string.pwd_other_error_toast));
                            } else {
                                ToastUtil.show(SettingsForgetPwdByPhoneDialogV2.this, getString(R.string.pwd_length_error_toast));
                            }
                            shakePwdInput();
                            return;
                        }
                        String confirmPwd = etConfirmPwd.getText().toString().trim();
                        if (TextUtils.isEmpty(confirmPwd)) {
                            ToastUtil.show(SettingsForgetPwdByPhoneDialogV2.this, getString(R.string.enterConfirmPwdPlease));
                            shakeConfirmPwdInput();
                            return;
                        }
                        // The check is an exact, case-sensitive equals on trimmed values, so
                        // "Pass1 " and "Pass1" count as equal.
                        if (!password.equals(confirmPwd)) {
                            ToastUtil.show(SettingsForgetPwdByPhoneDialogV2.this, getString(R.string.twoEnteredPwdNotEqual));
                            shakeConfirmPwdInput();
                            return;
                        }
                        // onResetPwdError dismisses this loading indicator when the reset fails.
                        LoadingUtil.showLoading(SettingsForgetPwdByPhoneDialogV2.this);
                        presenter.resetPassword(phoneNumber, password, verificationCode);
                    }
                });

        // The icon's selected state is the single source of truth: selected shows the password in
        // plain text, unselected masks it.
        RxView.clicks(imgEye).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Toggle between showing and hiding the password
                        imgEye.setSelected(!imgEye.isSelected());
                        if (imgEye.isSelected()) {
                            etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        } else {
                            etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        }
                        // After the input type changes, the cursor is moved to the end of the
                        // text, but only while the field has focus. The length comes from the
                        // trimmed text, so with trailing spaces the cursor lands before them.
                        if (etPwd.isFocused()) {
                            String str = etPwd.getText().toString().trim();
                            if (!TextUtils.isEmpty(str)) {
                                etPwd.setSelection(str.length());
                            }
                        }
                    }
                });

        // This toggle mirrors the one above for the confirmation field, with its own icon and
        // state.
        RxView.clicks(imgVerifyEye).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Toggle between showing and hiding the confirmation password
                        imgVerifyEye.setSelected(!imgVerifyEye.isSelected());
                        if (imgVerifyEye.isSelected()) {
                            etConfirmPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        } else {
                            etConfirmPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        }
                        if (etConfirmPwd.isFocused()) {
                            String str = etConfirmPwd.getText().toString().trim();
                            if (!TextUtils.isEmpty(str)) {
                                etConfirmPwd.setSelection(str.length());
                            }
                        }
                    }
                });

        // This path checks only the phone number and shows no loading. The presenter replies
        // through onPhoneNumExistResult or onCheckPhoneError.
        RxView.clicks(tvVerification).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        phoneNumber = etPhone.getText().toString().trim();
                        if (TextUtils.isEmpty(phoneNumber)) {
                            ToastUtil.show(SettingsForgetPwdByPhoneDialogV2.this, getString(R.string.empty_phone_num));
                            shakePhoneInput();
                            return;
                        }
                        if (!RegexUtil.isPhoneNum(phoneNumber)) {
                            ToastUtil.show(SettingsForgetPwdByPhoneDialogV2.this, getString(R.string.phone_num_not_match_rule));
                            shakePhoneInput();
                            return;
                        }
                        presenter.checkPhoneNumExist(phoneNumber);
                    }
                });

        // The screen finishes right after starting the email-based reset screen, so Back from
        // there does not come back here.
        RxView.clicks(tvForgetPwdByEmail).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        Intent intent = new Intent(SettingsForgetPwdByPhoneDialogV2.this, SettingsForgetPwdByEmailDialogV2.class);
                        startActivity(intent);
                        finish();
                    }
                });

    }

    @MainThread
    private void shakeConfirmPwdInput() {
        etConfirmPwd.startAnimation(getShakeAnimation());
    }

    @MainThread
    private void shakePwdInput() {
        etPwd.startAnimation(getShakeAnimation());
    }

    @MainThread
    private void shakePhoneInput() {
        etPhone.startAnimation(getShakeAnimation());
    }

    @MainThread
    private void shakeVerificationInput() {
        etVerifyCode.startAnimation(getShakeAnimation());
    }

    /**
     * The animation is loaded once from R.anim.shake and then reused. CycleInterpolator(7f) maps
     * progress t to sin(2π·7·t), so the field swings back and forth seven times within the
     * animation's duration.
     */
    private Animation getShakeAnimation() {
        if (shakeAnimation != null) {
            return shakeAnimation;
        }
        shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
        CycleInterpolator cycleInterpolator = new CycleInterpolator(7f);
        shakeAnimation.setInterpolator(cycleInterpolator);
        return shakeAnimation;
    }

    /**
     * Nothing to preload; all data comes from user input and presenter callbacks.
     */
    @Override
    protected void setupData() {

    }

    @Override
    protected String getTitleText() {
        return getString(R.string.forgotPwd);
    }

    /**
     * Only LOGIN_SUCCESS closes the screen; other event types are ignored. ThreadMode.MAIN
     * delivers the event on the main thread, so finish() runs there whichever thread posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUiEvent(UIEvent event) {
        if (event.getType() == UIEvent.EventBusMsgType.LOGIN_SUCCESS) {
            finish();
        }
    }

    /**
     * This dismisses any loading indicator and shows the error's message, which the throwable
     * builds from this context.
     */
    @Override
    public void onCheckPhoneError(VPanelThrowable throwable) {
        LoadingUtil.dismissLoading();
        ToastUtil.show(this, throwable.getErrorMessage(this));
    }

    /**
     * The number comes back from the presenter rather than being re-read from the field, so an
     * edit made while the check runs does not change where the code is sent. An unknown number
     * gets a toast, and no SMS is sent.
     */
    @Override
    public void onPhoneNumExistResult(PhoneNumIsExistInfo phoneNumIsExistInfo, String phoneNum) {
        LoadingUtil.dismissLoading();
        if (phoneNumIsExistInfo.isExist()) {
            showSendCodeConfirmDialog(phoneNum);
        } else {
            ToastUtil.show(this, getString(R.string.unExistPhoneNum));
        }
    }

    /**
     * This ends the loading shown by the register handler. The inputs are left as they are, so the
     * user can correct them and tap again.
     */
    @Override
    public void onResetPwdError(VPanelThrowable throwable) {
        LoadingUtil.dismissLoading();
        ToastUtil.show(this, throwable.getErrorMessage(this));
    }

    /**
     * This screen closes when handleUiEvent receives the event that loginWithNewPassword posts.
     */
    @Override
    public void onLoginSuccess(LoginInfo loginInfo) {
        loginWithNewPassword(loginInfo);
    }

    /**
     * The dialog message is the prompt string followed directly by the number.
     */
    private void showSendCodeConfirmDialog(String text) {
        // The number is the one onPhoneNumExistResult checked, and the code goes to it.
        ConfirmDialog dialog = new ConfirmDialog(this, getString(R.string.checkPhoneNum), getString(R.string.sendVerifyCodeToThisPhoneNum) + text);
        dialog.setOnDialogButtonClickListener(new OnDialogButtonClickListener() {
            @Override
            public void onConfirm() {
                // Loading is shown here, before tvVerification sends the code.
                LoadingUtil.showLoading(SettingsForgetPwdByPhoneDialogV2.this);
                tvVerification.sendSmsCode(text, 1);
            }

            // Cancel does nothing, so no code is sent and no loading appears.
            @Override
            public void onCancel() {

            }
        });
        // The dialog appears only after its listener is set, so both buttons are handled from the
        // start.
        dialog.show();
    }

    /**
     * The null checks cover a teardown that happens before findViews assigned these fields.
     * Releasing the presenter and cancelling SMS requests stops late results from reaching a
     * destroyed screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.release();
        }
        if (tvVerification != null) {
            tvVerification.cancelRequests();
        }
    }
}
