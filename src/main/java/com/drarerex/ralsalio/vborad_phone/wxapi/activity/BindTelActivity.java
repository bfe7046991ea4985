/*
 * Lets a WeChat-authorized user bind a phone number: they request a verification code, enter it,
 * and the server checks the pair. Text watchers enable the send button only for a valid mobile
 * number, and throttled RxView click streams read the fields and start requestVerifyCode or
 * checkPhoneNumber. Both run on OkHttp callbacks and report through EventBus. A type 2 event
 * starts a 45-second countdown on the send button, a bound result is posted as type 0 before
 * finishing, and a type 5 event closes this screen.
 */
package com.drarerex.ralsalio.vborad_phone.wxapi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.jakewharton.rxbinding2.view.RxView;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.vborad_phone.wxapi.R;
import com.drarerex.ralsalio.vborad_phone.wxapi.bean.BaseBean;
import com.drarerex.ralsalio.vborad_phone.wxapi.bean.CheckPhoneNumber;
import com.drarerex.ralsalio.vborad_phone.wxapi.bean.WechatUserInfo;
import com.drarerex.ralsalio.vborad_phone.wxapi.event.WechatUiEvent;
import com.drarerex.ralsalio.vborad_phone.wxapi.util.WechatUtil;
import com.drarerex.ralsalio_phone.event.ShowToastEvent;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.drarerex.ralsalio_phone.utils.RegexUtil;
import com.drarerex.ralsalio_phone.utils.SpUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BindTelActivity extends Activity implements View.OnClickListener {

    private ImageView backButton;
    private EditText phoneEdit;
    private EditText codeEdit;
    private Button sendCodeButton;
    private Button nextButton;
    /**
     * Static so getPhoneNumber can expose the last entered number without an instance; it is
     * refreshed from the field on each send or next click, so until then it can still hold a
     * number from an earlier instance.
     */
    private static String phoneNumber;
    private String verifyCode;
    private WechatUtil wechatUtil;
    /**
     * Holds the running countdown so a new one can replace it and onDestroy can stop it, keeping
     * ticks from touching a destroyed view.
     */
    private Disposable countdownDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_tel);
        // Paired with unregister in onDestroy; without it the type 2 and type 5 events posted to
        // this screen would be missed.
        EventBus.getDefault().register(this);
        findViews();
        // initWechat uses phoneEdit, so findViews must run first.
        initWechat();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (countdownDisposable != null) {
            countdownDisposable.dispose();
        }
    }

    private void findViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        phoneEdit = (EditText) findViewById(R.id.et_phone_num);
        codeEdit = (EditText) findViewById(R.id.et_veriry_code);
        sendCodeButton = (Button) findViewById(R.id.btn_send);
        nextButton = (Button) findViewById(R.id.btn_next);
    }

    private void initWechat() {
        wechatUtil = WechatUtil.getInstance();
        // Caps the phone field at 11 characters through WechatUtil.
        wechatUtil.setMaxLength(phoneEdit,11);
    }

    private void bindListeners() {
        phoneEdit.addTextChangedListener(new MyTextChangedListener(MyTextChangedListener.TYPE_PHONE));
        codeEdit.addTextChangedListener(new MyTextChangedListener(MyTextChangedListener.TYPE_CODE));

        // throttleFirst keeps only the first click in each 700 ms window, so a double tap does not
        // fire twice.
        RxView.clicks(backButton)
                .throttleFirst(700, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Clears the saved nick_name, the same as onBackPressed, before leaving.
                        SpUtil.putString3(getApplicationContext(),"nick_name", "");
                        finish();
                    }
                });


        RxView.clicks(sendCodeButton)
                .throttleFirst(700, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Send re-reads the number but does not re-check it; it relies on
                        // updateSendButton having enabled the button only for a valid number.
                        phoneNumber = phoneEdit.getText().toString().trim();
                        requestVerifyCode();
                    }
                });



        // Next uses a 1000 ms throttle and checks, in order, an empty number, the number format
        // and an empty code, showing a toast for the first failure and stopping; only when all
        // pass is checkPhoneNumber called.
        RxView.clicks(nextButton)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        phoneNumber = phoneEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(phoneNumber)) {
                            ToastUtil.showToast(BindTelActivity.this, BindTelActivity.this.getString(R.string.settings_reset_phone_empty));
                            return;
                        }

                        if (!RegexUtil.isMobileNumber(phoneNumber)) {
                            ToastUtil.showToast(BindTelActivity.this, BindTelActivity.this.getString(R.string.settings_reset_phone_role));
                            return;
                        }

                        verifyCode = codeEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(verifyCode)) {
                            ToastUtil.showToast(BindTelActivity.this, BindTelActivity.this.getString(R.string.input_vc_hint));
                            return;
                        }
                        checkPhoneNumber();
                    }
                });




    }

    @Override
    public void onClick(View v) {

    }

    /**
     * One watcher class serves both fields; the type given at construction picks which handler
     * receives the trimmed text on each change.
     */
    class MyTextChangedListener implements TextWatcher {

        public static final int TYPE_PHONE = 0;
        public static final int TYPE_CODE = 1;

        private int type;

        public MyTextChangedListener(int type) {
            this.type = type;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String text = s.toString().trim();
            if(type == TYPE_PHONE){
                updateSendButton(text);
            }else if(type == TYPE_CODE){
                onVerifyCodeChanged(text);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    private void onVerifyCodeChanged(String s) {

    }

    /**
     * Enables sending only for non-empty text that RegexUtil accepts as a mobile number; for
     * example, clearing or shortening the field disables the button again.
     */
    private void updateSendButton(String s) {
        if (!TextUtils.isEmpty(s) && RegexUtil.isMobileNumber(s)) {
            sendCodeButton.setEnabled(true);
        } else {
            sendCodeButton.setEnabled(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not call super; it clears nick_name and finishes, the same as the back icon.
        SpUtil.putString3(getApplicationContext(),"nick_name", "");
        finish();
    }
    /**
     * Returns the static number, which is null until a send or next click has run in some
     * instance.
     */
    public static String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * 请求验证码
     */
    private void requestVerifyCode() {
        // Shows a loading indicator that both callbacks dismiss, then posts the number with the
        // session access token as a header.
        LoadingUtil.showLoading(this);
        OkHttpClient okhttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        //1.创建RequestBody对象封装请求参数
        FormBody body = new FormBody.Builder()
                .add("phoneNumber", phoneNumber)
                .build();


        //2.创建Request对象
        Request request =
                new Request.Builder().url("https://server.example/vboard/wechat/getVerifyCode")
                        .addHeader("accessToken", VPanelLoginSession.getAccessToken())
                        .post(body)
                        .build();
        okhttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String myData = "requestOnLine:  e=" + e.getMessage();
                LoadingUtil.dismissLoading();
                String string = getString(R.string.error_http_exception);
                EventBus.getDefault().post(new ShowToastEvent(ShowToastEvent.EventBusMsgType.ShowOtherContentEvent,string));

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result5 = response.body().string();

                String myData = "result5=" + result5;
                LoadingUtil.dismissLoading();
                // Parse errors are swallowed and leave baseBean null, which leads to the
                // send-failed toast.
                BaseBean baseBean = null;
                try {
                    Gson gson = new Gson();
                    baseBean = gson.fromJson(result5, BaseBean.class);
                } catch (Exception e) {
                }
                if (baseBean == null) {
                    EventBus.getDefault().post(new ShowToastEvent(ShowToastEvent.EventBusMsgType.ShowOtherContentEvent,"发送验证码失败"));

                    return;
                }
                if (!baseBean.isStatus()) {
                    // A false status turns the numeric error code into a message through
                    // VPanelThrowable, passing it as both arguments.
                    String errorMessage = new VPanelThrowable(String.valueOf(baseBean.getErrorCode()), String.valueOf(baseBean.getErrorCode())).getErrorMessage(BindTelActivity.this.getApplicationContext());
                    EventBus.getDefault().post(new ShowToastEvent(ShowToastEvent.EventBusMsgType.ShowOtherContentEvent,errorMessage));

                    return;
                }
                EventBus.getDefault().post(new ShowToastEvent(ShowToastEvent.EventBusMsgType.ShowOtherContentEvent,getString(R.string.verify_code_send_hint)));

                // Type 2 reaches handlerWechatUiEvent on the main thread to start the countdown,
                // so no view is touched from this OkHttp thread.
                EventBus.getDefault().post(new WechatUiEvent(2));
            }
        });
    }

    /**
     * 校验手机号和验证码并完成绑定
     */
    private void checkPhoneNumber() {
        // Same request shape as requestVerifyCode plus the entered code; the reply is checked in
        // order: parse result, status, then presence of a result, and each failure shows a toast
        // and stops.
        LoadingUtil.showLoading(this);
        OkHttpClient okhttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        //1.创建RequestBody对象封装请求参数
        FormBody body = new FormBody.Builder()
                .add("phoneNumber", phoneNumber)
                .add("code", verifyCode)
                .build();


        //2.创建Request对象
        Request request =
                new Request.Builder().url("https://server.example/vboard/wechat/checkPhoneNumber")
                        .addHeader("accessToken", VPanelLoginSession.getAccessToken())
                        .post(body)
                        .build();
        okhttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String myData = "requestOnLine:  e=" + e.getMessage();
                LoadingUtil.dismissLoading();
                String string = getString(R.string.error_http_exception);
                EventBus.getDefault().post(new ShowToastEvent(ShowToastEvent.EventBusMsgType.ShowOtherContentEvent,string));

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result4 = response.body().string();

                String myData = "result4=" + result4;
                LoadingUtil.dismissLoading();
                CheckPhoneNumber checkPhoneNumber = null;
                try {
                    Gson gson = new Gson();
                    checkPhoneNumber = gson.fromJson(result4, CheckPhoneNumber.class);
                } catch (Exception e) {
                }
                if (checkPhoneNumber == null) {
                    EventBus.getDefault().post(new ShowToastEvent(ShowToastEvent.EventBusMsgType.ShowOtherContentEvent,getString(R.string.error_none)));
                    return;
                }
                if (!checkPhoneNumber.isStatus()) {
                    String errorMessage = new VPanelThrowable(String.valueOf(checkPhoneNumber.getErrorCode()), String.valueOf(checkPhoneNumber.getErrorCode())).getErrorMessage(BindTelActivity.this.getApplicationContext());
                    EventBus.getDefault().post(new ShowToastEvent(ShowToastEvent.EventBusMsgType.ShowOtherContentEvent,errorMessage));
                    return;
                }
                // A true status with no result still counts as a failure.
                if(checkPhoneNumber.getResult() == null){
                    EventBus.getDefault().post(new ShowToastEvent(ShowToastEvent.EventBusMsgType.ShowOtherContentEvent,getString(R.string.error_none)));
                    return;
                }
                WechatUserInfo wechatUserInfo = checkPhoneNumber.getResult();
                if (!wechatUserInfo.isBind()) {
                    // The number has no account yet: the WeChat user registers one, and that
                    // screen closes this one (type 5).
                    runOnUiThread(() -> startActivity(new Intent(BindTelActivity.this, WechatRegisterActivity.class)));
                    return;
                }
                // A bound account clears nick_name, toasts success and posts the user info as type
                // 0, as WXEntryActivity does after its login, then closes.
                SpUtil.putString3(BindTelActivity.this,"nick_name", "");
                EventBus.getDefault().post(new ShowToastEvent(ShowToastEvent.EventBusMsgType.ShowOtherContentEvent, getString(R.string.string_bind_success)));
                EventBus.getDefault().post(new WechatUiEvent(0, wechatUserInfo));
                finish();
            }
        });
    }

    /**
     * Runs on the main thread for every WechatUiEvent posted while registered, including type 0
     * and type 7; only types 2 and 5 act here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerWechatUiEvent(WechatUiEvent event) {
        if(event.getType() == 2){
            sendCodeButton.setEnabled(false);
            codeEdit.setText("");
            // Focus is forced onto the emptied code field so the user can type the new code at
            // once.
            codeEdit.setFocusable(true);
            codeEdit.setFocusableInTouchMode(true);
            codeEdit.requestFocus();

            // 45秒倒计时，结束后恢复发送按钮
            if (countdownDisposable != null) {
                // Cancels a previous countdown so only one timer writes the button.
                countdownDisposable.dispose();
            }
            // interval emits 0, 1, ... one second apart and take(45) stops after 44; map turns
            // these into 45 down to 1, so the button shows 45s after the first second and 1s at
            // the 45th, then completion restores it.
            countdownDisposable = Observable.interval(1000, TimeUnit.MILLISECONDS)
                    .take(45)
                    .map(e -> (45 - e))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                                   @Override
                                   public void accept(Long aLong) throws Exception {
                                       sendCodeButton.setText(aLong + "s");
                                   }
                               },
                            throwable -> {
                                // An error restores the button the same way as completion, so it
                                // does not stay disabled.
                                sendCodeButton.setEnabled(true);
                                sendCodeButton.setText(getText(R.string.string_get_verify_code));
                            },
                            () -> {
                                sendCodeButton.setEnabled(true);
                                sendCodeButton.setText(getText(R.string.string_get_verify_code));
                            });

        }else if(event.getType() == 5){
            finish();
        }
    }
}
