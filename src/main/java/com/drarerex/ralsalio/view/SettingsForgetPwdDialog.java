/*
 * Runs a three-step password reset as an activity, swapping layouts inside the base class's
 * content container. Step one checks a phone number with the presenter. Step two sends and checks
 * an SMS code; a passing code logs the user in, and the permission load that follows opens step
 * three. Step three validates a new password and resets it with the access token from that login.
 * Presenter callbacks drive each step change, and back-button handlers walk back through the
 * steps. Shared fields hold the phone number, token and countdown timer across steps.
 */
package com.drarerex.ralsalio.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.MainThread;

import com.jakewharton.rxbinding2.view.RxView;
import com.drarerex.ralsalio.eventbus.CloseSettingEvent;
import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.meetingV2.JoiningMeetingActivityV2;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.bean.LoginInfo;
import com.drarerex.ralsalio.network.bean.PhoneNumIsExistInfo;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.network.util.SpUtil;
import com.drarerex.ralsalio.presentation.SettingsForgetPwdPresenter;
import com.drarerex.ralsalio.presentation.contract.SettingsForgetPwdContract;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.drarerex.ralsalio_phone.utils.RegexUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.Nullable;

public class SettingsForgetPwdDialog extends BaseSettingsDialog implements SettingsForgetPwdContract.View {

    /**
     * Intent extra key for the Bundle that onCreate reads; it is also reused when handing over to
     * the email reset screen.
     */
    public static final String FORGET_PWD_KEY = "setting_forget_pwd_key";


    /**
     * The step-one layout, captured in findViews so showStepOne can re-add the same view after
     * later steps have removed it.
     */
    private View stepOneView;

    /**
     * Kept after removal so restoreStepTwo can put back the same instance, with its typed code and
     * countdown text intact, instead of inflating a fresh one.
     */
    private View stepTwoView;

    private TextView countDownView;

    private EditText verifCodeInput;

    private EditText newPwdInput;

    private EditText confirmPwdInput;

    private ImageView newPwdVisiIcon;

    private ImageView confirmPwdVisiIcon;

    /**
     * False means the field is masked; each eye-icon tap flips it after switching the input type.
     */
    private boolean newPwdVisible;

    private boolean confirmPwdVisible;

    private TextView accountView;

    private TextView saveView;

    /**
     * Set by showStepTwo from the checked number and reused for both the SMS send and the code
     * check.
     */
    private String phoneNum;

    private EditText phoneInput;

    private TextView findPwdView;

    private SettingsForgetPwdPresenter presenter;

    /**
     * Access token from the login that follows code verification; step three passes it to
     * resetPassword.
     */
    private String resetToken;

    /**
     * One timer at a time: startCountDown cancels any previous one, and onDestroy and showStepOne
     * cancel the current one.
     */
    private CountDownTimer countDownTimer;

    /**
     * Read from the launch bundle; it decides whether the step-three skip also opens the
     * join-meeting screen.
     */
    private boolean loggedIn;


    @Override
    protected int getLayoutId() {
        // Only the first step comes from this layout; steps two and three are swapped into the
        // content container at runtime.
        return R.layout.forget_pwd_step1;
    }


