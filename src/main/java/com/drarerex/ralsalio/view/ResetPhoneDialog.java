/*
 * Settings screen that changes the account phone number, following the same send-then-save flow as
 * the email screen. The send button trims and validates the number, asks the server whether it is
 * already registered, and for an unused number shows a confirmation dialog. Confirming requests an
 * SMS code and starts a 60-second countdown on the button. The save button validates the number
 * and code and submits them; on success the number is stored in SpUtil under "phoneNum", returned
 * as the result, and the screen finishes.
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
import com.drarerex.ralsalio.network.bean.CheckVerifCodeInfo;
import com.drarerex.ralsalio.network.bean.PhoneNumIsExistInfo;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.network.executors.IOExecutor;
import com.drarerex.ralsalio.network.executors.UIExecutor;
import com.drarerex.ralsalio.network.interactor.ResetPhoneNumInteractorImpl;
import com.drarerex.ralsalio.network.interactor.SettingsGetSmsCodeInteractorImpl;
import com.drarerex.ralsalio.network.interactor.SettingsIsPhoneNumExistInterractorImpl;
import com.drarerex.ralsalio.network.parameters.GetSmsCodeParameter;
import com.drarerex.ralsalio.network.parameters.PhoneNumIsExistParameter;
import com.drarerex.ralsalio.network.parameters.ResetPhoneNumParams;
import com.drarerex.ralsalio.network.repository.GetSmsCodeRepositoryImpl;
import com.drarerex.ralsalio.network.repository.PhoneNumIsExistRepositoryImpl;
import com.drarerex.ralsalio.network.repository.ResetPhoneNumRepositoryImpl;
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
 * @ClassName ResetPhoneDialog
 * @Description 设置 修改电话号码
 */
public class ResetPhoneDialog extends BaseSettingsDialog {

    private EditText phoneInput;
    private EditText verifyCodeInput;
    private Button sendCodeButton;
    private Button saveButton;
    /**
     * The three interactor fields are reassigned on every request of their kind, so each keeps
     * only the latest instance for onDestroy to dispose.
     */
    private SettingsGetSmsCodeInteractorImpl smsCodeInteractor;
    private ResetPhoneNumInteractorImpl resetPhoneInteractor;
    private SettingsIsPhoneNumExistInterractorImpl phoneExistInteractor;
    /**
     * Countdown subscription from startCountDown; it stays null until an SMS code has been sent
     * successfully.
     */
    private Disposable countDownDisposable;

