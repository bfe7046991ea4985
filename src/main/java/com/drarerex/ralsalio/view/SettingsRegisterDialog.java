/*
 * Runs a three-step phone-number registration screen that swaps layouts inside the base dialog's
 * content container and then logs the new account in. Step 1 validates the phone number and asks
 * the presenter whether it is already registered. An unregistered number is stored in phoneNum and
 * step 2 is inflated; a registered one offers to close the screen with an event that carries the
 * number. Step 2 sends an SMS code on request and checks the entered code, keeping the returned
 * token in verifyToken, and step 3 collects a name and password and calls register with phoneNum
 * and verifyToken. The presenter answers through the SettingsRegisterContract.View callbacks,
 * which dismiss the loading indicator shown before each request; a successful register leads to
 * login, permission loading, session storage and a jump to the joining-meeting screen. The back
 * and next buttons are rebound on every step change, so back walks from step 3 to step 2 to step 1
 * and closes the screen only from step 1.
 */
package com.drarerex.ralsalio.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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
import com.drarerex.ralsalio.network.bean.PhoneNumIsExistInfo;
import com.drarerex.ralsalio.network.bean.UserIdIsExistInfo;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.network.util.SpUtil;
import com.drarerex.ralsalio.presentation.SettingsRegisterPresenter;
import com.drarerex.ralsalio.presentation.contract.SettingsRegisterContract;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.drarerex.ralsalio_phone.utils.RegexUtil;
import com.drarerex.ralsalio_phone.utils.SystemUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.Nullable;

/**
 * Serves as the presenter's view as well as the screen. The overridden contract callbacks below
 * update widgets directly, so Android requires them to run on the main thread.
 */
public class SettingsRegisterDialog extends BaseSettingsDialog implements SettingsRegisterContract.View {

    /**
     * Register key
     */
    public static final String EXTRA_REGISTER_KEY = "REGISTER_KEY";

    /**
     * Boolean key inside the bundle stored under EXTRA_REGISTER_KEY; onCreate reads it into
     * isStartFromSetting.
     */
    public static final String EXTRA_IS_START_FROM_SETTING = "IS_START_FROM_SETTING";

    /**
     * Taken from the container in findViews and kept so that showStep1 can re-add the same view
     * object, with whatever phone number was typed into it, after step 2 has removed it.
     */
    private View step1View;

    /**
     * Created by inflateStep2 and kept so that step 3's back button and a register error can
     * restore it with its typed code and countdown text. showStep1 clears it so that the next pass
     * through step 1 inflates a fresh one.
     */
    private View step2View;

    /**
     * Stays true when the intent has no register bundle. A bundle that lacks the key yields false,
     * because Bundle.getBoolean defaults to false.
     */
    private boolean isStartFromSetting = true;

    private TextView phoneNumInput;

    private TextView registerButton;

    private TextView privacyStrategyView;

    private EditText verifyCodeInput;

    private TextView countDownView;

    /**
     * Only one resend timer is held at a time. startCountDown cancels the running one before
     * replacing it, and showStep1 and onDestroy cancel it when its view leaves the screen.
     */
    private CountDownTimer countDownTimer;

    private ImageView agreeCheckIcon;

    /**
     * Link that opens the user license agreement.
     */
    private View userLicenseView;

    /**
     * Row of coloured text segments forming the read-and-agree sentence; item positions 1 and 3
     * are the clickable license and policy links.
     */
    private MultipleTextViewGroup agreementTextGroup;

    /**
     * Four segments built in the layout callback below. The index of each entry is the position
     * that the item click listener receives.
     */
    private List<MultipleTextInfo> agreementTexts;

    /**
     * Toggled by the agreement check icon; registering is disabled while set.
     */
    private boolean isAgreed;

    private TextView switchRegisterModeView;

    /**
     * Created and attached only when still null, because findViews runs again each time the user
     * returns to step 1 and must not create a second presenter.
     */
    private SettingsRegisterPresenter presenter;

    /**
     * Set only in onPhoneNumChecked for a number that is not yet registered. Steps 2 and 3 send it
     * to the presenter, show it on screen and use it to prefill the name.
     */
    private String phoneNum;