    @Override
    protected void findViews() {
        phoneInput = getContentContainer().findViewById(R.id.etPhoneNum);

        findPwdView = getContentContainer().findViewById(R.id.tv_find_pwd);

        // Runs once the step-one layout sits in the container, so its first child is that step's
        // root view.
        FrameLayout container = getContentContainer();
        if (container.getChildCount() != 0) {
            stepOneView = container.getChildAt(0);
        }
        setNextVisible(true);
        // showStepOne calls findViews again, so this guard keeps one presenter and attaches this
        // view only once.
        if (presenter == null) {
            presenter = new SettingsForgetPwdPresenter();
            presenter.attachView(this);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra(FORGET_PWD_KEY);
            if (bundle != null) {
                // Missing intent, bundle or key leaves loggedIn false, and the skip path then
                // treats the user as not logged in.
                loggedIn = bundle.getBoolean("login_state");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops in-flight presenter work, and the timer cancel stops ticks, so no callback updates
        // views of a destroyed activity.
        presenter.cancelRequests();

        if (countDownTimer != null) countDownTimer.cancel();
    }

    @Override
    public void onPhoneNumChecked(PhoneNumIsExistInfo existInfo, String phoneNum) {
        LoadingUtil.dismissLoading();
        // An unknown number keeps the user on step one with a toast; only a known number advances.
        if (!existInfo.isExist()) {
            ToastUtil.showToast(this, getString(R.string.unExistPhoneNum));
            return;
        }
        // The number handed back by the presenter, not the current text field, becomes the one
        // used for SMS and verification.
        showStepTwo(phoneNum);
    }

    @Override
    public void onPhoneCheckError(VPanelThrowable error) {
        LoadingUtil.dismissLoading();
        ToastUtil.showToast(this, error.getErrorMessage(this));
    }

    @Override
    public void onSmsCodeSent() {
        LoadingUtil.dismissLoading();
        ToastUtil.showToast(this, getString(R.string.sendMsgSucceed));
        // The countdown starts only after the server confirms the send, so a failed send leaves
        // the resend view clickable.
        startCountDown();
    }

    @Override
    public void onSmsCodeError(VPanelThrowable error) {
        LoadingUtil.dismissLoading();
        ToastUtil.showToast(this, error.getErrorMessage(this));
    }

    @Override
    public void onVerifyCodeError(VPanelThrowable error) {
        LoadingUtil.dismissLoading();
        ToastUtil.showToast(this, error.getErrorMessage(this));
        // Rebuilds step two and restores the next label and listeners so the user can retry the
        // code.
        restoreStepTwo();
    }

    @Override
    public void onLoginSuccess(LoginInfo loginInfo) {
        // The loading indicator stays up here on purpose; it is dismissed only when the permission
        // request that follows succeeds or fails.
        resetToken = loginInfo.getAccessToken();
        saveLoginInfo(loginInfo);
        // Step three opens only from onPermissionsLoaded, so a permission failure leaves the user
        // on step two with a toast.
        presenter.requestPermissions();
    }

    @Override
    public void onLoginError(VPanelThrowable error) {
        LoadingUtil.dismissLoading();
        ToastUtil.showToast(this, error.getErrorMessage(this));
    }

    @Override
    public void onPermissionsLoaded() {
        LoadingUtil.dismissLoading();
        showStepThree();
    }

    @Override
    public void onPermissionsError(VPanelThrowable error) {
        LoadingUtil.dismissLoading();
        ToastUtil.showToast(this, error.getErrorMessage(this));
    }

    @Override
    public void onResetSuccess() {
        LoadingUtil.dismissLoading();
        ToastUtil.showToast(this, getString(R.string.resetPwdSucceed));

        // CloseSettingEvent is posted here and again inside closeAll, so subscribers may get it
        // twice on this path.
        EventBus.getDefault().post(new CloseSettingEvent());

        // Unlike the skip button, a successful reset opens the join-meeting screen whatever
        // loggedIn holds.
        Intent intent = new Intent(this, JoiningMeetingActivityV2.class);
        startActivity(intent);

        closeAll();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.forgotPwd);
    }

    @Override
    @SuppressLint("CheckResult")
    protected void setupListeners() {
        setOnNextClickListener(new OnNextBtnClickListener() {
            @Override
            public void onNextClick() {
                // The phone is trimmed first, so input of only spaces counts as empty.
                String phone = phoneInput.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showToast(SettingsForgetPwdDialog.this, getString(R.string.empty_phone_num));
                    return;
                }

                if (!RegexUtil.isPhoneNum(phone)) {
                    ToastUtil.showToast(SettingsForgetPwdDialog.this, getString(R.string.phone_num_not_match_rule));
                    return;
                }

                // The indicator is dismissed in onPhoneNumChecked or onPhoneCheckError.
                LoadingUtil.showLoading(SettingsForgetPwdDialog.this);
                presenter.checkPhoneNumber(phone);
            }
        });

        setOnBackClickListener(new OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });

