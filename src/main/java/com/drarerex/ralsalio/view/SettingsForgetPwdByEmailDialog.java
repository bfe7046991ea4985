/*
 * Runs a three-step password recovery by email inside one settings dialog by swapping the views
 * held in the content container. Step one checks the typed address and asks the presenter whether
 * an account is bound to it. Step two sends and checks a code for that address. Once the presenter
 * reports a login and then loaded permissions, step three lets the user set a new password or
 * skip. The presenter answers through the view callbacks, which dismiss the loading indicator and
 * move between steps; Next and Back are rebound on each step change, and the step-one and step-two
 * views are kept in fields so Back can re-add them.
 */
package com.drarerex.ralsalio.view;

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
import com.drarerex.ralsalio.network.bean.UserIdIsExistInfo;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.network.util.SpUtil;
import com.drarerex.ralsalio.presentation.contract.SettingsForgetPwdByEmailContract;
import com.drarerex.ralsalio.presentation.contract.SettingsForgetPwdByEmailPresenter;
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

/**
 * 用邮箱忘记密码的dialog
 */
public class SettingsForgetPwdByEmailDialog extends BaseSettingsDialog implements SettingsForgetPwdByEmailContract.View
{
    /**
     * Bundle extra key for launch options; onCreate reads a boolean stored under "login_state" in
     * that bundle.
     */
    public static final String SETTINGS_FORGET_PWD_KEY = "setting_forget_pwd_key";
    private EditText phoneNumInput;
    private TextView findPwdLink;

    /**
     * First child of the content container when findViews runs; stays null if the container was
     * empty then.
     */
    private View step1View;

    /**
     * Step-two layout, kept so backToVerifyStep can re-add it after step three or a failed check;
     * cleared on return to step one and re-inflated by showVerifyCodeStep.
     */
    private View step2View;

    private EditText verifCodeInput;
    private TextView countDownView;
    /**
     * Only one timer runs at a time: startCountDown cancels the old one before making a new one,
     * and leaving step two or destroying the dialog cancels it.
     */
    private CountDownTimer countDownTimer;

    private SettingsForgetPwdByEmailPresenter presenter;
    /**
     * Address confirmed by onEmailChecked; used both when resending the code and when checking it.
     */
    private String email;
    private TextView accountView;
    private EditText newPwdInput;
    private EditText confirmPwdInput;
    private ImageView newPwdVisibilityToggle;
    private ImageView confirmPwdVisibilityToggle;
    /**
     * False means the field currently hides its text; each toggle click flips it after switching
     * the input type.
     */
    private boolean newPwdVisible;
    private boolean confirmPwdVisible;
    private TextView saveButton;
    /**
     * Token from the login reported after the code check; passed to resetPassword on step three.
     */
    private String accessToken;
    /**
     * Set from the launch bundle; false when the bundle or key is missing, so Skip then opens the
     * meeting-join screen.
     */
    private boolean loggedIn;


    /**
     * Step one's layout only; later steps replace the container's children by hand.
     */
    @Override
    protected int getLayoutId()
    {
        return R.layout.forget_pwd_by_mail_step1;
    }

    @Override
    protected String getTitleText()
    {
        return getString(R.string.forgotPwd);
    }

    /**
     * Binds the step-one fields and creates the presenter once. Both inputs are looked up in the
     * container, so step one's layout must be attached before this runs.
     */
    @Override
    protected void findViews()
    {
        phoneNumInput = (EditText) getContentContainer().findViewById(R.id.etPhoneNum);
        findPwdLink = (TextView) getContentContainer().findViewById(R.id.tv_find_pwd);
        FrameLayout frameLayout = getContentContainer();

        if (frameLayout.getChildCount() != 0)
        {
            // The step-one view is kept so backToPhoneStep can re-add it after later steps remove
            // it. This method runs again on every return to step one, and the presenter built on
            // the first run is kept.
            step1View = frameLayout.getChildAt(0);
        }
        setNextVisible(true);
        if (presenter == null)
        {
            presenter = new SettingsForgetPwdByEmailPresenter();
            presenter.attachView(this);
        }
    }

