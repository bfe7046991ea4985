/*
 * Settings screen that changes the account email through two server round trips, each guarded by
 * local checks. Pressing send trims and validates the typed address and asks the server whether it
 * is already registered. Only for an unused address does it show a confirmation dialog; confirming
 * requests a verification code and starts a 60-second countdown on the send button. Pressing save
 * validates the address and code again and submits both. On success the new address is written to
 * SpUtil under "email" and handed back to the caller as the result before the screen finishes.
 */
package com.drarerex.ralsalio.view;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.base.VPanelObserver;
import com.drarerex.ralsalio.network.bean.UserIdIsExistInfo;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.network.executors.IOExecutor;
import com.drarerex.ralsalio.network.executors.UIExecutor;
import com.drarerex.ralsalio.network.interactor.EmailGetVerifyCodeInteracterImpl;
import com.drarerex.ralsalio.network.interactor.EmailIsExistInteracterImpl;
import com.drarerex.ralsalio.network.interactor.ResetEmailInteractorImpl;
import com.drarerex.ralsalio.network.parameters.EmailGetVerifyCodeParameter;
import com.drarerex.ralsalio.network.parameters.EmailIsExistParameter;
import com.drarerex.ralsalio.network.parameters.ResetEmailParams;
import com.drarerex.ralsalio.network.repository.EmailGetVerifyCodeRepositoryImpl;
import com.drarerex.ralsalio.network.repository.EmailIsExistRepositoryImpl;
import com.drarerex.ralsalio.network.repository.ResetEmailRepositoryImpl;
import com.drarerex.ralsalio.network.util.SpUtil;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.drarerex.ralsalio_phone.utils.RegexUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * @ClassName ResetEmailDialog
 * @Description 设置 修改邮箱
 */
public class ResetEmailDialog extends BaseSettingsDialog {

    private Button sendCodeButton;
    private Button saveButton;
    private EditText emailInput;
    private EditText verifyCodeInput;
    /**
     * Holds the countdown subscription from startCountDown so onDestroy can stop it; it stays null
     * until a code has been sent successfully.
     */
    private Disposable countDownDisposable;
    /**
     * Each of these interactor fields is created afresh by its request method, so it refers only
     * to the latest request of its kind, and that is the instance onDestroy disposes.
     */
    private ResetEmailInteractorImpl resetEmailInteractor;
    private EmailIsExistInteracterImpl emailExistInteractor;
    private EmailGetVerifyCodeInteracterImpl verifyCodeInteractor;