        //忘记密码
        RxView.clicks(findPwdView)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(@NonNull Object o) throws Exception {
                        return findPwdView.getVisibility() == View.VISIBLE;
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // The current login flag travels as a plain extra, while the Bundle under
                        // FORGET_PWD_KEY is put in empty.
                        Intent intent = new Intent(SettingsForgetPwdDialog.this, SettingsForgetPwdByEmailDialog.class);
                        Bundle bundle = new Bundle();
                        intent.putExtra(FORGET_PWD_KEY, bundle);
                        intent.putExtra("login_state", loggedIn);
                        startActivity(intent);

                        // Finishes this screen so back from the email flow does not return here.
                        finish();
                    }
                });
    }

    @Override
    protected void setupData() {

    }

    public void showStepTwo(String phoneNum) {
        this.phoneNum = phoneNum;

        FrameLayout container = getContentContainer();
        // Removes step one before adding step two; stepOneView still holds the removed view.
        if (container.getChildCount() != 0) {
            container.removeAllViews();
        }
        // Passing the container with attachToRoot false gives the view its layout params without
        // attaching it, so addView does the attach.
        stepTwoView = LayoutInflater.from(this).inflate(R.layout.forget_pwd_step2,
                container, false);
        container.addView(stepTwoView);

        findStepTwoViews();
        bindStepTwoListeners();
    }

    @MainThread
    private void restoreStepTwo() {
        FrameLayout container = getContentContainer();
        if (container.getChildCount() != 0) {
            container.removeAllViews();
        }
        container.addView(stepTwoView);

        findStepTwoViews();
        // Step three set the next button to skip, so it is reset here before step-two listeners
        // take the button back.
        setNextText(getString(R.string.next));
        bindStepTwoListeners();
    }

    @MainThread
    private void showStepOne() {
        FrameLayout container = getContentContainer();
        if (container.getChildCount() != 0) {
            container.removeAllViews();
            // stepTwoView is cleared only when the container had children, that is, when leaving
            // step two.
            stepTwoView = null;
        }
        container.addView(stepOneView);

        // Re-runs step-one lookup and listener setup because step two replaced the next and back
        // listeners; the presenter guard in findViews stops a second presenter.
        findViews();
        setupListeners();

        // Leaving step two ends any resend countdown.
        if (countDownTimer != null) countDownTimer.cancel();
    }

    @MainThread
    private void showStepThree() {
        FrameLayout container = getContentContainer();
        if (container.getChildCount() != 0) {
            container.removeAllViews();
        }
        View stepThreeView = LayoutInflater.from(this).inflate(R.layout.forget_pwd_step3,
                container, false);
        container.addView(stepThreeView);

        // The next label must be set after findStepThreeViews, which sets it to next; this call
        // overrides it with skip.
        findStepThreeViews();
        setNextText(getString(R.string.skip));
        bindStepThreeListeners();

        // The account shown comes from the session that onLoginSuccess just filled through
        // saveLoginInfo.
        accountView.setText(VPanelLoginSession.getAccount());
    }

    @MainThread
    private void showConfirmSendCodeDialog() {
        // The confirm text is the prompt string with phoneNum appended; cancel does nothing, so no
        // SMS is sent unless the user confirms.
        ConfirmDialog confirmDialog = new ConfirmDialog(SettingsForgetPwdDialog.this,
                getString(R.string.checkPhoneNum),
                getString(R.string.sendVerifyCodeToThisPhoneNum) + phoneNum);
        confirmDialog.setOnDialogButtonClickListener(new OnDialogButtonClickListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                LoadingUtil.showLoading(SettingsForgetPwdDialog.this);
                presenter.sendSmsCode(phoneNum);
            }
        });
        confirmDialog.show();
    }

    @MainThread
    private void startCountDown() {
        // The view is grey and not clickable during the countdown, and onFinish restores the
        // orange clickable resend state.
        countDownView.setClickable(false);
        countDownView.setTextColor(Color.parseColor("#B2B2B2"));
        // A one-element array so the anonymous timer can change the count. With 60000 ms, each
        // tick takes 1000 off before drawing, so the first label reads 59s and later ticks count
        // down from there.
        final int[] remainingMs = {60000};
        if (countDownTimer != null) countDownTimer.cancel();
        // 60 s total with a tick every second; onFinish swaps the seconds text back to the
        // get-code label.
        countDownTimer = new CountDownTimer(remainingMs[0], 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingMs[0] -= 1000;
                countDownView.setText(remainingMs[0] / 1000 + "s");
            }

            @Override
            public void onFinish() {
                countDownView.setText(getString(R.string.getVerifyCode));
                countDownView.setClickable(true);
                countDownView.setTextColor(Color.parseColor("#FF9300"));
            }
        }.start();
    }

    /**
     * Must run after step two is in the container; lookups go through the container, so views of
     * removed steps are not found.
     */
    private void findStepTwoViews() {
        countDownView = getContentContainer().findViewById(R.id.tvCountDown);
        verifCodeInput = getContentContainer().findViewById(R.id.etEnterVerif);
    }

    private void bindStepTwoListeners() {
        // Tapping the countdown view opens the send-code confirmation; because setClickable(false)
        // runs while counting, resends are blocked until onFinish.
        RxView.clicks(countDownView)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(@NonNull Object o) throws Exception {
                        return countDownView.getVisibility() == View.VISIBLE;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        showConfirmSendCodeDialog();
                    }
                });

        setOnNextClickListener(new OnNextBtnClickListener() {
            @Override
            public void onNextClick() {
                // Only emptiness is checked here; the presenter decides whether the code is right,
                // and onLoginSuccess or onVerifyCodeError follows.
                String verifCode = verifCodeInput.getText().toString().trim();
                if (TextUtils.isEmpty(verifCode)) {
                    ToastUtil.showToast(SettingsForgetPwdDialog.this,
                            getString(R.string.enterVerifCodePlease));
                    return;
                }

                LoadingUtil.showLoading(SettingsForgetPwdDialog.this);
                presenter.verifyCode(verifCode, phoneNum);
            }
        });

        setOnBackClickListener(new OnBackClickListener() {
            @Override
            public void onBackClick() {
                // Back from step two returns to the phone step rather than closing the screen.
                showStepOne();
            }
        });

    }

    private void findStepThreeViews() {
        accountView = getContentContainer().findViewById(R.id.tvAccount);
        saveView = getContentContainer().findViewById(R.id.tvSave);
        newPwdInput = getContentContainer().findViewById(R.id.etNewPwd);
        confirmPwdInput = getContentContainer().findViewById(R.id.etConfirmPwd);
        newPwdVisiIcon = getContentContainer().findViewById(R.id.ivNewPwdVisi);
        confirmPwdVisiIcon = getContentContainer().findViewById(R.id.ivConfirmPwdVisi);

        // This label is replaced straight away by skip in showStepThree.
        setNextText(getString(R.string.next));
    }

    private void bindStepThreeListeners() {

        RxView.clicks(saveView)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(@NonNull Object o) throws Exception {
                        return saveView.getVisibility() == View.VISIBLE;
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Both fields are trimmed, so surrounding spaces are neither checked nor
                        // sent.
                        String newPwd = newPwdInput.getText().toString().trim();
                        String confirmPwd = confirmPwdInput.getText().toString().trim();

                        if (TextUtils.isEmpty(newPwd)) {
                            ToastUtil.showToast(SettingsForgetPwdDialog.this, getString(R.string.enterNewPwdPlease));
                            return;
                        }

                        if (TextUtils.isEmpty(confirmPwd)) {
                            ToastUtil.showToast(SettingsForgetPwdDialog.this, getString(R.string.enterConfirmPwdPlease));
                            return;
                        }

                        // RegexUtil decides validity; the length check only picks the message. A
                        // 3-character password gets the length toast, while a 10-character one
                        // that fails the regex gets the other-error toast.
                        if (!RegexUtil.isValidPwd(newPwd)) {
                            if (newPwd.length() >= 6 &&
                                    newPwd.length() <= 16) {
                                ToastUtil.showToast(SettingsForgetPwdDialog.this, getString(R.string.pwd_other_error_toast));
                            } else {
                                //密码只能有6-16位
                                ToastUtil.showToast(SettingsForgetPwdDialog.this, getString(R.string.pwd_length_error_toast));
                            }

                            return;
                        }

                        // Matching is checked after the format check, so a mismatched pair of
                        // invalid passwords shows the format error first.
                        if (!newPwd.equals(confirmPwd)) {
                            ToastUtil.showToast(SettingsForgetPwdDialog.this, getString(R.string.new_password_confirm_password_not_match));
                            return;
                        }

                        LoadingUtil.showLoading(SettingsForgetPwdDialog.this);
                        // Uses the token saved in onLoginSuccess; onResetSuccess then closes
                        // everything.
                        presenter.resetPassword(newPwd, resetToken);
                    }
                });

        // Acts as skip in step three: the password stays unchanged, but the login from step two
        // stays saved.
        setOnNextClickListener(new OnNextBtnClickListener() {
            @Override
            public void onNextClick() {
                EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.HIDE_ALL_POP_UP_MENU));
                // Only a logged-out user is sent to the join-meeting screen; a logged-in user just
                // closes back out of settings.
                if (!loggedIn) {
                    //如果是未登录的状态下，直接跳转到加入会议界面
                    Intent intent = new Intent(SettingsForgetPwdDialog.this, JoiningMeetingActivityV2.class);
                    startActivity(intent);
                }
                EventBus.getDefault().post(new CloseSettingEvent());
                finish();
            }
        });

        RxView.clicks(newPwdVisiIcon)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(@NonNull Object o) throws Exception {
                        return newPwdVisiIcon.getVisibility() == View.VISIBLE;
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Masked to visible on the first tap: the flag starts false, so the else
                        // branch shows the text with the closed-eye icon, and the flip then makes
                        // it true.
                        if (newPwdVisible) {
                            newPwdVisiIcon.setImageResource(R.drawable.register_icon_eyeopen);
                            newPwdInput.setInputType(InputType.TYPE_CLASS_TEXT |
                                    InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        } else {
                            newPwdVisiIcon.setImageResource(R.drawable.register_icon_eyeclose);
                            newPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        }
                        // Changing the input type can move the cursor, so it is put at the end;
                        // the trimmed length never passes the text length, so the index stays in
                        // range.
                        String pwd = newPwdInput.getText().toString().trim();
                        if (!TextUtils.isEmpty(pwd)) {
                            newPwdInput.setSelection(pwd.length());
                        }
                        newPwdVisible = !newPwdVisible;
                    }
                });

        // The same toggle as the new-password field, with its own flag so the two fields switch on
        // their own.
        RxView.clicks(confirmPwdVisiIcon)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(@NonNull Object o) throws Exception {
                        return confirmPwdVisiIcon.getVisibility() == View.VISIBLE;
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (confirmPwdVisible) {
                            confirmPwdVisiIcon.setImageResource(R.drawable.register_icon_eyeopen);
                            confirmPwdInput.setInputType(InputType.TYPE_CLASS_TEXT |
                                    InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        } else {
                            confirmPwdVisiIcon.setImageResource(R.drawable.register_icon_eyeclose);
                            confirmPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        }
                        String pwd = confirmPwdInput.getText().toString().trim();
                        if (!TextUtils.isEmpty(pwd)) {
                            confirmPwdInput.setSelection(pwd.length());
                        }
                        confirmPwdVisible = !confirmPwdVisible;
                    }
                });

        setOnBackClickListener(new OnBackClickListener() {
            @Override
            public void onBackClick() {
                // Back from step three returns to the kept step-two view instead of step one.
                restoreStepTwo();
            }
        });
    }

    /**
     * Writes the login to the in-memory session and, through SpUtil, under fixed string keys, then
     * refreshes the fingerprint-login state for the new user.
     */
    private void saveLoginInfo(LoginInfo loginInfo) {
        VPanelLoginSession.setAccessToken(loginInfo.getAccessToken());
        VPanelLoginSession.setUserId(loginInfo.getUserId());
        VPanelLoginSession.setNickName(loginInfo.getDisplayName());

        SpUtil.putString2(this, "access_token",
                loginInfo.getAccessToken());
        SpUtil.putString2(this, "user_id",
                loginInfo.getUserId());
        SpUtil.putString2(this, "user_name",
                loginInfo.getDisplayName());
        SpUtil.putString2(this, "email",
                loginInfo.getEmail());
        SpUtil.putString2(this, "phoneNum",
                loginInfo.getCellPhone());

        SafeSettingDialog.checkFingerprintLoginState(getBaseContext());
    }

    /**
     * Hides pop-up menus and asks the settings screens to close through EventBus before finishing
     * this one.
     */
    private void closeAll() {
        EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.HIDE_ALL_POP_UP_MENU));
        EventBus.getDefault().post(new CloseSettingEvent());

        finish();
    }

}