    @Override
    protected void setupData()
    {

    }

    @Override
    protected void setupListeners()
    {
        // Step one's Next rejects an empty or malformed address with a toast; otherwise it shows
        // loading and asks the presenter, and onEmailChecked or onEmailCheckError later dismisses
        // the loading.
        setOnNextClickListener(new OnNextBtnClickListener() {
            @Override
            public void onNextClick()
            {
                String phoneNum = phoneNumInput.getText().toString().trim();

                if (TextUtils.isEmpty(phoneNum))
                {
                    ToastUtil.showToast(SettingsForgetPwdByEmailDialog.this,
                            getString(R.string.empty_email));
                    return;
                }

                if (!RegexUtil.isEmail(phoneNum))
                {
                    ToastUtil.showToast(SettingsForgetPwdByEmailDialog.this,
                            getString(R.string.email_input_error));
                    return;
                }

                LoadingUtil.showLoading(SettingsForgetPwdByEmailDialog.this);
                presenter.checkEmail(phoneNum);
            }
        });


        // On step one Back closes the whole dialog; later steps replace this listener.
        setOnBackClickListener(new OnBackClickListener() {
            @Override
            public void onBackClick()
            {
                finish();
            }
        });

        // 忘记密码
        RxView.clicks(findPwdLink)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(@NonNull Object o) throws Exception
                    {
                        // Clicks on a hidden link are dropped, and throttleFirst keeps only the
                        // first click in any 500 ms window, so a double tap starts one activity.
                        if (findPwdLink.getVisibility() == View.VISIBLE)
                        {
                            return true;
                        }
                        return false;
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception
                    {
                        // Opens the other recovery screen and finishes this one, so it is not left
                        // beneath the new screen.
                        Intent intent = new Intent(SettingsForgetPwdByEmailDialog.this,
                                SettingsForgetPwdDialog.class);
                        startActivity(intent);
                        finish();
                    }
                });
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both the intent and its bundle are checked; if either is missing, loggedIn stays false.
        Intent intent = getIntent();
        if (intent != null)
        {
            Bundle data = intent.getBundleExtra(SETTINGS_FORGET_PWD_KEY);
            if (data != null)
            {
                loggedIn = data.getBoolean("login_state");
            }
        }
    }


    /**
     * Cancels pending presenter requests and the resend timer so neither calls back into views of
     * a destroyed dialog.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        presenter.cancelRequests();
        if (countDownTimer != null)
        {
            countDownTimer.cancel();
        }
    }

    /**
     * Called once a code has been sent: ends loading and starts the 60-second lock on the resend
     * view.
     */
    @Override
    public void onEmailCodeSent()
    {
        LoadingUtil.dismissLoading();
        ToastUtil.showToast(SettingsForgetPwdByEmailDialog.this, getString(R.string.sendMsgSucceed));
        startCountDown();
    }

    @Override
    public void onEmailCodeError(VPanelThrowable throwable)
    {
        LoadingUtil.dismissLoading();
        ToastUtil.showToast(SettingsForgetPwdByEmailDialog.this, throwable.getErrorMessage(this));
    }

    @Override
    public void onEmailCheckError(VPanelThrowable throwable)
    {
        LoadingUtil.dismissLoading();
        ToastUtil.showToast(SettingsForgetPwdByEmailDialog.this, throwable.getErrorMessage(this));
    }

    /**
     * Moves to step two only when the account exists; for an unbound address it stays on step one
     * with a toast.
     */
    @Override
    public void onEmailChecked(UserIdIsExistInfo userIdIsExistInfo, String email)
    {
        LoadingUtil.dismissLoading();

        if (!userIdIsExistInfo.isExist())
        {
            ToastUtil.showToast(this, getString(R.string.This_mailbox_has_not_been_bound_account));
        }
        else
        {
            showVerifyCodeStep(email);
        }
    }

    /**
     * Replaces whatever the container holds with a fresh step-two layout, then finds its views and
     * rebinds Next and Back. It does not send a code itself; the user taps the countdown view to
     * request one.
     */
    public void showVerifyCodeStep(String email)
    {
        this.email = email;
        FrameLayout frameLayout = getContentContainer();
        if (frameLayout.getChildCount() != 0)
        {
            frameLayout.removeAllViews();
        }

        // Inflating with attachToRoot false applies the container's layout params, and the
        // explicit addView below does the attaching.
        step2View = LayoutInflater.from(this)
                .inflate(R.layout.forget_pwd_by_mail_step2, frameLayout, false);

        frameLayout.addView(step2View);

        findVerifyStepViews();
        bindVerifyStepListeners();
    }

    private void findVerifyStepViews()
    {
        countDownView = (TextView) getContentContainer().findViewById(R.id.tvCountDown);
        verifCodeInput = (EditText) getContentContainer().findViewById(R.id.etEnterVerif);
    }

    /**
     * Rebinds step two's three actions; runs on first entry and again from backToVerifyStep,
     * because step three replaces Next and Back.
     */
    private void bindVerifyStepListeners()
    {
        // 重新发送
        RxView.clicks(countDownView)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(@NonNull Object o) throws Exception
                    {
                        return countDownView.getVisibility() == View.VISIBLE;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception
                    {
                        // A resend always goes through a confirmation dialog first.
                        confirmSendCode();
                    }
                });

        // 下一步
        setOnNextClickListener(new OnNextBtnClickListener() {
            @Override
            public void onNextClick()
            {
                // Only emptiness is checked here; whether the code is correct is left to the
                // presenter.
                String verifCode = verifCodeInput.getText().toString().trim();

                if (TextUtils.isEmpty(verifCode))
                {
                    ToastUtil.showToast(SettingsForgetPwdByEmailDialog.this,
                            getString(R.string.enterVerifCodePlease));
                    return;
                }

                LoadingUtil.showLoading(SettingsForgetPwdByEmailDialog.this);
                presenter.verifyCode(verifCode, email);
            }
        });

        // 返回
        setOnBackClickListener(new OnBackClickListener() {
            @Override
            public void onBackClick()
            {
                // Back on step two returns to step one and stops the countdown rather than closing
                // the dialog.
                backToPhoneStep();
            }
        });
    }

    /**
     * The loading indicator stays up here and is dismissed only when permissions load or fail. The
     * token is kept for the reset call, and the login is saved to the session and preferences
     * right away.
     */
    @Override
    public void onLoginSuccess(LoginInfo loginInfo)
    {
        presenter.requestPermissions();
        accessToken = loginInfo.getAccessToken();
        saveLoginInfo(loginInfo);

    }

    @Override
    public void onLoginError(VPanelThrowable throwable)
    {
        LoadingUtil.dismissLoading();
        ToastUtil.showToast(SettingsForgetPwdByEmailDialog.this, throwable.getErrorMessage(this));
    }

    /**
     * Re-attaches and rebinds step two; when this runs from step three, the step-three layout and
     * its typed passwords are dropped.
     */
    @Override
    public void onVerifyCodeError(VPanelThrowable throwable)
    {
        LoadingUtil.dismissLoading();
        ToastUtil.showToast(SettingsForgetPwdByEmailDialog.this, throwable.getErrorMessage(this));
        backToVerifyStep();
    }

    /**
     * Looks up step-three views in the container, so showResetPwdStep must attach that layout
     * first.
     */
    private void findResetPwdViews()
    {
        accountView = (TextView) getContentContainer().findViewById(R.id.tvAccount);
        saveButton = (TextView) getContentContainer().findViewById(R.id.tvSave);
        newPwdInput = (EditText) getContentContainer().findViewById(R.id.etNewPwd);
        confirmPwdInput = (EditText) getContentContainer().findViewById(R.id.etConfirmPwd);
        newPwdVisibilityToggle = (ImageView) getContentContainer().findViewById(R.id.ivNewPwdVisi);
        confirmPwdVisibilityToggle = (ImageView) getContentContainer().findViewById(
                R.id.ivConfirmPwdVisi);
        // Labels Next as next; showResetPwdStep then overrides it with skip, so the call order
        // there matters.
        setNextText(getString(R.string.next));

    }

    private void bindResetPwdListeners()
    {
        // 保存
        RxView.clicks(saveButton)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(@NonNull Object o) throws Exception
                    {
                        return saveButton.getVisibility() == View.VISIBLE;
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception
                    {
                        String newPwd = newPwdInput.getText().toString().trim();
                        String confirmPwd = confirmPwdInput.getText().toString().trim();

                        if (TextUtils.isEmpty(newPwd))
                        {
                            ToastUtil.showToast(SettingsForgetPwdByEmailDialog.this,
                                    getString(R.string.enterNewPwdPlease));
                            return;
                        }

                        if (TextUtils.isEmpty(confirmPwd))
                        {
                            ToastUtil.showToast(SettingsForgetPwdByEmailDialog.this,
                                    getString(R.string.enterConfirmPwdPlease));
                            return;
                        }

                        // Example: a 5-character password that fails the rule gets the length
                        // toast, while a failing 10-character one gets the other-error toast
                        // because its length lies within 6 to 16.
                        if (!RegexUtil.isValidPassword(newPwd))
                        {
                            if (newPwd.length() >= 6 && newPwd.length() <= 16)
                            {
                                ToastUtil.showToast(SettingsForgetPwdByEmailDialog.this,
                                        getString(R.string.pwd_other_error_toast));

                            }
                            else
                            {
                                ToastUtil.showToast(SettingsForgetPwdByEmailDialog.this,
                                        getString(R.string.pwd_length_error_toast));
                            }
                            return;
                        }

                        // The match check comes last, so a new password must pass every rule
                        // before a mismatch is reported.
                        if (!newPwd.equals(confirmPwd))
                        {
                            ToastUtil.showToast(SettingsForgetPwdByEmailDialog.this,
                                    getString(R.string.new_password_confirm_password_not_match));
                            return;
                        }

                        LoadingUtil.showLoading(SettingsForgetPwdByEmailDialog.this);
                        // The reset sends the email and the code checked on step two. Success goes
                        // to onResetSuccess, and failure to onVerifyCodeError, which returns to
                        // step two.
                        presenter.resetPassword(newPwd, accessToken);
                    }
                });


        // 跳过
        setOnNextClickListener(new OnNextBtnClickListener() {
            // On step three Next acts as Skip: the user is already logged in from the code check,
            // so it only closes settings, and just a caller not logged in at launch is sent to the
            // meeting-join screen.
            @Override
            public void onNextClick()
            {
                EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.HIDE_ALL_POP_UP_MENU));
                if (!loggedIn)
                {
                    Intent intent = new Intent(SettingsForgetPwdByEmailDialog.this,
                            JoiningMeetingActivityV2.class);
                    startActivity(intent);
                }
                EventBus.getDefault().post(new CloseSettingEvent());
                finish();
            }
        });

        // 新密码可见切换
        RxView.clicks(newPwdVisibilityToggle)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(@NonNull Object o) throws Exception
                    {
                        return newPwdVisibilityToggle.getVisibility() == View.VISIBLE;
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception
                    {
                        // Trace: the first click finds newPwdVisible false, shows the closed-eye
                        // icon, switches to visible-password input and sets the flag to true; the
                        // next click reverses all three.
                        if (newPwdVisible)
                        {
                            newPwdVisibilityToggle.setImageResource(R.drawable.register_icon_eyeopen);
                            newPwdInput.setInputType(InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        }
                        else
                        {
                            newPwdVisibilityToggle.setImageResource(R.drawable.register_icon_eyeclose);
                            newPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        }
                        // Changing the input type can move the cursor, so it is put back at the
                        // end of the trimmed text.
                        String pwd = newPwdInput.getText().toString().trim();
                        if (!TextUtils.isEmpty(pwd))
                        {
                            newPwdInput.setSelection(pwd.length());
                        }
                        newPwdVisible = !newPwdVisible;
                    }
                });

        // 确认新密码可见切换
        RxView.clicks(confirmPwdVisibilityToggle)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(@NonNull Object o) throws Exception
                    {
                        return confirmPwdVisibilityToggle.getVisibility() == View.VISIBLE;
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception
                    {
                        // Same flip as the new-password toggle, kept in its own flag so each field
                        // switches on its own.
                        if (confirmPwdVisible)
                        {
                            confirmPwdVisibilityToggle.setImageResource(R.drawable.register_icon_eyeopen);
                            confirmPwdInput.setInputType(InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        }
                        else
                        {
                            confirmPwdVisibilityToggle.setImageResource(R.drawable.register_icon_eyeclose);
                            confirmPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        }
                        String pwd = confirmPwdInput.getText().toString().trim();
                        if (!TextUtils.isEmpty(pwd))
                        {
                            confirmPwdInput.setSelection(pwd.length());
                        }
                        confirmPwdVisible = !confirmPwdVisible;
                    }
                });

        // Back from step three returns to step two, not step one.
        setOnBackClickListener(new OnBackClickListener() {
            @Override
            public void onBackClick()
            {
                backToVerifyStep();
            }
        });
    }


    /**
     * Re-attaches the kept step-one view and reruns findViews and setupListeners, so Next, Back
     * and the link regain their step-one behaviour while the presenter is reused.
     */
    @MainThread
    private void backToPhoneStep()
    {
        FrameLayout frameLayout = getContentContainer();
        if (frameLayout.getChildCount() != 0)
        {
            // Clearing step two first leaves step one as the only child, which findViews reads as
            // child 0.
            frameLayout.removeAllViews();
            step2View = null;
        }
        frameLayout.addView(step1View);
        findViews();
        setupListeners();
        // The timer is cancelled because step two's views are gone; cancel does not run onFinish.
        if (countDownTimer != null)
        {
            countDownTimer.cancel();
        }
    }

    /**
     * Locks the resend view for 60 seconds with the seconds left shown in it, then unlocks it and
     * restores the request text.
     */
    @MainThread
    private void startCountDown()
    {
        countDownView.setClickable(false);
        countDownView.setTextColor(Color.parseColor("#B2B2B2"));

        // One-element array so the anonymous timer can change the count. Trace: it starts at
        // 60000, the first tick lowers it to 59000 and shows 59s, and each later tick removes 1000
        // more.
        final int[] countDown = { 60 * 1000 };
        // Cancelling a running timer keeps two timers from writing to the same view.
        if (countDownTimer != null)
        {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(countDown[0], 1000) {
            @Override
            public void onTick(long l)
            {
                countDown[0] -= 1000;
                countDownView.setText((countDown[0] / 1000) + "s");
            }

            @Override
            public void onFinish()
            {
                countDownView.setText(getString(R.string.getVerifyCode));
                countDownView.setClickable(true);
                countDownView.setTextColor(Color.parseColor("#FF9300"));
            }
        };
        countDownTimer.start();
    }

    @MainThread
    private void confirmSendCode()
    {
        // The dialog shows the stored address; onConfirm sends the code, and onCancel does
        // nothing.
        ConfirmDialog confirmEmailDialog = new ConfirmDialog(this,
                getString(R.string.check_email),
                getString(R.string.sendVerifyCodeToThisEmail) + email);
        confirmEmailDialog.setOnDialogButtonClickListener(new OnDialogButtonClickListener() {
            @Override
            public void onCancel()
            {

            }

            @Override
            public void onConfirm()
            {
                LoadingUtil.showLoading(SettingsForgetPwdByEmailDialog.this);
                presenter.sendEmailCode(email);
            }
        });
        confirmEmailDialog.show();
    }

    /**
     * Re-attaches the kept step-two view, re-reads its fields from the container, and restores the
     * Next label and the step-two listeners.
     */
    @MainThread
    private void backToVerifyStep()
    {
        FrameLayout frameLayout = getContentContainer();
        if (frameLayout.getChildCount() != 0)
        {
            frameLayout.removeAllViews();
        }
        // step2View is set while step two or three is shown; removing the children first lets it
        // be added back.
        frameLayout.addView(step2View);
        findVerifyStepViews();

        setNextText(getString(R.string.next));
        bindVerifyStepListeners();
    }

    /**
     * Last stage after the code check: shows step three and announces a login to other screens
     * over the event bus.
     */
    @Override
    public void onPermissionsLoaded()
    {
        LoadingUtil.dismissLoading();
        showResetPwdStep();
        EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.LOGIN_SUCCESS));
    }

    @MainThread
    private void showResetPwdStep()
    {
        FrameLayout frameLayout = getContentContainer();
        if (frameLayout.getChildCount() != 0)
        {
            frameLayout.removeAllViews();
        }

        View step3View = LayoutInflater.from(this)
                .inflate(R.layout.forget_pwd_by_mail_step3, frameLayout, false);

        frameLayout.addView(step3View);

        findResetPwdViews();

        // Set after findResetPwdViews, which labels Next as next.
        setNextText(getString(R.string.skip));
        bindResetPwdListeners();

        // Shows the nickname that saveLoginInfo stored in the session.
        accountView.setText(VPanelLoginSession.getNickName());
    }

    /**
     * After a reset the new login is saved, settings are closed, and the meeting-join screen opens
     * whatever the login state at launch was.
     */
    @Override
    public void onResetSuccess(LoginInfo loginInfo)
    {
        // The new password logs the user in.
        saveLoginInfo(loginInfo);
        LoadingUtil.dismissLoading();
        ToastUtil.showToast(SettingsForgetPwdByEmailDialog.this, getString(R.string.resetPwdSucceed));
        EventBus.getDefault().post(new CloseSettingEvent());
        startActivity(new Intent(this, JoiningMeetingActivityV2.class));
        closeAfterReset();
    }

    /**
     * Hides pop-up menus and clears fingerprint login after the reset, then finishes the dialog.
     */
    private void closeAfterReset()
    {
        EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.HIDE_ALL_POP_UP_MENU));
        SafeSettingDialog.clearFingerprintLogin(getBaseContext());
        finish();
    }

    /**
     * Writes the login to the in-memory session and to preferences under five keys, then has the
     * fingerprint setting recheck its state.
     */
    private void saveLoginInfo(LoginInfo loginInfo)
    {
        VPanelLoginSession.setAccessToken(loginInfo.getAccessToken());
        VPanelLoginSession.setUserId(loginInfo.getUserId());
        VPanelLoginSession.setNickName(loginInfo.getDisplayName());

        SpUtil.putString2(this, "access_token", loginInfo.getAccessToken());
        SpUtil.putString2(this, "user_id", loginInfo.getUserId());
        SpUtil.putString2(this, "user_name", loginInfo.getDisplayName());
        SpUtil.putString2(this, "email", loginInfo.getEmail());
        SpUtil.putString2(this, "phoneNum", loginInfo.getCellPhone());

        SafeSettingDialog.checkFingerprintLoginState(getBaseContext());
    }

    /**
     * Leaves the user on step two with a toast; the login saved in onLoginSuccess stays in place.
     */
    @Override
    public void onPermissionsError(VPanelThrowable throwable)
    {
        LoadingUtil.dismissLoading();
        ToastUtil.showToast(SettingsForgetPwdByEmailDialog.this, throwable.getErrorMessage(this));
    }
}