    /**
     * Shown only after the server reports the number unused, with loading already dismissed.
     * Confirming shows loading again and sends the code, while cancelling leaves everything as it
     * was.
     */
    private void showConfirmPhoneDialog(final String phone) {
        ConfirmDialog confirmDialog = new ConfirmDialog(this,
                getString(R.string.checkPhoneNum), getString(R.string.sendVerifyCodeToThisPhoneNum)+phone);
        confirmDialog.setOnDialogButtonClickListener(new OnDialogButtonClickListener() {
            @Override
            public void onConfirm() {
                LoadingUtil.showLoading(ResetPhoneDialog.this);
                sendSmsCode();
            }

            @Override
            public void onCancel() {

            }
        });
        confirmDialog.show();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.set_modify_phone);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_reset_phone;
    }

    @Override
    protected void setupData() {

    }

    /**
     * Greys out and disables the send button while counting down from 60, so no second code
     * request can be made during that time.
     */
    private void startCountDown() {
        sendCodeButton.setEnabled(false);
        sendCodeButton.setTextColor(Color.parseColor("#B2B2B2"));
        // Ticks 0 to 59 arrive one per second and are mapped to 60 minus the tick. Tick 0 shows
        // "60s" after the first second, tick 59 shows "1s", and then take(60) completes the
        // stream.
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
                    // On error the button gets back its label, colour and enabled state, the same
                    // as on completion.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        sendCodeButton.setEnabled(true);
                        sendCodeButton.setText(getText(R.string.getVerifyCode));
                        sendCodeButton.setTextColor(Color.parseColor("#FF9300"));


                    }
                }, new Action() {
                    // Completion after the last tick makes the button usable again with its
                    // original text.
                    @Override
                    public void run() throws Exception {
                        sendCodeButton.setEnabled(true);
                        sendCodeButton.setText(getText(R.string.getVerifyCode));
                        sendCodeButton.setTextColor(Color.parseColor("#FF9300"));
                    }
                });
    }
    
    
    /**
     * Takes the number from the input field as it reads when confirm is pressed, not from the
     * value checked in the send click, and sends it as a long with type 2. The countdown starts
     * only after the server confirms the send.
     */
    private void sendSmsCode(){
        
        smsCodeInteractor = new SettingsGetSmsCodeInteractorImpl(new IOExecutor(),new UIExecutor(),new GetSmsCodeRepositoryImpl());
        GetSmsCodeParameter getSmsCodeParameter = new GetSmsCodeParameter();
        getSmsCodeParameter.setPhoneNumber(Long.parseLong(phoneInput.getText().toString().trim()));
        getSmsCodeParameter.setType(2);
        smsCodeInteractor.execute(getSmsCodeParameter, new VPanelObserver<CheckVerifCodeInfo>() {
            @Override
            public void onError(VPanelThrowable e) {
                LoadingUtil.dismissLoading();
                ToastUtil.showToast(ResetPhoneDialog.this,e.getErrorMessage(ResetPhoneDialog.this));
            }

            @Override
            public void onNext(CheckVerifCodeInfo checkVerifCodeInfo) {
                LoadingUtil.dismissLoading();
                ToastUtil.showToast(ResetPhoneDialog.this, getString(R.string.sendMsgSucceed));
                startCountDown();
            }
        });
    }

    /**
     * Expects loading to be showing, and dismisses it in both callbacks. A registered number stops
     * with a toast, while an unused one proceeds to the confirmation dialog with the checked
     * string.
     */
    private void checkPhoneExist(final String phone) {
        phoneExistInteractor = new SettingsIsPhoneNumExistInterractorImpl(new IOExecutor(), new UIExecutor(), new PhoneNumIsExistRepositoryImpl());
        PhoneNumIsExistParameter phoneNumIsExistParameter = new PhoneNumIsExistParameter();
        phoneNumIsExistParameter.setPhoneNumber(phone);
        phoneExistInteractor.execute(phoneNumIsExistParameter, new VPanelObserver<PhoneNumIsExistInfo>() {
            @Override
            public void onError(VPanelThrowable e) {
                LoadingUtil.dismissLoading();
                ToastUtil.showToast(ResetPhoneDialog.this, e.getErrorMessage(ResetPhoneDialog.this));
            }

            @Override
            public void onNext(PhoneNumIsExistInfo o) {
                LoadingUtil.dismissLoading();
                if (o.isExist()) {
                    LoadingUtil.dismissLoading();
                    ToastUtil.showToast(ResetPhoneDialog.this, getString(R.string.the_phone_is_registered));
                } else {
                    showConfirmPhoneDialog(phone);
                }
            }
        });
    }

    /**
     * Sends the number parsed to a long together with the typed code. On success the trimmed
     * string form is saved under "phoneNum", returned in the "resultDataKey" extra with RESULT_OK,
     * and the screen finishes. On error the screen stays open with the server's message.
     */
    private void resetPhone(final String phone,String verifyCode){
        resetPhoneInteractor = new ResetPhoneNumInteractorImpl(new IOExecutor(),new UIExecutor(),new ResetPhoneNumRepositoryImpl());
        ResetPhoneNumParams params = new ResetPhoneNumParams();
        params.setNewPhoneNum(Long.parseLong(phone));
        params.setVerificationCode(verifyCode);
        resetPhoneInteractor.execute(params, new VPanelObserver<Boolean>() {
            @Override
            public void onError(VPanelThrowable e) {
                LoadingUtil.dismissLoading();
                ToastUtil.showToast(ResetPhoneDialog.this,e.getErrorMessage(ResetPhoneDialog.this));
            }

            @Override
            public void onNext(Boolean aBoolean) {
                LoadingUtil.dismissLoading();
                SpUtil.putString2(ResetPhoneDialog.this, "phoneNum", phone);
                ToastUtil.showToast(ResetPhoneDialog.this, getString(R.string.modify_phone_succeed));
                Intent intent = new Intent();
                intent.putExtra("resultDataKey", phone);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Depends on findViews having assigned the buttons. The title bar's next action is hidden, and
     * its back action finishes the screen without a result.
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
                // Trimmed so that surrounding spaces neither fail the format check nor reach the
                // server.
                String phone = phoneInput.getText().toString().trim();
                if(TextUtils.isEmpty(phone)){
                    ToastUtil.showToast(ResetPhoneDialog.this,getString(R.string.enter_new_phone_num));
                    return;
                }
                if(!RegexUtil.isPhoneNumber(phone)){
                    ToastUtil.showToast(ResetPhoneDialog.this,getString(R.string.phone_num_not_match_rule));
                    return;
                }
                // Loading shown here is dismissed by checkPhoneExist's callbacks.
                LoadingUtil.showLoading(ResetPhoneDialog.this);
                checkPhoneExist(phone);
            }
        });
        // Save repeats the number checks, with its own empty-number message, and requires a
        // non-empty code. It does not depend on the send flow having run; the server judges the
        // code.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = phoneInput.getText().toString().trim();
                if(TextUtils.isEmpty(phone)){
                    ToastUtil.showToast(ResetPhoneDialog.this,getString(R.string.empty_phone_num));
                    return;
                }
                if(!RegexUtil.isPhoneNumber(phone)){
                    ToastUtil.showToast(ResetPhoneDialog.this,getString(R.string.phone_num_not_match_rule));
                    return;
                }
                String verifyCode = verifyCodeInput.getText().toString().trim();
                if(TextUtils.isEmpty(verifyCode)){
                    ToastUtil.showToast(ResetPhoneDialog.this, getString(R.string.enterVerifCodePlease));
                    return;
                }
                LoadingUtil.showLoading(ResetPhoneDialog.this);
                resetPhone(phone,verifyCode);
            }
        });
    }

    /**
     * Views are looked up in the content container of the layout returned by getLayoutId.
     */
    @Override
    protected void findViews() {
        phoneInput = getContentContainer().findViewById(R.id.et_phone_num);
        verifyCodeInput = getContentContainer().findViewById(R.id.et_veriry_code);
        sendCodeButton = getContentContainer().findViewById(R.id.btn_send);
        saveButton = getContentContainer().findViewById(R.id.btn_save);
    }

    /**
     * Stops the countdown if it is still running, then disposes each interactor that was created;
     * the null checks cover requests that never started.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(countDownDisposable != null && !countDownDisposable.isDisposed()){
            countDownDisposable.dispose();
        }
        if(smsCodeInteractor != null){
            smsCodeInteractor.dispose();
        }
        if(resetPhoneInteractor != null){
            resetPhoneInteractor.dispose();
        }
        if(phoneExistInteractor != null){
            phoneExistInteractor.dispose();
        }
    }
}