    /**
     * Token from a successful code check in onVerifyCodeSuccess. It is passed to register
     * alongside phoneNum.
     */
    private String verifyToken;

    private EditText nameInput;

    private EditText newPwdInput;

    private EditText confirmPwdInput;

    /**
     * False while the new-password field masks its text; the eye icon handler flips it after
     * swapping the transformation.
     */
    private boolean isNewPwdVisible;

    private boolean isConfirmPwdVisible;

    private ImageView newPwdVisibilityIcon;

    private ImageView confirmPwdVisibilityIcon;

    /**
     * Only step 1 comes from this layout. Steps 2 and 3 are inflated into the same content
     * container in code.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.register_step1;
    }

    /**
     * Reads the start-from-setting flag from the nested bundle. The two null checks keep the
     * default of true when the screen is started without that extra.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra(EXTRA_REGISTER_KEY);
            if (bundle != null) {
                isStartFromSetting = bundle.getBoolean(EXTRA_IS_START_FROM_SETTING);
            }
        }
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.settings_register);
    }

    /**
     * Binds step 1's widgets and prepares the presenter and the agreement text. showStep1 calls it
     * again after re-adding step1View, so each lookup finds its widget inside that same view
     * again. The next button is hidden here because registerButton starts the flow on step 1.
     */
    @Override
    protected void findViews() {
        phoneNumInput = getContentContainer().findViewById(R.id.etPhoneNum);
        registerButton = getContentContainer().findViewById(R.id.tvRegister);
        privacyStrategyView = getContentContainer().findViewById(R.id.tvPrivacyStrategy);
        switchRegisterModeView = getContentContainer().findViewById(R.id.tv_switch_register_mode);
        agreeCheckIcon = getContentContainer().findViewById(R.id.ivSwitch);
        userLicenseView = getContentContainer().findViewById(R.id.user_license);
        agreementTextGroup = getContentContainer().findViewById(R.id.tv_read_and_agree);

        // Only the first child is kept. When this runs from showStep1, that child is the step1View
        // that was just re-added.
        FrameLayout contentContainer = getContentContainer();
        if (contentContainer.getChildCount() != 0) {
            step1View = contentContainer.getChildAt(0);
        }

        setNextVisible(false);

        if (presenter == null) {
            presenter = new SettingsRegisterPresenter();
            presenter.attachView(this);
        }

        // Fills the group once layout has happened. The listener removes itself at the end, so
        // later layout passes do not clear and rebuild the segments.
        agreementTextGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                agreementTextGroup.clearTextViews();
                agreementTexts = new ArrayList<>();
                // Plain and link segments alternate. The link colour goes on indices 1 and 3, and
                // these are the same indices that the click listener below handles.
                agreementTexts.add(new MultipleTextInfo(getString(R.string.read_and_agree_privacy), Color.parseColor("#333333")));
                agreementTexts.add(new MultipleTextInfo(getString(R.string.user_license_agreement), Color.parseColor("#FF9300")));
                agreementTexts.add(new MultipleTextInfo(getString(R.string.and), Color.parseColor("#333333")));
                agreementTexts.add(new MultipleTextInfo(getString(R.string.privacy_policy), Color.parseColor("#FF9300")));
                agreementTextGroup.setTextViewsV2(agreementTexts);
                agreementTextGroup.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        agreementTextGroup.setOnMultipleTVItemClickListener(new MultipleTextViewGroup.OnMultipleTVItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // user license agreement
                if (position == 1) {
                    String url = SystemUtil.isChineseLanguage(getApplicationContext()) ? "https://portal.example/pages/product/agreement.html"
                            : "https://portal.example/pages/product/agreement_en.html";
                    ServiceTermsDialog.launch(SettingsRegisterDialog.this, url);
                    // privacy policy
                } else if (position == 3) {
                    String url = SystemUtil.isChineseLanguage(getApplicationContext()) ? "https://portal.example/pages/product/law.html"
                            : "https://portal.example/pages/product/law_en.html";
                    PrivacyPolicyDialog.start(SettingsRegisterDialog.this, url);
                }
            }
        });
    }

    @Override
    protected void setupData() {

    }

    /**
     * Subscribes step 1's click streams. Each stream passes only the first tap in any 500 ms
     * window and drops taps while its view is not visible.
     */
    @SuppressLint("CheckResult")
    @Override
    protected void setupListeners() {
        // Back closes the screen only while step 1 is shown. Steps 2 and 3 replace this listener
        // with ones that go back one step, and showStep1 calls this method again to reinstall it.
        setOnBackClickListener(new OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });

        RxView.clicks(privacyStrategyView)
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .filter(new Predicate<Object>() {
                @Override
                public boolean test(@NonNull Object o) throws Exception {
                    return privacyStrategyView.getVisibility() == View.VISIBLE;
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object o) throws Exception {
                    presenter.loadUrl(getString(R.string.privacy_strategy_webset_url));
                }
            });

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
                    String url = SystemUtil.isChineseLanguage(getApplicationContext()) ? "https://portal.example/pages/product/agreement.html"
                            : "https://portal.example/pages/product/agreement_en.html";
                    ServiceTermsDialog.launch(SettingsRegisterDialog.this, url);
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
                    // Checks run in order: an empty number shows one toast and a number that fails
                    // the phone regex shows another. Only a number that passes both shows the
                    // loading indicator and reaches checkPhoneNumber, whose answer arrives in
                    // onPhoneNumChecked or onPhoneNumCheckFailed.
                    String temp = phoneNumInput.getText().toString().trim();
                    if (TextUtils.isEmpty(temp)) {
                        ToastUtil.show(SettingsRegisterDialog.this, getString(R.string.empty_phone_num));
                    } else if (!RegexUtil.isPhoneNum(temp)) {
                        ToastUtil.show(SettingsRegisterDialog.this, getString(R.string.phone_num_not_match_rule));
                    } else {
                        LoadingUtil.showLoading(SettingsRegisterDialog.this);
                        presenter.checkPhoneNumber(temp);
                    }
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
                    // Each tap flips isAgreed and then sets the icon, the button background and
                    // the enabled state for the new value. Starting from false, the first tap
                    // leaves the register button disabled and the second tap enables it again.
                    isAgreed = !isAgreed;
                    if (isAgreed) {
                        agreeCheckIcon.setImageResource(R.drawable.register_check_nor);
                        registerButton.setBackground(ContextCompat.getDrawable(SettingsRegisterDialog.this,
                            R.drawable.save_pwd_bg_gray));
                        registerButton.setEnabled(false);
                    } else {
                        agreeCheckIcon.setImageResource(R.drawable.register_check_sel);
                        registerButton.setBackground(ContextCompat.getDrawable(SettingsRegisterDialog.this,
                            R.drawable.save_pwd_bg));
                        registerButton.setEnabled(true);

                    }
                }
            });

        RxView.clicks(switchRegisterModeView)
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .filter(new Predicate<Object>() {
                @Override
                public boolean test(@NonNull Object o) throws Exception {
                    return switchRegisterModeView.getVisibility() == View.VISIBLE;
                }
            })
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object o) throws Exception {
                    // Hands over to the email registration screen with a bundle under
                    // EXTRA_REGISTER_KEY, then finishes this screen so that back from there does
                    // not land here.
                    Intent intent = new Intent(SettingsRegisterDialog.this, SettingsRegisterByEmailDialog.class);
                    Bundle bundle = new Bundle();
                    bundle.getBoolean(SettingsRegisterDialog.EXTRA_IS_START_FROM_SETTING, false);
                    intent.putExtra(SettingsRegisterDialog.EXTRA_REGISTER_KEY, bundle);
                    startActivity(intent);
                    finish();
                }
            });
    }

    private void startCountDown() {
        // Making the link unclickable stops another code request until onFinish makes it clickable
        // again.
        countDownView.setClickable(false);
        countDownView.setTextColor(Color.parseColor("#B2B2B2"));
        // The one-element array lets the anonymous timer change a captured local. It starts at
        // 60000 ms.
        final int[] a = {1000 * 60};
        // Cancelling the earlier timer keeps two timers from writing alternating values to the
        // same view after a resend.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(a[0], 1000) {
            @Override
            public void onFinish() {
                countDownView.setText(getString(R.string.getVerifyCode));
                countDownView.setClickable(true);
                countDownView.setTextColor(Color.parseColor("#FF9300"));
            }

            @Override
            public void onTick(long l) {
                // Each tick takes off one second before displaying the value, so the first tick
                // reads 59s and not 60s.
                a[0] -= 1000;
                countDownView.setText((a[0] / 1000) + "s");
            }
        };

        countDownTimer.start();
    }

    /**
     * Confirms phoneNum with the user before sending a code. Only confirm shows the loading
     * indicator and calls sendSmsCode; cancel leaves step 2 as it is.
     */
    private void showPhoneConfirmDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(this, getString(R.string.checkPhoneNum),
            getString(R.string.sendVerifyCodeToThisPhoneNum) + phoneNum);

        confirmDialog.setOnDialogButtonClickListener(new OnDialogButtonClickListener() {
            @Override
            public void onConfirm() {
                LoadingUtil.showLoading(SettingsRegisterDialog.this);
                presenter.sendSmsCode(phoneNum);
            }

            @Override
            public void onCancel() {

            }
        });
        confirmDialog.show();
    }

    /**
     * The countdown starts only after the send succeeds. A failed send goes to onSmsCodeError,
     * which leaves the link free for another try.
     */
    @Override
    public void onSmsCodeSent() {
        LoadingUtil.dismissLoading();
        ToastUtil.show(SettingsRegisterDialog.this, getString(R.string.sendMsgSucceed));
        startCountDown();
    }

    @Override
    public void onSmsCodeError(VPanelThrowable throwable) {
        LoadingUtil.dismissLoading();
        ToastUtil.show(SettingsRegisterDialog.this, throwable.getErrorMessage(SettingsRegisterDialog.this));
    }

    /**
     * On this screen login is started only from onRegisterSuccess, so the account already exists
     * when this runs. The screen closes without showing the error.
     */
    @Override
    public void onLoginError(VPanelThrowable throwable) {
        LoadingUtil.dismissLoading();
        finish();
    }

    /**
     * The loading indicator stays up until onPermissionsLoaded dismisses it. The credentials are
     * stored right after the permission request is started.
     */
    @Override
    public void onLoginSuccess(LoginInfo loginInfo) {
        presenter.requestPermissions();

        saveLoginInfo(loginInfo);
    }

    /**
     * Last step of the flow. It hides popups, posts the login and close-settings events, then
     * replaces this screen with the joining-meeting screen.
     */
    @Override
    public void onPermissionsLoaded() {
        LoadingUtil.dismissLoading();

        hideAllPopupMenus();
        EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.LOGIN_SUCCESS));
        EventBus.getDefault().post(new CloseSettingEvent());
        goToJoiningMeeting();
    }

    private void hideAllPopupMenus() {
        UIEvent uiEvent = new UIEvent(UIEvent.EventBusMsgType.HIDE_ALL_POP_UP_MENU);
        EventBus.getDefault().post(uiEvent);
    }

    private void goToJoiningMeeting() {
        startActivity(new Intent(this, JoiningMeetingActivityV2.class));
        finish();
    }

    /**
     * Puts token, user id and display name in the in-memory session, and puts those three plus
     * phone and email in preferences. It then re-checks the fingerprint login state for the new
     * account.
     */
    private void saveLoginInfo(LoginInfo loginInfo) {
        VPanelLoginSession.setAccessToken(loginInfo.getAccessToken());
        VPanelLoginSession.setUserId(loginInfo.getUserId());
        VPanelLoginSession.setNickName(loginInfo.getDisplayName());

        SpUtil.putString2(this, "access_token", loginInfo.getAccessToken());
        SpUtil.putString2(this, "user_id", loginInfo.getUserId());
        SpUtil.putString2(this, "user_name", loginInfo.getDisplayName());
        SpUtil.putString2(this, "phoneNum", loginInfo.getCellPhone());
        SpUtil.putString2(this, "email", loginInfo.getEmail());
        SafeSettingDialog.checkFingerprintLoginState(getBaseContext());
    }

    /**
     * Shows the error and restores the retained step 2 view, which sends the user back to code
     * verification. A countdown that is still running keeps writing to that same view.
     */
    @Override
    public void onRegisterError(VPanelThrowable throwable) {
        LoadingUtil.dismissLoading();
        ToastUtil.show(SettingsRegisterDialog.this, throwable.getErrorMessage(SettingsRegisterDialog.this));
        showStep2();
    }

    /**
     * Keeps the token before moving on, because step 3's save handler passes it to register.
     */
    @Override
    public void onVerifyCodeSuccess(String verifyToken) {
        LoadingUtil.dismissLoading();
        this.verifyToken = verifyToken;
        showStep3();
    }

    /**
     * A user id that is not taken goes on to register, with a new loading indicator because the
     * previous one was just dismissed. A taken id shows a toast and leaves the form unchanged.
     */
    @Override
    public void onUserIdChecked(UserIdIsExistInfo info, String userId, String name, String password) {
        LoadingUtil.dismissLoading();
        if (info.isExist()) {
            ToastUtil.show(this, getString(R.string.the_account_is_registered));
        } else {
            LoadingUtil.showLoading(SettingsRegisterDialog.this);
            presenter.register(userId, name, password, phoneNum, verifyToken);
        }
    }

    @Override
    public void onUserIdCheckFailed(VPanelThrowable throwable) {
        LoadingUtil.dismissLoading();
        ToastUtil.show(this, throwable.getErrorMessage(this));
    }

    @Override
    public void onVerifyCodeError(VPanelThrowable throwable) {
        LoadingUtil.dismissLoading();
        ToastUtil.show(this, throwable.getErrorMessage(this));
    }

    /**
     * Logs in with the account and password reported by the presenter. The outcome arrives in
     * onLoginSuccess or onLoginError.
     */
    @Override
    public void onRegisterSuccess(String account, String password) {
        LoadingUtil.dismissLoading();
        ToastUtil.show(this, getString(R.string.registerSucceed));
        LoadingUtil.showLoading(this);
        presenter.login(account, password);
    }

    /**
     * An unregistered number is remembered and leads to step 2. A registered number opens a
     * warning whose confirm posts the number and closes the screen, while cancel keeps step 1
     * open.
     */
    @Override
    public void onPhoneNumChecked(PhoneNumIsExistInfo info, String phoneNum) {
        LoadingUtil.dismissLoading();
        if (!info.isExist()) {
            this.phoneNum = phoneNum;
            inflateStep2();
        } else {
            WarningDialog warningDialog = new WarningDialog(this,
                getString(R.string.thisPhoneNumIsRegisteredLoginByVerifyCode));
            warningDialog.setButtonListener(new OnDialogButtonClickListener() {
                @Override
                public void onConfirm() {
                    // This phoneNum is the parameter and not the field, because the field is set
                    // only for numbers that are not yet registered.
                    EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.PHONE_OR_EMAIL_IS_REGISTERED, phoneNum));
                    finish();
                }

                @Override
                public void onCancel() {

                }
            });
            warningDialog.show();
        }
    }

    @Override
    public void onPhoneNumCheckFailed(VPanelThrowable throwable) {
        LoadingUtil.dismissLoading();
        ToastUtil.show(this, throwable.getErrorMessage(this));
    }

    /**
     * Replaces step 1 with a newly inflated step 2. Widgets are bound before listeners, because
     * the listeners read verifyCodeInput and subscribe to countDownView.
     */
    private void inflateStep2() {
        FrameLayout contentContainer = getContentContainer();
        if (contentContainer.getChildCount() != 0) {
            contentContainer.removeAllViews();
        }

        // Inflating with attach set to false takes the container's layout params without adding
        // the view. The addView call that follows does the attaching.
        step2View = LayoutInflater.from(this).inflate(R.layout.register_step2, contentContainer, false);
        contentContainer.addView(step2View);
        bindStep2Views();
        setNextText(getString(R.string.next));
        bindStep2Listeners();
    }

    /**
     * Looks the step 2 widgets up again on every show, so the fields always point at the step 2
     * view that is currently in the container.
     */
    private void bindStep2Views() {
        verifyCodeInput = (EditText) getContentContainer().findViewById(R.id.etEnterVerif);
        countDownView = (TextView) getContentContainer().findViewById(R.id.tvCountDown);
        TextView phoneNumView = (TextView) getContentContainer().findViewById(R.id.tv_curr_phone);
        phoneNumView.setText(getString(R.string.current_phone_num) + phoneNum);
        setNextText(getString(R.string.next));
    }

    /**
     * Next checks the entered code, the countdown link asks to send a code, and back returns to
     * step 1. An empty code shows a toast and sends nothing.
     */
    private void bindStep2Listeners() {
        setOnNextClickListener(new OnNextBtnClickListener() {
            @Override
            public void onNextClick() {
                String code = verifyCodeInput.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.show(SettingsRegisterDialog.this, getString(R.string.enterVerifCodePlease));
                } else {
                    LoadingUtil.showLoading(SettingsRegisterDialog.this);
                    presenter.checkVerifyCode(phoneNum, code);
                }
            }
        });

        // Shares the 500 ms throttle and visibility filter used by step 1's links; startCountDown
        // disables clicks on this view while it counts.
        RxView.clicks(countDownView)
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .filter(new Predicate<Object>() {
                @Override
                public boolean test(@NonNull Object o) throws Exception {
                    return countDownView.getVisibility() == View.VISIBLE;
                }
            })
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object o) throws Exception {
                    showPhoneConfirmDialog();
                }
            });

        setOnBackClickListener(new OnBackClickListener() {
            @Override
            public void onBackClick() {
                showStep1();
            }
        });
    }

    /**
     * Restores the retained step 1 view, then reruns findViews and setupListeners to bring back
     * the back and click handling that step 2 replaced. step2View is dropped so a later pass
     * inflates a new step 2, and the timer is cancelled because its view is gone.
     */
    private void showStep1() {
        FrameLayout contentContainer = getContentContainer();
        if (contentContainer.getChildCount() != 0) {
            contentContainer.removeAllViews();
            step2View = null;
        }
        contentContainer.addView(step1View);
        findViews();
        setNextText("");
        setupListeners();

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Re-adds the retained step2View instead of inflating one, so the typed code and the countdown
     * survive a trip to step 3. It expects step2View to be set, which is the case when coming from
     * step 3 or from a register error.
     */
    private void showStep2() {
        FrameLayout contentContainer = getContentContainer();
        if (contentContainer.getChildCount() != 0) {
            contentContainer.removeAllViews();
        }
        contentContainer.addView(step2View);
        bindStep2Views();
        setNextText(getString(R.string.next));
        bindStep2Listeners();
    }

    /**
     * Inflates a fresh step 3 every time, so the name and password fields start over after each
     * code check. The button label changes to save.
     */
    public void showStep3() {
        FrameLayout contentContainer = getContentContainer();

        if (contentContainer.getChildCount() != 0) {
            contentContainer.removeAllViews();
        }

        View step3View = LayoutInflater.from(this).inflate(R.layout.register_step3, contentContainer, false);
        contentContainer.addView(step3View);
        bindStep3Views();
        setNextText(getString(R.string.save));
        bindStep3Listeners();
    }

    private void bindStep3Views() {
        nameInput = (EditText) getContentContainer().findViewById(R.id.etName);
        // The name starts as the phone number, and the user may edit it before saving.
        nameInput.setText(phoneNum);

        newPwdInput = (EditText) getContentContainer().findViewById(R.id.etNewPwd);
        confirmPwdInput = (EditText) getContentContainer().findViewById(R.id.etConfirmPwd);

        newPwdVisibilityIcon = (ImageView) getContentContainer().findViewById(R.id.ivNewPwdVisi);
        confirmPwdVisibilityIcon = (ImageView) getContentContainer().findViewById(R.id.ivConfirmPwdVisi);

        setNextText(getString(R.string.save));
    }

    private void bindStep3Listeners() {
        setOnNextClickListener(new OnNextBtnClickListener() {
            @Override
            public void onNextClick() {
                String name = nameInput.getText().toString().trim();
                String newPwd = newPwdInput.getText().toString().trim();
                String confirmPwd = confirmPwdInput.getText().toString().trim();

                // Checks stop at the first failure: empty name, password or confirmation, then the
                // name rule, then the password rule, then a match. For a failed rule the length
                // picks the toast; for example, a rejected 5-character password gets the length
                // message because 5 < 6, while a rejected 10-character one gets the other message.
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show(SettingsRegisterDialog.this, getString(R.string.enterNamePlease));
                } else if (TextUtils.isEmpty(newPwd)) {
                    ToastUtil.show(SettingsRegisterDialog.this, getString(R.string.enterPwdPlease));
                } else if (TextUtils.isEmpty(confirmPwd)) {
                    ToastUtil.show(SettingsRegisterDialog.this, getString(R.string.enterConfirmPwdPlease));
                } else if (!RegexUtil.isValidName(name)) {
                    if (name.length() < 2 || name.length() > 30) {
                        ToastUtil.show(SettingsRegisterDialog.this, getString(R.string.name_length_error_toast));
                    } else {
                        ToastUtil.show(SettingsRegisterDialog.this, getString(R.string.name_other_error_toast));
                    }

                } else if (!RegexUtil.isValidPassword(newPwd)) {
                    if (newPwd.length() < 6 || newPwd.length() > 16) {
                        ToastUtil.show(SettingsRegisterDialog.this, getString(R.string.pwd_length_error_toast));
                    } else {
                        ToastUtil.show(SettingsRegisterDialog.this, getString(R.string.pwd_other_error_toast));
                    }
                } else if (!newPwd.equals(confirmPwd)) {
                    ToastUtil.show(SettingsRegisterDialog.this, getString(R.string.twoEnteredPwdNotEqual));
                } else {
                    LoadingUtil.showLoading(SettingsRegisterDialog.this);
                    // Registers with the verified phone number and the token from step 2. The
                    // result returns in onRegisterSuccess or onRegisterError.
                    presenter.register("", name, newPwd, phoneNum, verifyToken);
                }
            }
        });

        // Back from step 3 returns to the retained step 2 and does not close the screen.
        setOnBackClickListener(new OnBackClickListener() {
            @Override
            public void onBackClick() {
                showStep2();
            }
        });

        RxView.clicks(newPwdVisibilityIcon)
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .filter(new Predicate<Object>() {
                @Override
                public boolean test(@NonNull Object o) throws Exception {
                    return newPwdVisibilityIcon.getVisibility() == View.VISIBLE;
                }
            })
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object o) throws Exception {
                    // Starting from false, the first tap shows plain text with the eye-closed
                    // icon. The flag flips only after the swap, so it always records the state
                    // just applied.
                    if (isNewPwdVisible) {
                        newPwdVisibilityIcon.setImageResource(R.drawable.register_icon_eyeopen);
                        newPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    } else {
                        newPwdVisibilityIcon.setImageResource(R.drawable.register_icon_eyeclose);
                        newPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    }

                    // Moves the cursor to the end of the trimmed text after the transformation
                    // change. That length never exceeds the field's text length, so setSelection
                    // stays in range.
                    String newPwd = newPwdInput.getText().toString().trim();
                    if (!TextUtils.isEmpty(newPwd)) {
                        newPwdInput.setSelection(newPwd.length());
                    }
                    isNewPwdVisible = !isNewPwdVisible;
                }
            });

        RxView.clicks(confirmPwdVisibilityIcon)
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .filter(new Predicate<Object>() {
                @Override
                public boolean test(@NonNull Object o) throws Exception {
                    return confirmPwdVisibilityIcon.getVisibility() == View.VISIBLE;
                }
            })
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object o) throws Exception {
                    // Works the same way as the new-password toggle, but with its own flag and the
                    // confirm field.
                    if (isConfirmPwdVisible) {
                        confirmPwdVisibilityIcon.setImageResource(R.drawable.register_icon_eyeopen);
                        confirmPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    } else {
                        confirmPwdVisibilityIcon.setImageResource(R.drawable.register_icon_eyeclose);
                        confirmPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    }

                    String confirmPwd = confirmPwdInput.getText().toString().trim();
                    if (!TextUtils.isEmpty(confirmPwd)) {
                        confirmPwdInput.setSelection(confirmPwd.length());
                    }
                    isConfirmPwdVisible = !isConfirmPwdVisible;
                }
            });
    }

    /**
     * After the base teardown, cancels the presenter's pending requests and stops any running
     * countdown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.cancelRequests();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public interface OnRegisteredBackListener {
        void onRegisteredBack(String account);
    }
}