    /**
     * Reached only from checkEmailExist when the server reports the address unused. The loading
     * indicator was dismissed just before, so confirming shows it again for the send request.
     * Cancelling does nothing and leaves the send button ready for another try.
     */
    private void showConfirmEmailDialog(final String email) {
        ConfirmDialog confirmDialog = new ConfirmDialog(this,
                getString(R.string.check_email), getString(R.string.sendVerifyCodeToThisEmail)+email);
        confirmDialog.setOnDialogButtonClickListener(new OnDialogButtonClickListener() {
            @Override
            public void onConfirm() {
                LoadingUtil.showLoading(ResetEmailDialog.this);
                sendVerifyCode(email);
            }

            @Override
            public void onCancel() {

            }
        });
        confirmDialog.show();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.reset_email);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_reset_email;
    }

    @Override
    protected void setupData() {

    }

    /**
     * Disables and greys out the send button, then relabels it once per second with the seconds
     * left until it is enabled again.
     */
    private void startCountDown() {
        sendCodeButton.setEnabled(false);
        sendCodeButton.setTextColor(Color.parseColor("#B2B2B2"));
        // interval emits 0, 1, 2 and so on, one per second, and take(60) stops after the value 59.
        // The map below turns these into 60 down to 1: after one second the label reads "60s",
        // after sixty seconds it reads "1s", and then the stream completes.
        countDownDisposable = Observable.interval(1000, TimeUnit.MILLISECONDS)
                .take(60)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(@NonNull Long aLong) throws Exception {
                        return 60 - aLong;
                    }
                })
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long o) throws Exception {
                        sendCodeButton.setText(o + "s");
                    }
                }, new Consumer<Throwable>() {
                    // An error restores the button exactly as completion does, so the button
                    // cannot stay disabled after a failed countdown.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        sendCodeButton.setEnabled(true);
                        sendCodeButton.setText(getText(R.string.getVerifyCode));
                        sendCodeButton.setTextColor(Color.parseColor("#FF9300"));

                    }
                }, new Action() {
                    // Runs after the sixtieth tick and re-enables the button with its original
                    // label and orange text colour.
                    @Override
                    public void run() throws Exception {

                        sendCodeButton.setEnabled(true);
                        sendCodeButton.setText(getText(R.string.getVerifyCode));
                        sendCodeButton.setTextColor(Color.parseColor("#FF9300"));
                    }
                });
    }

    /**
     * Called with the loading indicator already showing, and both callback paths dismiss it. A
     * registered address ends the flow with a toast, while an unused one moves on to the
     * confirmation dialog.
     */
    private void checkEmailExist(final String email) {
        emailExistInteractor = new EmailIsExistInteracterImpl(new IOExecutor(), new UIExecutor(), new EmailIsExistRepositoryImpl());
        EmailIsExistParameter emailIsExistParameter = new EmailIsExistParameter();
        emailIsExistParameter.setEmail(email);
        emailExistInteractor.execute(emailIsExistParameter, new VPanelObserver<UserIdIsExistInfo>() {
            @Override
            public void onError(VPanelThrowable e) {
                LoadingUtil.dismissLoading();
                ToastUtil.showToast(ResetEmailDialog.this, e.getErrorMessage(ResetEmailDialog.this));
            }

            @Override
            public void onNext(UserIdIsExistInfo o) {
                LoadingUtil.dismissLoading();
                if (o.isExist()) {
                    ToastUtil.showToast(ResetEmailDialog.this, getString(R.string.this_email_registered_choose_another_please));
                } else {
                    showConfirmEmailDialog(email);
                }
            }
        });
    }


    /**
     * Requests a code for the confirmed address with type 2. The countdown starts only after the
     * server accepts the request, so a failed send shows the server's error message and leaves the
     * button enabled.
     */
    private void sendVerifyCode(final String email) {
        verifyCodeInteractor = new EmailGetVerifyCodeInteracterImpl(new IOExecutor(), new UIExecutor(), new EmailGetVerifyCodeRepositoryImpl());
        EmailGetVerifyCodeParameter parameter = new EmailGetVerifyCodeParameter();
        parameter.setType(2);
        parameter.setEmail(email);
        verifyCodeInteractor.execute(parameter, new VPanelObserver<String>() {
            @Override
            public void onError(VPanelThrowable e) {
                LoadingUtil.dismissLoading();
                ToastUtil.showToast(ResetEmailDialog.this, e.getErrorMessage(ResetEmailDialog.this));

            }

            @Override
            public void onNext(String o) {
                LoadingUtil.dismissLoading();
                ToastUtil.showToast(ResetEmailDialog.this, getString(R.string.sendMsgSucceed));
                startCountDown();
            }
        });
    }
    
    /**
     * Submits the new address with the typed code. On success the address is saved locally first,
     * then returned in the "resultDataKey" extra with RESULT_OK so the opening screen can use it,
     * and the screen finishes. On failure the screen stays open and shows the server's message.
     */
    private void resetEmail(final String email,String verifyCode){
        resetEmailInteractor = new ResetEmailInteractorImpl(new IOExecutor(),new UIExecutor(),new ResetEmailRepositoryImpl());
        ResetEmailParams resetEmailParams = new ResetEmailParams();
        resetEmailParams.setEmail(email);
        resetEmailParams.setVerificationCode(verifyCode);
        resetEmailInteractor.execute(resetEmailParams, new VPanelObserver<Boolean>() {
            @Override
            public void onError(VPanelThrowable e) {
                LoadingUtil.dismissLoading();
                ToastUtil.showToast(ResetEmailDialog.this,e.getErrorMessage(ResetEmailDialog.this));
            }

            @Override
            public void onNext(Boolean aBoolean) {
                LoadingUtil.dismissLoading();
                SpUtil.putString2(ResetEmailDialog.this, "email", email);
                ToastUtil.showToast(ResetEmailDialog.this,getString(R.string.email_modified));
                Intent intent = new Intent();
                intent.putExtra("resultDataKey", email);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Wires the buttons that findViews assigns, so findViews must have run before this. The title
     * bar's next action is hidden, and its back action finishes the screen without setting a
     * result.
     */
    @Override
    protected void setupListeners() {
        setNextVisible(false);
        setOnBackClickListener(new OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first makes an input of only spaces count as empty, so it gets the
                // prompt rather than the format error.
                String email = emailInput.getText().toString().trim();
                if(TextUtils.isEmpty(email)){
                    ToastUtil.showToast(ResetEmailDialog.this,getString(R.string.input_your_new_email_please));
                    return;
                }
                if(!RegexUtil.isEmail(email)){
                    ToastUtil.showToast(ResetEmailDialog.this,getString(R.string.email_input_error));
                    return;
                }
                // Loading is shown here and dismissed by whichever checkEmailExist callback fires.
                LoadingUtil.showLoading(ResetEmailDialog.this);
                checkEmailExist(email);
            }
        });
        // Save repeats the address checks and adds a non-empty check on the code. Whether the code
        // belongs to this address is decided by the server's answer in resetEmail.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String email = emailInput.getText().toString().trim();
                if(TextUtils.isEmpty(email)){
                    ToastUtil.showToast(ResetEmailDialog.this,getString(R.string.input_your_new_email_please));
                    return;
                }
                if(!RegexUtil.isEmail(email)){
                    ToastUtil.showToast(ResetEmailDialog.this,getString(R.string.email_input_error));
                    return;
                }
                String verifyCode = verifyCodeInput.getText().toString().trim();
                if(TextUtils.isEmpty(verifyCode)){
                    ToastUtil.showToast(ResetEmailDialog.this,getString(R.string.enterVerifCodePlease));
                    return;
                }
                LoadingUtil.showLoading(ResetEmailDialog.this);
                resetEmail(email,verifyCode);
            }
        });
    }

    /**
     * All four views come from the content container for the layout returned by getLayoutId.
     */
    @Override
    protected void findViews() {
        emailInput = getContentContainer().findViewById(R.id.et_phone_num);
        verifyCodeInput = getContentContainer().findViewById(R.id.et_veriry_code);
        sendCodeButton = getContentContainer().findViewById(R.id.btn_send);
        saveButton = getContentContainer().findViewById(R.id.btn_save);
    }

    /**
     * Each interactor field is null until its request has been made, hence the null checks. The
     * countdown is disposed only if it has not already completed or been disposed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(resetEmailInteractor != null){
            resetEmailInteractor.dispose();
        }
        if(emailExistInteractor != null){
            emailExistInteractor.dispose();
        }
        if(verifyCodeInteractor != null){
            verifyCodeInteractor.dispose();
        }
        if(countDownDisposable != null && !countDownDisposable.isDisposed()){
            countDownDisposable.dispose();
        }
    }
}
