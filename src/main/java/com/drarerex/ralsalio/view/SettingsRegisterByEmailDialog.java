/*
 * Runs an email sign-up as a three-step wizard inside one settings screen: enter an email, confirm
 * a code sent to it, then set a name and password. Each step is a layout swapped into the base
 * class's content container, and the shared next and back buttons are rebound for that step. Each
 * step starts a presenter request behind a loading indicator, and the presenter reports back
 * through the View callbacks, which dismiss the indicator and decide the next step. A successful
 * registration then chains login and permission loading. After that, events are posted, the
 * meeting screen opens and this screen finishes.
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
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jakewharton.rxbinding2.view.RxView;
import com.drarerex.ralsalio.bean.MultipleTextInfo;
import com.drarerex.ralsalio.dialog.PrivacyPolicyDialog;
import com.drarerex.ralsalio.eventbus.CloseSettingEvent;
import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.meetingV2.JoiningMeetingActivityV2;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.bean.LoginInfo;
import com.drarerex.ralsalio.network.bean.UserIdIsExistInfo;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.network.util.SpUtil;
import com.drarerex.ralsalio.presentation.SettingsRegisterByEmailPresenter;
import com.drarerex.ralsalio.presentation.contract.SettingsRegisterByMailContract;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.drarerex.ralsalio_phone.utils.RegexUtil;
import com.drarerex.ralsalio_phone.utils.SystemUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.Nullable;

/**
 * The base class calls getLayoutId, findViews and setupListeners to build the first step. Later
 * steps are built by hand from the step methods below, which reuse the base's content container,
 * title bar and next button.
 */
public class SettingsRegisterByEmailDialog extends BaseSettingsDialog implements SettingsRegisterByMailContract.View{

    /**
     * Key of the boolean read in onCreate. It is looked up inside the nested bundle stored under
     * REGISTER_KEY_EXTRA, not directly in the intent extras.
     */
    public static final String START_FROM_SETTING_KEY = "IS_START_FROM_SETTING";

    /**
     * Name of the Bundle extra that carries the START_FROM_SETTING_KEY flag for this screen.
     */
    public static final String REGISTER_KEY_EXTRA = "REGISTER_KEY";

    private View userLicenseView;

    /**
     * Shows the agreement sentence as coloured segments, and reports taps by segment index into
     * agreementTextInfos.
     */
    private MultipleTextViewGroup agreementTextGroup;

    /**
     * Rebuilt on each layout pass of the agreement group. The item order fixes the positions
     * handled by the item click listener: 1 is the licence segment and 3 is the privacy segment.
     */
    private ArrayList<MultipleTextInfo> agreementTextInfos;

    /**
     * First child of the content container as findViews found it. It is cached so restoreEmailStep
     * can put the same email view, with its typed text, back after the other steps removed it.
     */
    private View emailStepView;

    /**
     * Kept while the password step is shown, so back can re-add the same code view. It is cleared
     * when the user returns to the email step.
     */
    private View verifyCodeStepView;

    /**
     * Set only by onVerifyCodeSuccess and passed unchanged to presenter.register. It ties the
     * registration to the code the user confirmed.
     */
    private String verifiedToken;

    /**
     * Holds the address only after the server says it is not yet registered, in onEmailChecked.
     * The later steps, the resend dialog and the register call all read this field, not the input
     * box.
     */
    private String email;

    private TextView switchModeText;

    private TextView emailInputText;

    private TextView registerButton;

    private TextView countDownText;

    private TextView privacyStrategyText;

    private EditText nameInput;

    private EditText newPwdInput;

    private ImageView newPwdVisibilityIcon;

    private EditText confirmPwdInput;

    private ImageView confirmPwdVisibilityIcon;

    private ImageView agreeCheckIcon;

    private boolean isAgreeChecked;

    private EditText verifyCodeInput;

    /**
     * Non-null only while a resend countdown runs. onFinish and restoreEmailStep set it back to
     * null, and bindVerifyCodeListeners uses that state to decide whether the resend link may be
     * tapped.
     */
    private CountDownTimer countDownTimer;

    /**
     * Stays true unless the launching intent carries the nested bundle. In that case it takes the
     * bundle's value, which is false when the key is absent.
     */
    private boolean isStartFromSetting = true;

