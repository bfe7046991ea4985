/*
 * Adds a verification-code button that requests a code by email or SMS and then locks itself
 * behind a 60-second countdown. sendEmailCode and sendSmsCode each build a fresh interactor and
 * run it. Their observers share one pattern: on success they start the countdown, dismiss loading,
 * show a toast and notify the optional RequestCodeCallback. On failure they do the same without
 * the countdown. cancelRequests disposes the latest interactors and stops the timer; the host
 * calls it when it is torn down.
 */
package com.drarerex.ralsalio.view.login_v2;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.base.VPanelObserver;
import com.drarerex.ralsalio.network.bean.CheckVerifCodeInfo;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.network.executors.IOExecutor;
import com.drarerex.ralsalio.network.executors.UIExecutor;
import com.drarerex.ralsalio.network.interactor.EmailGetVerifyCodeInteracterImpl;
import com.drarerex.ralsalio.network.interactor.SettingsGetSmsCodeInteractorImpl;
import com.drarerex.ralsalio.network.parameters.EmailGetVerifyCodeParameter;
import com.drarerex.ralsalio.network.parameters.GetSmsCodeParameter;
import com.drarerex.ralsalio.network.repository.EmailGetVerifyCodeRepositoryImpl;
import com.drarerex.ralsalio.network.repository.GetSmsCodeRepositoryImpl;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;

public class CustomVerificationTextView extends AppCompatTextView {
    /**
     * Optional hook for the host. Both send methods call it only when it is non-null, after their
     * toast, so without a callback the user still gets the toast feedback.
     */
    interface RequestCodeCallback{
        void onCodeError(VPanelThrowable error);
        void onCodeSent();
    }

    /**
     * Overwritten by each sendEmailCode call, so cancelRequests can only dispose the interactor
     * from the most recent email request.
     */
    private EmailGetVerifyCodeInteracterImpl emailInteractor;
    /**
     * Assigned by startCountDown and reset to null by cancelRequests, so a second cancel call
     * skips the timer.
     */
    private CountDownTimer countDownTimer;
    private SettingsGetSmsCodeInteractorImpl smsInteractor;
    private RequestCodeCallback requestCodeCallback;

    private void startCountDown(){
        // A one-element array, because the anonymous timer can only capture effectively final
        // locals yet must decrement this count. Starting at 60000, the first onTick lowers it to
        // 59000 and shows "59s".
        final int[] plusTime = {60 * 1000};
        // While counting, the view ignores clicks, so no new code can be requested until onFinish
        // makes it clickable again.
        setClickable(false);
        setTextColor(Color.parseColor("#B2B2B2"));
        countDownTimer = new CountDownTimer(plusTime[0], 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                plusTime[0] -= 1000;
                CustomVerificationTextView.this.setText(plusTime[0] / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // Reverses the three changes made before the timer started: the label,
                // clickability and text color.
                CustomVerificationTextView.this.setText(getContext().getString(R.string.getVerifyCode));
                CustomVerificationTextView.this.setClickable(true);
                CustomVerificationTextView.this.setTextColor(Color.parseColor("#FF9300"));
            }
        }.start();
    }

    public CustomVerificationTextView(Context context) {
        super(context);

    }

    public CustomVerificationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public CustomVerificationTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * 取消验证码的请求
     */
    public void cancelRequests(){
        // Each null check lets this run before any request was made, and again after an earlier
        // cancel.
        if(emailInteractor!=null){
            emailInteractor.dispose();
        }

        if(smsInteractor!=null){
            smsInteractor.dispose();
        }

        if(countDownTimer!=null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
    public void sendEmailCode(String email) {
        // Delegates with request type 1. The confirm dialog in the email screen passes the same
        // value explicitly.
        sendEmailCode(email,1);
    }
    public void sendEmailCode(String email, int requestType) {
        // A new interactor is created per call, and the previous reference is replaced without
        // being disposed here.
        emailInteractor = new EmailGetVerifyCodeInteracterImpl(new IOExecutor(), new UIExecutor(), new EmailGetVerifyCodeRepositoryImpl());
        EmailGetVerifyCodeParameter mEmailGetVerifyCodeParameter = new EmailGetVerifyCodeParameter();
        mEmailGetVerifyCodeParameter.setEmail(email);
        mEmailGetVerifyCodeParameter.setType(requestType);
        emailInteractor
                .execute(mEmailGetVerifyCodeParameter, new VPanelObserver<String>() {

                    @Override
                    public void onError(VPanelThrowable t) {
                        LoadingUtil.dismissLoading();
                        ToastUtil.showToast(getContext(), t.getErrorMessage(getContext()));
                        if (requestCodeCallback != null) {
                            requestCodeCallback.onCodeError(t);
                        }
                    }

                    @Override
                    public void onNext(String entity) {
                        // The countdown starts only on success, so after an error the view stays
                        // clickable for an immediate retry.
                        startCountDown();
                        LoadingUtil.dismissLoading();
                        ToastUtil.showToast(getContext(), getContext().getString(R.string.sendMsgSucceed));
                        if (requestCodeCallback != null) {
                            requestCodeCallback.onCodeSent();
                        }

                    }
                });
    }

    public void sendSmsCode(String phoneNum) {
        sendSmsCode(phoneNum,1);
    }

    public void sendSmsCode(String phoneNum, int requestType) {
        smsInteractor = new SettingsGetSmsCodeInteractorImpl(new IOExecutor(), new UIExecutor(), new GetSmsCodeRepositoryImpl());
        GetSmsCodeParameter getSmsCodeParameter = new GetSmsCodeParameter();
        // Long.parseLong throws NumberFormatException for empty or non-numeric text, such as
        // "12a". This happens before execute, so neither observer callback runs and no countdown
        // starts.
        getSmsCodeParameter.setPhoneNumber(Long.parseLong(phoneNum));
        getSmsCodeParameter.setType(requestType);
        smsInteractor.execute(getSmsCodeParameter, new VPanelObserver<CheckVerifCodeInfo>() {


            @Override
            public void onError(VPanelThrowable t) {
                LoadingUtil.dismissLoading();
                ToastUtil.showToast(getContext(), t.getErrorMessage(getContext()));
                if (requestCodeCallback != null) {
                    requestCodeCallback.onCodeError(t);
                }
            }

            @Override
            public void onNext(CheckVerifCodeInfo entity) {
                startCountDown();
                LoadingUtil.dismissLoading();
                ToastUtil.showToast(getContext(), getContext().getString(R.string.sendMsgSucceed));
                if (requestCodeCallback != null) {
                    requestCodeCallback.onCodeSent();
                }
            }
        });
    }

    public void setRequestCodeCallback(RequestCodeCallback requestCodeCallback) {
        this.requestCodeCallback = requestCodeCallback;
    }
}
