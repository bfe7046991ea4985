/*
 * Settings screen that turns fingerprint login on or off and links to the change-password screen.
 * The fingerprint login state is kept in SpUtil under three keys: an enabled flag, the user id it
 * was set up for, and the password as encrypted by EncryUtils. saveFingerprintLogin writes these
 * keys, clearFingerprintLogin resets them, and the switch mirrors the flag. Turning it on needs a
 * logged-in session, enrolled fingerprints and a password accepted through checkPassword; turning
 * it off just clears the keys. Other code can use the static start method to open the screen with
 * the turn-on flow already running, and can call checkFingerprintLoginState to drop the stored
 * state when the session user has changed.
 */
package com.drarerex.ralsalio.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.drarerex.ralsalio.eventbus.CloseSettingEvent;
import com.drarerex.ralsalio.fingerPrint.dialog.TouchIdDialog;
import com.drarerex.ralsalio.fingerPrint.util.EncryUtils;
import com.drarerex.ralsalio.fingerPrint.util.FingerPrintUtil;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.base.VPanelObserver;
import com.drarerex.ralsalio.network.bean.CheckPasswordInfo;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.network.executors.IOExecutor;
import com.drarerex.ralsalio.network.executors.UIExecutor;
import com.drarerex.ralsalio.network.interactor.CheckPasswordInteractorImpl;
import com.drarerex.ralsalio.network.parameters.CheckPwdParameter;
import com.drarerex.ralsalio.network.repository.CheckPasswordRepositoryImpl;
import com.drarerex.ralsalio_phone.utils.LogUtil;
import com.drarerex.ralsalio_phone.utils.SpUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SafeSettingDialog extends BaseSettingsDialog {
    private View fingerprintClickView;
    private CustomSwitchButton fingerprintSwitch;
    private TouchIdDialog touchIdDialog;
    private OpenFringerprintDialog openFingerprintDialog;
    private CheckPasswordInteractorImpl checkPasswordInteractor;
    /**
     * Read once in setupData; checkPassword only writes the stored flag, so this field keeps its
     * startup value for the life of the screen.
     */
    private boolean isFirstTipFingerprint;
    private View changePwdClickView;
    private TextView changePwdText;
    private ImageView changePwdIcon;
    public static final String IS_START_FINGERPRINT = "is_start_fingerprint";
    /**
     * Static, so every instance shares it and it holds the value from the most recent start call;
     * the cancel button of the no-fingerprint dialog finishes the screen only when it is true.
     */
    private static boolean startFromFingerprint;

    public SafeSettingDialog() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_safe_setting_view;
    }

    /**
     * Uses fingerprintSwitch, so findViews must have run first.
     */
    @Override
    protected void setupData() {
        isFirstTipFingerprint = SpUtil.getBoolean3(getBaseContext(),
                "is_first_tip_fingerprint", false);
        // The switch starts off and turns on only when the flag is set and fingerprints are still
        // enrolled.
        fingerprintSwitch.setChecked(false, false);
        boolean fingerprintState = SpUtil.getBoolean3(getApplicationContext(), "is_open_fingerprint", false);
        if (fingerprintState) {
            if (FingerPrintUtil.getInstance().hasEnrolledFingerprints(getBaseContext())) {
                fingerprintSwitch.setChecked(fingerprintState, false);
            } else {
                // The flag was on but no fingerprint is enrolled any more, so the three keys are
                // reset exactly as clearFingerprintLogin does; the local fingerprintState stays
                // true, so the auto-start below is skipped on this launch.
                SpUtil.putBoolean3(getApplicationContext(), "is_open_fingerprint",false);
                SpUtil.putString3(getApplicationContext(), "user_authenticate_name", "");
                SpUtil.putString3(getApplicationContext(), "user_authenticate", "");

            }
        }
        Intent intent = getIntent();
        // With the extra set and fingerprint login off, the turn-on flow runs at once, as if the
        // row had been tapped.
        if (intent != null && !fingerprintState){
            if (intent.getBooleanExtra(IS_START_FINGERPRINT,false)){
                toggleFingerprintLogin();
            }
        }
    }


    @TargetApi(23)
    @Override
    protected void setupListeners() {
        super.setOnBackClickListener(new OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });

        super.setNextVisible(false);
        fingerprintClickView.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = 23)
            @Override
            public void onClick(View v) {
                toggleFingerprintLogin();
            }
        });

        changePwdClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SafeSettingDialog.this, ChangePwdDialog.class));
            }
        });
    }

    private void checkPassword(final String password) {
        // A new interactor is made for each check and kept in the field so that onDestroy can
        // dispose the latest one.
        checkPasswordInteractor = new CheckPasswordInteractorImpl(new IOExecutor(), new UIExecutor(), new CheckPasswordRepositoryImpl());
        CheckPwdParameter checkPwdParameter = new CheckPwdParameter();
        checkPwdParameter.setPassword(password);
        checkPasswordInteractor.execute(checkPwdParameter, new VPanelObserver<CheckPasswordInfo>() {
            @Override
            public void onError(VPanelThrowable throwable) {
                // On error only a toast is shown; the password dialog is not dismissed, so the
                // user can enter the password again.
                ToastUtil.showToast(getBaseContext(), throwable.getErrorMessage(getBaseContext()));
            }

            @Override
            public void onNext(CheckPasswordInfo checkPasswordInfo) {
                // On success the password dialog closes, the encrypted password is stored with the
                // user id from the result, and the switch turns on.
                openFingerprintDialog.dismiss();
                saveFingerprintLogin(getBaseContext(), checkPasswordInfo.getUserId(), EncryUtils.getInstance().encrypt(password, "user_authenticate"));
                fingerprintSwitch.setChecked(true, false);
                if (!isFirstTipFingerprint) {
                    SpUtil.putBoolean3(getBaseContext(), "is_first_tip_fingerprint",true);
                }
            }
        });
    }

    /**
     * Runs from a tap on the fingerprint row or from setupData. When logged out it only shows a
     * toast. With the switch off, it either offers the system settings when no fingerprint is
     * enrolled or asks for the password. With the switch on, it turns the switch off and clears
     * the stored state.
     */
    private void toggleFingerprintLogin() {
        if (!VPanelLoginSession.isLoggedIn()){
            ToastUtil.showToast(SafeSettingDialog.this,getString(R.string.string_login_first));
        }else {
            if (!fingerprintSwitch.isChecked()) {
                if (!FingerPrintUtil.getInstance().hasEnrolledFingerprints(getBaseContext())) {
                    new ConfirmDialog(this, getString(R.string.string_use_before_setting), getString(R.string.setting_btn), null) {
                        @Override
                        public void onCancelClick() {
                            super.onCancelClick();
                            // Cancelling closes the screen only when it was opened through start
                            // with the fingerprint request set.
                            if (startFromFingerprint)
                                SafeSettingDialog.this.finish();
                        }

                        @Override
                        public void onConfirmClick() {
                            // Opens the general system settings page, where the user can enroll a
                            // fingerprint.
                            SafeSettingDialog.this.startActivity(new Intent().setAction("android.settings.SETTINGS"));
                        }
                    }.show();
                } else {
                    openFingerprintDialog = new OpenFringerprintDialog(this) {
                        @Override
                        protected void onPasswordEntered(String password) {
                            checkPassword(password);
                        }
                    };
                    openFingerprintDialog.show();
                }
            } else {
                fingerprintSwitch.setChecked(!fingerprintSwitch.isChecked());
                clearFingerprintLogin(getBaseContext());
            }
        }
    }

    /**
     * 从指纹登录页面跳转到该页面设置指纹
     *
     * @param context 上下文
     **/
    public static void start(Context context, boolean is_start_fingerprint) {
        // Fingerprint login is already on, so the request is dropped: start(ctx, true) with the
        // flag stored true launches with the extra false and with startFromFingerprint false.
        if (is_start_fingerprint && SpUtil.getBoolean3(context, "is_open_fingerprint", false))
            is_start_fingerprint = false;
        Intent intent = new Intent(context, SafeSettingDialog.class);
        intent.putExtra(IS_START_FINGERPRINT, is_start_fingerprint);
        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context that
        // is not an Activity, and callers may pass such a context here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK  );
        startFromFingerprint = is_start_fingerprint;
        context.startActivity(intent);
    }


    /**
     * Writes all three keys together; checkFingerprintLoginState later compares userId with the
     * session user.
     */
    public static void saveFingerprintLogin(Context context, String userId, String encrypt) {
        SpUtil.putBoolean3(context, "is_open_fingerprint", true);
        SpUtil.putString3(context, "user_authenticate_name", userId);
        SpUtil.putString3(context, "user_authenticate", encrypt);
    }

    public static void clearFingerprintLogin(Context context) {
        SpUtil.putBoolean3(context, "is_open_fingerprint", false);
        SpUtil.putString3(context, "user_authenticate_name", "");
        SpUtil.putString3(context, "user_authenticate", "");
    }

    /**
     * True only when the flag is set and the stored user id equals the current session user id. On
     * a mismatch, for example after another account logs in, the stored state is cleared before
     * returning false. TextUtils.equals counts two nulls as equal.
     */
    public static boolean checkFingerprintLoginState(Context context) {
        if (!SpUtil.getBoolean3(context, "is_open_fingerprint", false))
            return false;
        String authenticateUserId = SpUtil.getString3(context, "user_authenticate_name", "");
        String userId = VPanelLoginSession.getUserId();
        LogUtil.info("pj--checkFingerprintLoginState():fingerprintUserId="+authenticateUserId+"--userId="+userId);
        if (!TextUtils.equals(authenticateUserId, userId)) {
            clearFingerprintLogin(context);
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void findViews() {
        fingerprintClickView = findViewById(R.id.view_on_click);
        changePwdClickView = this.findViewById(R.id.view_on_click_change_pwd);
        changePwdText = this.findViewById(R.id.tv_change_pwd);
        changePwdIcon = this.findViewById(R.id.img_change_pwd_icon);
        fingerprintSwitch = this.findViewById(R.id.csb_open_fingerprint_login);
        // Change-password controls are hidden when nobody is logged in; their visibility is set
        // only here, so logging in while the screen is open does not show them.
        if (!VPanelLoginSession.isLoggedIn()) {
            changePwdClickView.setVisibility(View.GONE);
            changePwdText.setVisibility(View.GONE);
            changePwdIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when no password check was started.
        if (checkPasswordInteractor != null)
            checkPasswordInteractor.dispose();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // The stored state may be cleared while this screen is in the background, for example by
        // checkFingerprintLoginState. The switch is turned off to match and is never turned on
        // here.
        if (!SpUtil.getBoolean3(getApplicationContext(), "is_open_fingerprint", false)) {
            fingerprintSwitch.setChecked(false, false);
        }
    }

    /**
     * Closing the settings also closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseSettingEvent(CloseSettingEvent event) {
        finish();
    }

    @Override
    protected String getTitleText() {
        return getResources().getString(R.string.string_safe_set);
    }

}
