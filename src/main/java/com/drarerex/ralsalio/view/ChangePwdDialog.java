/*
 * Screen for changing the logged-in account's password. Its overrides of the BaseSettingsDialog
 * hooks look up the views, supply the layout, show the stored account name and wire the listeners.
 * The save button checks the three fields in order and stops at the first problem with a toast.
 * Only when all checks pass does it show a loading indicator and call submitChangePwd, which sends
 * the request through ChangePwdInteractorImpl. The interactor is kept in a field so onDestroy can
 * dispose it.
 */
package com.drarerex.ralsalio.view;

import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.base.VPanelObserver;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.network.executors.IOExecutor;
import com.drarerex.ralsalio.network.executors.UIExecutor;
import com.drarerex.ralsalio.network.interactor.ChangePwdInteractorImpl;
import com.drarerex.ralsalio.network.parameters.ChangePwdParameter;
import com.drarerex.ralsalio.network.repository.ChangePwdRepositoryImpl;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.drarerex.ralsalio_phone.utils.RegexUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.concurrent.TimeUnit;

public class ChangePwdDialog extends BaseSettingsDialog {

    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    private ImageView oldPwdVisibilityIcon;
    private ImageView newPwdVisibilityIcon;
    private ImageView confirmPwdVisibilityIcon;

    /**
     * Each flag starts false, meaning the field's text is masked, and flips on every tap of its
     * eye icon.
     */
    private boolean oldPwdVisible;
    private boolean newPwdVisible;
    private boolean confirmPwdVisible;

    private TextView accountText;
    private TextView saveButton;

    /**
     * Created again on each submission; the field holds the latest one so onDestroy can dispose
     * it.
     */
    private ChangePwdInteractorImpl changePwdInteractor;

    @Override
    protected void findViews() {
        // Every lookup goes through getContentContainer(), so these ids must exist in
        // dialog_change_pwd.
        accountText = getContentContainer().findViewById(R.id.tvAccount);
        oldPwdEdit = getContentContainer().findViewById(R.id.et_old_pwd);
        newPwdEdit = getContentContainer().findViewById(R.id.etNewPwd);
        confirmPwdEdit = getContentContainer().findViewById(R.id.etConfirmPwd);

        oldPwdVisibilityIcon = getContentContainer().findViewById(R.id.ivOldPwdVisi);
        newPwdVisibilityIcon = getContentContainer().findViewById(R.id.ivNewPwdVisi);
        confirmPwdVisibilityIcon = getContentContainer().findViewById(R.id.ivConfirmPwdVisi);

        saveButton = getContentContainer().findViewById(R.id.tvSave);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_change_pwd;
    }

    @Override
    protected void setupData() {
        // When no account is stored, the layout's own text is left in place.
        String nickName = VPanelLoginSession.getAccount();
        if (!TextUtils.isEmpty(nickName)) {
            accountText.setText(nickName);
        }
    }