    /**
     * Tracks whether the new password currently shows as plain text. The eye icon handler flips it
     * after each change.
     */
    private boolean isNewPwdVisible;

    private boolean isConfirmPwdVisible;

    /**
     * Replaced on every findViews call. The old instance has its requests cancelled first, so late
     * callbacks from it do not drive this screen.
     */
    private SettingsRegisterByEmailPresenter presenter;

    @Override
    protected int getLayoutId() {
        // Layout for the email step. The base class inflates it into the content container before
        // findViews runs.
        return R.layout.register_by_mail_step1;
    }

    @Override
    protected void findViews() {
        // Runs once when the base class builds the screen and again from restoreEmailStep. Each
        // lookup therefore searches whatever the content container holds at that moment, which
        // must be the email step layout.
        emailInputText = getContentContainer().findViewById(R.id.etPhoneNum);
        registerButton = getContentContainer().findViewById(R.id.tvRegister);
        privacyStrategyText = getContentContainer().findViewById(R.id.tvPrivacyStrategy);
        switchModeText = getContentContainer().findViewById(R.id.tv_switch_register_mode);
        agreeCheckIcon = getContentContainer().findViewById(R.id.ivSwitch);

        userLicenseView = getContentContainer().findViewById(R.id.user_license);

        agreementTextGroup = getContentContainer().findViewById(R.id.tv_read_and_agree);
        FrameLayout contentLayout = getContentContainer();
        if (contentLayout.getChildCount() != 0) {
            // The inflated email layout is the container's only child here. Keeping a reference
            // lets the later steps remove it without losing it.
            emailStepView = contentLayout.getChildAt(0);
        }
        // The email step uses its own register button, so the shared next button stays hidden
        // until a later step sets a label for it.
        setNextVisible(false);

        if (presenter != null) {
            presenter.cancelRequests();
        }
        presenter = new SettingsRegisterByEmailPresenter();
        presenter.setView(this);

        // The segments are built after the group has been laid out, so setTextViewsV2 can measure
        // against its real width. The listener removes itself after one pass.
        agreementTextGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Clears old segments first, so a second registration from findViews does not
                // duplicate the text.
                agreementTextGroup.clearTextViews();
                agreementTextInfos = new ArrayList<>();
                // Dark segments are plain text, and the two orange segments are the tappable links
                // the click listener handles.
                agreementTextInfos.add(new MultipleTextInfo(getString(R.string.read_and_agree_privacy), Color.parseColor("#333333")));
                agreementTextInfos.add(new MultipleTextInfo(getString(R.string.user_license_agreement), Color.parseColor("#FF9300")));
                agreementTextInfos.add(new MultipleTextInfo(getString(R.string.and), Color.parseColor("#333333")));
                agreementTextInfos.add(new MultipleTextInfo(getString(R.string.privacy_policy), Color.parseColor("#FF9300")));
                agreementTextGroup.setTextViewsV2(agreementTextInfos);

                agreementTextGroup.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        agreementTextGroup.setOnMultipleTVItemClickListener(new MultipleTextViewGroup.OnMultipleTVItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String url;
                // Only the orange segments react. Positions 0 and 2 are the plain connecting words
                // and fall through the switch without doing anything.
                switch (position) {
                    case 1:
                        // The language check picks the localized page, which is opened in its own
                        // dialog.
                        url = SystemUtil.isChinese(SettingsRegisterByEmailDialog.this) ?
                                "https://portal.example/pages/product/agreement.html" :
                                "https://portal.example/pages/product/agreement_en.html";
                        ServiceTermsDialog.launch(SettingsRegisterByEmailDialog.this, url);
                        break;
                    case 3:
                        url = SystemUtil.isChinese(SettingsRegisterByEmailDialog.this) ?
                                "https://portal.example/pages/product/law.html" :
                                "https://portal.example/pages/product/law_en.html";
                        PrivacyPolicyDialog.start(SettingsRegisterByEmailDialog.this, url);
                        break;
                }
            }
        });
    }

    /**
     * Entered from onEmailChecked once the address is free. It replaces the email view with a
     * freshly inflated code view and points next and back at the code step's actions.
     */
    private void showVerifyCodeStep() {
        FrameLayout contentLayout = getContentContainer();
        if (contentLayout.getChildCount() != 0) {
            contentLayout.removeAllViews();
        }
        // The view is inflated without attaching it, so it can be added explicitly and kept in
        // verifyCodeStepView for later reuse.
        verifyCodeStepView = LayoutInflater.from(this).inflate(R.layout.register_by_mail_step2, contentLayout, false);
        contentLayout.addView(verifyCodeStepView);
        findVerifyCodeViews();
        setNextText(getString(R.string.next));
        bindVerifyCodeListeners();
    }

    /**
     * Used when coming back from the password step or after a failed code check. It re-adds the
     * cached code view, so the code already typed stays, and rebinds the shared buttons, which the
     * other step had pointed elsewhere.
     */
    private void restoreVerifyCodeStep() {
        FrameLayout contentLayout = getContentContainer();
        if (contentLayout.getChildCount() != 0) {
            contentLayout.removeAllViews();
        }
        contentLayout.addView(verifyCodeStepView);
        findVerifyCodeViews();
        setNextText(getString(R.string.next));

        bindVerifyCodeListeners();
    }

    /**
     * Fields are looked up again each time, because the content container may have held a
     * different step in between.
     */
    private void findVerifyCodeViews() {
        verifyCodeInput = getContentContainer().findViewById(R.id.etEnterVerif);
        countDownText = getContentContainer().findViewById(R.id.tvCountDown);
        TextView mPhoneShow = getContentContainer().findViewById(R.id.tv_curr_phone);
        // Shows the confirmed address in the form "label + email", using the email field set in
        // onEmailChecked.
        mPhoneShow.setText(getString(R.string.current_email_address) + email);
        setNextText(getString(R.string.next));
    }

    /**
     * Points next at the code check and back at restoreEmailStep, and makes the countdown label
     * act as the resend link.
     */
    private void bindVerifyCodeListeners() {
        setOnNextClickListener(new OnNextBtnClickListener() {
            @Override
            public void onNextClick() {
                // An empty or whitespace-only code stops here with a toast, and no request is
                // made.
                String verifyCode = verifyCodeInput.getText().toString().trim();
                if (TextUtils.isEmpty(verifyCode)) {
                    ToastUtil.show(SettingsRegisterByEmailDialog.this, getString(R.string.enterVerifCodePlease));
                    return;
                }
                LoadingUtil.showLoading(SettingsRegisterByEmailDialog.this);
                presenter.checkVerifyCode(email, verifyCode);
            }
        });

        // Clicks closer than 500 ms to the previous one are dropped by throttleFirst, so a double
        // tap cannot open two resend dialogs.
        RxView.clicks(countDownText)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(@NonNull Object object) throws Exception {
                        return countDownText.getVisibility() == View.VISIBLE;
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        showResendCodeConfirm();
                    }
                });
        // While a countdown is still running, the resend link stays unclickable even after the
        // step's listeners are bound again.
        if (countDownTimer != null) {
            countDownText.setClickable(false);
        }

        // Back from the code step returns to the email step. That drops the cached code view and
        // cancels any countdown.
        setOnBackClickListener(new OnBackClickListener() {
            @Override
            public void onBackClick() {
                restoreEmailStep();
            }
        });
    }

    /**
     * Asks for confirmation before sending another code to the stored address. Confirming shows
     * the loading indicator until onEmailCodeSent or onEmailCodeError dismisses it.
     */
    private void showResendCodeConfirm() {
        ConfirmDialog confirmDialog = new ConfirmDialog(SettingsRegisterByEmailDialog.this,
                getString(R.string.check_email),
                getString(R.string.sendVerifyCodeToThisEmail) + this.email);
        confirmDialog.setOnDialogButtonClickListener(new OnDialogButtonClickListener() {
            @Override
            public void onConfirm() {
                LoadingUtil.showLoading(SettingsRegisterByEmailDialog.this);
                presenter.sendEmailCode(SettingsRegisterByEmailDialog.this.email);
            }

            @Override
            public void onCancel() {

            }
        });
        confirmDialog.show();
    }

    /**
     * Called from onEmailCodeSent. It greys out and disables the resend link for one minute, then
     * restores it.
     */
    private void startCountDown() {
        countDownText.setClickable(false);
        countDownText.setTextColor(Color.parseColor("#B2B2B2"));
        // 60 s countdown, ticking every second
        final int[] leftSeconds = {1000 * 60};
        // The one-element array lets the anonymous timer change the remaining time, because a
        // captured local has to be effectively final.
        countDownTimer = new CountDownTimer(leftSeconds[0], 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The count is decremented on each tick, not read from millisUntilFinished. The
                // first tick takes 60000 to 59000 and shows "59s", the next shows "58s", and so on
                // down in whole seconds.
                leftSeconds[0] = (leftSeconds[0] - 1000);
                countDownText.setText(leftSeconds[0] / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // When time runs out, the link text, clickability and orange colour come back.
                // Nulling the timer lets a later rebind leave the link clickable.
                countDownText.setText(getString(R.string.getVerifyCode));
                countDownText.setClickable(true);
                countDownText.setTextColor(Color.parseColor("#FF9300"));
                countDownTimer = null;
            }
        }.start();
    }

    /**
     * Back from the code step. It puts the cached email view back and reruns findViews and
     * setupListeners, because both the view references and the shared back button must point at
     * the email step again.
     */
    private void restoreEmailStep() {
        FrameLayout contentLayout = getContentContainer();
        if (contentLayout.getChildCount() != 0) {
            contentLayout.removeAllViews();
            // The code view is dropped only when something was removed, so the next visit to the
            // code step starts from a new inflation.
            verifyCodeStepView = null;
        }

        contentLayout.addView(emailStepView);
        // findViews also replaces the presenter, which cancels requests still pending from the
        // code step.
        findViews();
        // An empty label goes to the shared next button, because the email step's own register
        // button takes its place.
        setNextText("");

        setupListeners();

        // Cancelling here means a code step opened later does not find a running timer and can
        // offer resend at once.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Looks up the password step's fields. The name box starts out holding the confirmed email
     * address.
     */
    private void findPasswordViews() {
        nameInput = getContentContainer().findViewById(R.id.etName);
        nameInput.setText(email);

        newPwdInput = getContentContainer().findViewById(R.id.etNewPwd);
        confirmPwdInput = getContentContainer().findViewById(R.id.etConfirmPwd);

        newPwdVisibilityIcon = getContentContainer().findViewById(R.id.ivNewPwdVisi);
        confirmPwdVisibilityIcon = getContentContainer().findViewById(R.id.ivConfirmPwdVisi);

        setNextText(getString(R.string.save));
    }

    /**
     * Entered from onVerifyCodeSuccess. It inflates a new password view each time, so values typed
     * earlier are not kept when the user goes back and returns.
     */
    public void showPasswordStep() {
        FrameLayout contentLayout = getContentContainer();
        if (contentLayout.getChildCount() != 0) {
            contentLayout.removeAllViews();
        }
        contentLayout.addView(LayoutInflater.from(this).inflate(R.layout.register_by_mail_step3, contentLayout, false));
        findPasswordViews();
        setNextText(getString(R.string.save));
        bindPasswordListeners();
    }

    /**
     * Points next at validation and registration, back at restoreVerifyCodeStep, and makes the two
     * eye icons switch their password boxes between hidden and plain text.
     */
    private void bindPasswordListeners() {
        setOnNextClickListener(new OnNextBtnClickListener() {
            @Override
            public void onNextClick() {
                String name = nameInput.getText().toString().trim();
                String newPwd = newPwdInput.getText().toString().trim();
                String confirmPwd = confirmPwdInput.getText().toString().trim();

                // The checks run in a fixed order: empty fields first, then name format, then
                // password format, then whether the two passwords match. Only the first failure is
                // reported.
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show(SettingsRegisterByEmailDialog.this, getString(R.string.enterNamePlease));
                    return;
                }
                if (TextUtils.isEmpty(newPwd)) {
                    ToastUtil.show(SettingsRegisterByEmailDialog.this, getString(R.string.enterPwdPlease));
                    return;
                }
                if (TextUtils.isEmpty(confirmPwd)) {
                    ToastUtil.show(SettingsRegisterByEmailDialog.this, getString(R.string.enterConfirmPwdPlease));
                    return;
                }

                // A name that fails the regex gets the length toast when it is outside 2 to 30
                // characters, and the general toast otherwise. A 40-character name gets the length
                // message, and a 10-character name with a rejected character gets the other
                // message.
                if (!RegexUtil.isValidName(name)) {
                    if(name.length() >= 2 && name.length() <= 30) {
                        ToastUtil.show(SettingsRegisterByEmailDialog.this, getString(R.string.name_other_error_toast));
                    } else {
                        ToastUtil.show(SettingsRegisterByEmailDialog.this, getString(R.string.name_length_error_toast));
                    }
                    return;
                }

                // The same split applies to the password with a range of 6 to 16. A 4-character
                // password gets the length message, and an 8-character one that fails the pattern
                // gets the other message.
                if (!RegexUtil.isValidPassword(newPwd)) {
                    if (newPwd.length() >= 6 && newPwd.length() <= 16) {
                        ToastUtil.show(SettingsRegisterByEmailDialog.this, getString(R.string.pwd_other_error_toast));
                    } else {
                        ToastUtil.show(SettingsRegisterByEmailDialog.this, getString(R.string.pwd_length_error_toast));
                    }
                    return;
                }

                // Both fields are trimmed before this comparison, so the passwords must match
                // apart from leading and trailing spaces.
                if (!newPwd.equals(confirmPwd)) {
                    ToastUtil.show(SettingsRegisterByEmailDialog.this, getString(R.string.twoEnteredPwdNotEqual));
                    return;
                }
                LoadingUtil.showLoading(SettingsRegisterByEmailDialog.this);
                // The phone argument is an empty string because this flow registers by email. The
                // stored email and verifiedToken come from the two earlier steps.
                presenter.register("", name, newPwd, email, verifiedToken);
            }
        });

        // Back returns to the cached code view rather than the email step, so the address and
        // token stay in place.
        setOnBackClickListener(new OnBackClickListener() {
            @Override
            public void onBackClick() {
                restoreVerifyCodeStep();
            }
        });

        // Each tap swaps the input type and the eye icon together. The flag says which state the
        // field was in before the tap.
        RxView.clicks(newPwdVisibilityIcon)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(@NonNull Object object) throws Exception {
                        return newPwdVisibilityIcon.getVisibility() == View.VISIBLE;
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // When the field was showing plain text, it goes back to the masked
                        // password type and the icon becomes the open eye. Otherwise it switches
                        // to the visible variation and the icon becomes the closed eye.
                        if (isNewPwdVisible) {
                            newPwdVisibilityIcon.setImageResource(R.drawable.register_icon_eyeopen);
                            newPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        } else {
                            newPwdVisibilityIcon.setImageResource(R.drawable.register_icon_eyeclose);
                            newPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        }
                        // Setting the input type moves the cursor, so it is placed at the length
                        // of the trimmed text. With no text, nothing is selected.
                        String str = newPwdInput.getText().toString().trim();
                        if (!TextUtils.isEmpty(str)) {
                            newPwdInput.setSelection(str.length());
                        }
                        isNewPwdVisible = !isNewPwdVisible;
                    }
                });

        // Same toggle as above, for the confirm field, using its own flag.
        RxView.clicks(confirmPwdVisibilityIcon)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(@NonNull Object object) throws Exception {
                        return confirmPwdVisibilityIcon.getVisibility() == View.VISIBLE;
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (isConfirmPwdVisible) {
                            confirmPwdVisibilityIcon.setImageResource(R.drawable.register_icon_eyeopen);
                            confirmPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        } else {
                            confirmPwdVisibilityIcon.setImageResource(R.drawable.register_icon_eyeclose);
                            confirmPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        }
                        String str = confirmPwdInput.getText().toString().trim();
                        if (!TextUtils.isEmpty(str)) {
                            confirmPwdInput.setSelection(str.length());
                        }
                        isConfirmPwdVisible = !isConfirmPwdVisible;
                    }
                });
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.settings_register);
    }

    @Override
    protected void setupData() {

    }

    @Override
    protected void setupListeners() {
        // On the email step, back closes the whole screen.
        setOnBackClickListener(new OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });

        // Opens the privacy page in the language chosen by the same check the agreement segments
        // use.
        RxView.clicks(privacyStrategyText)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(@NonNull Object o) throws Exception {
                        return privacyStrategyText.getVisibility() == View.VISIBLE;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        String url = SystemUtil.isChinese(SettingsRegisterByEmailDialog.this) ?
                                "https://portal.example/pages/product/law.html" :
                                "https://portal.example/pages/product/law_en.html";
                        PrivacyPolicyDialog.start(SettingsRegisterByEmailDialog.this, url);
                    }
                });

        // Opens the service terms page in the same way as the licence segment of the agreement
        // text.
        RxView.clicks(userLicenseView)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(@NonNull Object o) throws Exception {
                        return userLicenseView.getVisibility() == View.VISIBLE;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        String url = SystemUtil.isChinese(SettingsRegisterByEmailDialog.this) ?
                                "https://portal.example/pages/product/agreement.html" :
                                "https://portal.example/pages/product/agreement_en.html";
                        ServiceTermsDialog.launch(SettingsRegisterByEmailDialog.this, url);
                    }
                });

        RxView.clicks(registerButton)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(@NonNull Object o) throws Exception {
                        return registerButton.getVisibility() == View.VISIBLE;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // The address is validated on the device first, and only a non-empty,
                        // well-formed address reaches presenter.checkEmail. The result comes back
                        // in onEmailChecked or onEmailCheckError.
                        String emailInput = emailInputText.getText().toString().trim();

                        if (TextUtils.isEmpty(emailInput)) {
                            ToastUtil.show(SettingsRegisterByEmailDialog.this, getString(R.string.empty_email));
                            return;
                        }

                        if (!RegexUtil.isEmail(emailInput)) {
                            ToastUtil.show(SettingsRegisterByEmailDialog.this, getString(R.string.email_input_error));
                            return;
                        }
                        LoadingUtil.showLoading(SettingsRegisterByEmailDialog.this);
                        presenter.checkEmail(emailInput);
                    }
                });

        RxView.clicks(agreeCheckIcon)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(@NonNull Object o) throws Exception {
                        return agreeCheckIcon.getVisibility() == View.VISIBLE;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        isAgreeChecked = !isAgreeChecked;
                        if (isAgreeChecked) {
                            agreeCheckIcon.setImageResource(R.drawable.register_check_nor);
                            registerButton.setBackground(ContextCompat.getDrawable(SettingsRegisterByEmailDialog.this, R.drawable.save_pwd_bg_gray));
                            registerButton.setEnabled(false);
                        } else {
                            agreeCheckIcon.setImageResource(R.drawable.register_check_sel);
                            registerButton.setBackground(ContextCompat.getDrawable(SettingsRegisterByEmailDialog.this, R.drawable.save_pwd_bg));
                            registerButton.setEnabled(true);
                        }
                    }
                });

        // Switches to the other registration screen and closes this one, so the two screens do not
        // stack.
        RxView.clicks(switchModeText)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(@NonNull Object o) throws Exception {
                        return switchModeText.getVisibility() == View.VISIBLE;
                    }
                })
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        startActivity(new Intent(SettingsRegisterByEmailDialog.this, SettingsRegisterDialog.class));
                        finish();
                    }
                });
    }

    @Override
    public void onLoginError(VPanelThrowable t) {
        LoadingUtil.dismissLoading();
        finish();
    }

    /**
     * The loading indicator is dismissed and shown again so it stays up through the automatic
     * login. onLoginSuccess does not dismiss it; onPermissionsLoaded or the failure callbacks
     * do.
     */
    @Override
    public void onRegisterSuccess(String phoneNum, String password) {
        LoadingUtil.dismissLoading();
        ToastUtil.show(this, getString(R.string.registerSucceed));

        LoadingUtil.showLoading(this);
        // Logs in right away with the credentials the presenter reports, so the loading indicator
        // runs from registration through login to permission loading.
        presenter.login(phoneNum, password);
    }

    @Override
    public void onUserIdCheckFailed(VPanelThrowable t) {
        LoadingUtil.dismissLoading();
        ToastUtil.show(this, t.getErrorMessage(this));
    }

    @Override
    public void onUserIdChecked(UserIdIsExistInfo info, String phone, String name, String password) {
        LoadingUtil.dismissLoading();
        if (info.isExist()) {
            ToastUtil.show(this, getString(R.string.the_account_is_registered));
            return;
        }
        LoadingUtil.showLoading(this);
        presenter.register(phone, name, password, email, verifiedToken);
    }

    /**
     * Last step of the chain register, login, requestPermissions. Both events go out before this screen
     * finishes and the meeting screen opens.
     */
    @Override
    public void onPermissionsLoaded() {
        LoadingUtil.dismissLoading();
        EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.LOGIN_SUCCESS));
        EventBus.getDefault().post(new CloseSettingEvent());
        gotoJoiningMeeting();
    }

    @Override
    public void onEmailCheckError(VPanelThrowable t) {
        LoadingUtil.dismissLoading();
        ToastUtil.show(this, t.getErrorMessage(this));
    }

    /**
     * The screen closes after starting the meeting activity, so back from there does not return to
     * the sign-up form.
     */
    private void gotoJoiningMeeting() {
        startActivity(new Intent(this, JoiningMeetingActivityV2.class));
        finish();
    }

    @Override
    public void onEmailCodeSent() {
        LoadingUtil.dismissLoading();
        ToastUtil.show(this, getString(R.string.sendMsgSucceed));
        // The countdown starts only after the server confirms the send. A failed send leaves the
        // resend link as it was.
        startCountDown();
    }

    @Override
    public void onEmailCodeError(VPanelThrowable t) {
        LoadingUtil.dismissLoading();
        ToastUtil.show(this, t.getErrorMessage(this));
    }

    /**
     * Result of the email check started by the register button. It either ends the flow for an
     * existing account or moves to the code step.
     */
    @Override
    public void onEmailChecked(UserIdIsExistInfo info, final String email) {
        LoadingUtil.dismissLoading();
        // For an address that is already registered, confirming the warning posts the address in
        // an event and closes this screen. Cancelling keeps the user on the email step.
        if (info.isExist()) {
            WarningDialog warningDialog = new WarningDialog(this,
                    getString(R.string.thisEmailIsRegisteredLoginByVerifyCode));
            warningDialog.setButtonListener(new OnDialogButtonClickListener() {
                @Override
                public void onConfirm() {
                    EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.PHONE_OR_EMAIL_IS_REGISTERED, email));
                    finish();
                }

                @Override
                public void onCancel() {

                }
            });
            warningDialog.show();
            return;
        }
        // The address is stored only once the server reports it free, so the later steps always
        // work with a checked address.
        SettingsRegisterByEmailDialog.this.email = email;
        showVerifyCodeStep();
    }

    @Override
    public void onVerifyCodeError(VPanelThrowable t) {
        LoadingUtil.dismissLoading();
        ToastUtil.show(this, t.getErrorMessage(this));
        // After a wrong code, the code view is re-added and its listeners bound again. The user
        // can retry without the step being rebuilt.
        restoreVerifyCodeStep();
    }

    @Override
    public void onVerifyCodeSuccess(String verifiedToken) {
        LoadingUtil.dismissLoading();
        // The token is stored before moving on, because the save button on the password step reads
        // it when calling register.
        this.verifiedToken = verifiedToken;
        showPasswordStep();
    }

    /**
     * Session and preferences are saved before requestPermissions, so its result handlers see the new
     * token.
     */
    @Override
    public void onLoginSuccess(LoginInfo info) {
        saveLoginInfo(info);
        presenter.requestPermissions();
    }

    /**
     * Registration failed. The message is shown and the user stays on the password step to correct
     * the input.
     */
    @Override
    public void onRegisterError(VPanelThrowable t) {
        LoadingUtil.dismissLoading();
        ToastUtil.show(this, t.getErrorMessage(this));
    }

    /**
     * The new login goes into the in-memory session and is also saved as preference strings under
     * fixed keys, so both hold the same token and user data.
     */
    private void saveLoginInfo(LoginInfo info) {
        VPanelLoginSession.setAccessToken(info.getAccessToken());
        VPanelLoginSession.setUserId(info.getUserId());
        VPanelLoginSession.setNickName(info.getDisplayName());
        SpUtil.putString2(this, "access_token", info.getAccessToken());
        SpUtil.putString2(this, "user_id", info.getUserId());
        SpUtil.putString2(this, "user_name", info.getDisplayName());
        SpUtil.putString2(this, "phoneNum", info.getCellPhone());
        SpUtil.putString2(this, "email", info.getEmail());
        // Runs after the new user id and token are stored, so the fingerprint login state is
        // checked for the account just created.
        SafeSettingDialog.checkFingerprintLoginState(getBaseContext());
    }

    private void hideAllPopUpMenus() {
        EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.HIDE_ALL_POP_UP_MENU));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra(REGISTER_KEY_EXTRA);
            if (bundle != null) {
                isStartFromSetting = bundle.getBoolean(START_FROM_SETTING_KEY);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        presenter.cancelRequests();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