    @Override
    protected void setupListeners() {
        setNextVisible(false);
        setOnBackClickListener(new OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        // The layout's ivBack arrow closes the screen the same way as the base back action.
        getContentContainer().findViewById(R.id.ivBack) .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // throttleFirst lets through only the first click in each 500 ms window, so a double tap
        // submits once. The filter then drops clicks that arrive while the save button is not
        // visible.
        RxView.clicks(saveButton)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(@NonNull Object o) throws Exception {
                        return saveButton.getVisibility() == View.VISIBLE;
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Each value is trimmed before it is checked, so input made only of spaces
                        // counts as empty, and leading or trailing spaces are never sent.
                        String oldPwd = oldPwdEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(oldPwd)) {
                            ToastUtil.show(ChangePwdDialog.this, getString(R.string.enter_old_pwd));
                            return;
                        }
                        String newPwd = newPwdEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(newPwd)) {
                            ToastUtil.show(ChangePwdDialog.this,getString( R.string.enterNewPwdPlease));
                            return;
                        }
                        String confirmPwd = confirmPwdEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(confirmPwd)) {
                            ToastUtil.show(ChangePwdDialog.this, getString( R.string.enterConfirmPwdPlease));
                            return;
                        }
                        // The match is checked before the format, so a mismatch is reported even
                        // when both values would also fail the format rule.
                        if (!newPwd.equals(confirmPwd)) {
                            ToastUtil.show(ChangePwdDialog.this,getString( R.string.new_password_confirm_password_not_match));
                        } else if (!RegexUtil.isValidPassword(newPwd)) {
                            // The message depends on the trimmed length. A new password of 6 to 16
                            // characters that RegexUtil still rejects gets the general error;
                            // anything shorter or longer gets the length error. For example, "abc"
                            // has 3 characters and shows the length toast.
                            if(newPwd.length()>=6&&newPwd.length()<=16) {
                                ToastUtil.show(ChangePwdDialog.this, getString(R.string.pwd_other_error_toast));
                            }else{
                                ToastUtil.show(ChangePwdDialog.this, getString(R.string.pwd_length_error_toast));
                            }
                        } else {
                            // The loading indicator stays up until the observer's onError or
                            // onNext dismisses it.
                            LoadingUtil.showLoading(ChangePwdDialog.this);
                            submitChangePwd(oldPwd, newPwd);
                        }
                    }
                });

        oldPwdVisibilityIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the flag is false, a tap switches to plain text and the closed-eye icon.
                // While it is true, a tap switches back to masked text and the open-eye icon.
                if (oldPwdVisible) {
                    oldPwdVisibilityIcon.setImageResource(R.drawable.register_icon_eyeopen);
                    oldPwdEdit.setTransformationMethod(PasswordTransformationMethod. getInstance());
                } else {
                    oldPwdVisibilityIcon.setImageResource(R.drawable.register_icon_eyeclose);
                    oldPwdEdit.setTransformationMethod(HideReturnsTransformationMethod. getInstance());
                }
                // Moves the cursor to the end after the transformation change. The index is the
                // trimmed length, so if the text has trailing spaces the cursor lands before them.
                String oldPwd = oldPwdEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(oldPwd)) {
                    oldPwdEdit.setSelection(oldPwd.length());
                }
                oldPwdVisible = !oldPwdVisible;
            }
        });

        newPwdVisibilityIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same show/hide switch as the old-password field, applied to the new-password
                // field.
                if (newPwdVisible) {
                    newPwdVisibilityIcon.setImageResource(R.drawable.register_icon_eyeopen);
                    newPwdEdit.setTransformationMethod(PasswordTransformationMethod. getInstance());
                } else {
                    newPwdVisibilityIcon.setImageResource(R.drawable.register_icon_eyeclose);
                    newPwdEdit.setTransformationMethod(HideReturnsTransformationMethod. getInstance());
                }
                String newPwd = newPwdEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(newPwd)) {
                    newPwdEdit.setSelection(newPwd.length());
                }
                newPwdVisible = !newPwdVisible;
            }
        });

        confirmPwdVisibilityIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same show/hide switch as the old-password field, applied to the confirm field.
                if (confirmPwdVisible) {
                    confirmPwdVisibilityIcon.setImageResource(R.drawable.register_icon_eyeopen);
                    confirmPwdEdit.setTransformationMethod(PasswordTransformationMethod. getInstance());
                } else {
                    confirmPwdVisibilityIcon.setImageResource(R.drawable.register_icon_eyeclose);
                    confirmPwdEdit.setTransformationMethod(HideReturnsTransformationMethod. getInstance());
                }
                String confirmPwd = confirmPwdEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(confirmPwd)) {
                    confirmPwdEdit.setSelection(confirmPwd.length());
                }
                confirmPwdVisible = !confirmPwdVisible;
            }
        });
    }

    /**
     * Sends the request only when both passwords are non-empty. Each call builds a new interactor
     * on IO and UI executors and stores it, replacing the previous one in the field.
     */
    private void submitChangePwd(String oldPwd, String newPwd) {
        if (!TextUtils.isEmpty(oldPwd) && !TextUtils.isEmpty(newPwd)) {
            changePwdInteractor =
                    new ChangePwdInteractorImpl(new IOExecutor(), new UIExecutor(), new ChangePwdRepositoryImpl());
            ChangePwdParameter parameter = new ChangePwdParameter();
            parameter.setOldPassword(oldPwd);
            parameter.setPassword(newPwd);
            changePwdInteractor.execute(parameter, new VPanelObserver<Boolean>() {
                @Override
                public void onError(VPanelThrowable t) {
                    // On failure the screen stays open so the user can try again, and the toast
                    // shows the message taken from the error.
                    LoadingUtil.dismissLoading();
                    ToastUtil.show(ChangePwdDialog.this, t.getErrorMessage(ChangePwdDialog.this));
                }

                @Override
                public void onNext(Boolean hasPwd) {
                    // On success the stored fingerprint login is cleared through SafeSettingDialog
                    // before the screen closes.
                    LoadingUtil.dismissLoading();
                    ToastUtil.show(ChangePwdDialog.this, getString(R.string.change_pwd_succeed));
                    SafeSettingDialog.clearFingerprintLogin(getBaseContext());
                    finish();
                }
            });
        }
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.resetPwd);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes only the interactor from the most recent submission, if one was made.
        if (null != changePwdInteractor) {
             changePwdInteractor.dispose();
        }
    }
}
