/*
 * Collects a display name and password to register an account after a WeChat sign-in, checks them
 * on the device, and posts them with the phone number from BindTelActivity to a registration
 * endpoint. onCreate finds the views, prefills the name from the "nick_name" preference, then
 * binds clicks. A throttled click stream on the save button calls validate, which on success shows
 * a loading indicator and calls requestRegister. The OkHttp callback reports each outcome as an
 * EventBus toast event; on success it also clears the stored nickname, posts two WechatUiEvent
 * messages and closes the screen. validate fills the shared displayName and pwd fields that
 * requestRegister sends, so requestRegister must only run after validate.
 */
package com.drarerex.ralsalio.vborad_phone.wxapi.activity;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.jakewharton.rxbinding2.view.RxView;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.vborad_phone.wxapi.R;
import com.drarerex.ralsalio.vborad_phone.wxapi.bean.WechatLoginBean;
import com.drarerex.ralsalio.vborad_phone.wxapi.bean.WechatUserInfo;
import com.drarerex.ralsalio.vborad_phone.wxapi.event.WechatUiEvent;
import com.drarerex.ralsalio_phone.event.ShowToastEvent;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.drarerex.ralsalio_phone.utils.RegexUtil;
import com.drarerex.ralsalio_phone.utils.SpUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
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

public class WechatRegisterActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvSave;
    private EditText etDisplayName;
    private EditText etNewPwd;
    private EditText etConfirmPwd;
    private ImageView ivNewPwdShow;
    private ImageView ivConfirmPwdShow;
    /**
     * Trimmed values written by validate just before requestRegister reads them; they keep their
     * old values after a failed check.
     */
    private String displayName;
    private String pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_register);
        initView();
        // Runs after initView because it writes into etDisplayName, which is null until initView
        // has found it.
        restoreNickName();
        bindListener();


    }

    /**
     * Checks stop at the first failure, each showing its own toast: name not empty, 2 to 30
     * characters, RegexUtil name rule, password 6 to 16 characters and RegexUtil password rule,
     * then confirmation not empty and equal. For example, the name "A" has length 1 and stops at
     * the length check, and the password "abc12" has length 5 and stops at the 6 to 16 check.
     */
    private void validate() {
        displayName = etDisplayName.getText().toString().trim();
        if (TextUtils.isEmpty(displayName)) {
            ToastUtil.show(getApplicationContext(), getString(R.string.display_can_not_empty));
            return;
        }
        if (displayName.length() < 2 || displayName.length() > 30) {
            ToastUtil.show(getApplicationContext(), getString(R.string.display_length_hint));
            return;
        }
        boolean result = RegexUtil.isValidDisplayName(displayName);
        if (result) {
            pwd = etNewPwd.getText().toString().trim();
            // An empty password shows the same length hint as a too-short one.
            if (TextUtils.isEmpty(pwd)) {
                ToastUtil.show(getApplicationContext(), getString(R.string.pwd_length_hint));
                return;
            }
            if (pwd.length() < 6 || pwd.length() > 16) {
                ToastUtil.show(getApplicationContext(), getString(R.string.pwd_length_hint));
                return;
            }

            boolean pwdRegex = RegexUtil.isValidPassword(pwd);
            if (pwdRegex) {
                String confirmPwd = etConfirmPwd.getText().toString().trim();
                if (TextUtils.isEmpty(confirmPwd)) {
                    ToastUtil.show(getApplicationContext(), getString(R.string.confirm_pwd_can_not_empty));
                    return;
                }
                // Both values are trimmed, so spaces at either end of either field do not count as
                // a mismatch.
                if (confirmPwd.equals(pwd)) {
                    LoadingUtil.showLoading(this);
                    requestRegister();
                } else {
                    ToastUtil.show(getApplicationContext(), getString(R.string.settings_pwd_unanimous));
                }
            } else {
                ToastUtil.show(getApplicationContext(), getString(R.string.settings_pwd_fit));
            }
        } else {
            ToastUtil.show(getApplicationContext(), getString(R.string.display_name_disable));
        }

    }

    /**
     * onClick decides the current state by comparing the input type with exactly the visible
     * combination set here.
     */
    private void setPwdView(EditText etPwd, boolean show) {
        if (show) {
            etPwd.setInputType(android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | android.text.InputType.TYPE_CLASS_TEXT);
        } else {
            etPwd.setInputType(android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD | android.text.InputType.TYPE_CLASS_TEXT);
        }
    }

    private void restoreNickName() {
        // The "" default leaves the field empty when nothing is stored; a successful registration
        // also stores "".
        String nickname = SpUtil.getString3(this, "nick_name", "");
        etDisplayName.setText(nickname);
    }

    private void bindListener() {
        ivBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        ivNewPwdShow.setOnClickListener(this);
        ivConfirmPwdShow.setOnClickListener(this);

        // throttleFirst passes only the first click in each 500 ms window: taps at 0 ms and 300 ms
        // give one validate call, and a tap at 600 ms gives another. onClick has no tvSave branch,
        // so save is handled only here.
        RxView.clicks(tvSave).throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        validate();
                    }
                });
    }

    private void initView() {
        ivBack = findViewById(R.id.iv_back);
        tvSave = findViewById(R.id.tv_save);
        ivNewPwdShow = findViewById(R.id.iv_new_pwd_show);
        ivConfirmPwdShow = findViewById(R.id.iv_confirm_pwd_show);
        etDisplayName = findViewById(R.id.et_display_name);
        etNewPwd = findViewById(R.id.et_new_pwd);
        etConfirmPwd = findViewById(R.id.et_confirm_pwd);
    }

    /**
     * Builds a new client on each call, with 10-second connect and read timeouts, and sends
     * displayName, pwd and the phone number as form fields with the session access token as a
     * header. enqueue returns at once; the callbacks run on an OkHttp worker thread, and their
     * results reach the UI as EventBus events.
     */
    private void requestRegister() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        String registerUrl = "https://service.example/vboard/wechat/reg";

        FormBody requestBody = new FormBody.Builder()
                .add("displayName", displayName)
                .add("password", pwd)
                .add("phoneNumber", BindTelActivity.getPhoneNumber())
                .build();

        Request request = new Request.Builder()
                .url(registerUrl)
                .addHeader("accessToken", VPanelLoginSession.getAccessToken())
                .post(requestBody)
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final String msg = "requestOnLine:  e=" + e.getMessage();
                LoadingUtil.dismissLoading();
                // A network failure or timeout shows only the generic HTTP error text; the
                // exception message is not shown.
                String content = getString(R.string.error_http_exception);

                EventBus.getDefault().post(new ShowToastEvent(ShowToastEvent.EventBusMsgType.ShowOtherContentEvent, content));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read whatever the HTTP status, so an error response is parsed the
                // same way as a successful one.
                final String results = response.body().string();
                final String msg = "result3=" + results;
                LoadingUtil.dismissLoading();
                WechatLoginBean bean = null;
                // A parse exception leaves bean null, and Gson also returns null for an empty
                // body; both cases end in the error_not_meeting_member toast below.
                try {
                    bean = new Gson().fromJson(results, WechatLoginBean.class);
                } catch (IllegalStateException | JsonParseException e) {
                }
                if (bean == null) {
                    EventBus.getDefault().post(new ShowToastEvent(ShowToastEvent.EventBusMsgType.ShowOtherContentEvent,
                            getString(R.string.error_not_meeting_member)));
                    return;
                }

                if (bean.isStatus()) {
                    WechatUserInfo resultBean = bean.getResult();
                    // Cleared so the next time this screen opens, the name field is not prefilled.
                    SpUtil.putString3(WechatRegisterActivity.this, "nick_name", "");
                    // The event carrying the user info is posted before the bare event, so
                    // subscribers receive them in that order.
                    EventBus.getDefault().post(new WechatUiEvent(0, resultBean));
                    EventBus.getDefault().post(new WechatUiEvent(5));
                    EventBus.getDefault().post(new ShowToastEvent(ShowToastEvent.EventBusMsgType.ShowOtherContentEvent, getString(R.string.register_succeed)));
                    finish();
                } else {
                    // The numeric error code, as a string, is passed for both arguments, and
                    // getErrorMessage resolves the text that is shown.
                    VPanelThrowable throwable = new VPanelThrowable(String.valueOf(bean.getErrorCode()), String.valueOf(bean.getErrorCode()));
                    String errorMsg = throwable.getErrorMessage(getApplicationContext());
                    EventBus.getDefault().post(new ShowToastEvent(ShowToastEvent.EventBusMsgType.ShowOtherContentEvent, errorMsg));
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == ivBack) {
            finish();
        } else if (v == ivNewPwdShow) {
            // isShow is true when the password is visible right now; the view is switched to the
            // other state and the icon is updated to match.
            boolean isShow = etNewPwd.getInputType() == (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
            setPwdView(etNewPwd, !isShow);
            ivNewPwdShow.setImageResource(isShow ? R.mipmap.register_icon_eyeopen : R.mipmap.register_icon_eyeclose);
        } else if (v == ivConfirmPwdShow) {
            // Same toggle as above, applied to the confirmation field.
            boolean isShow = etConfirmPwd.getInputType() == (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);

            setPwdView(etConfirmPwd, !isShow);
            ivConfirmPwdShow.setImageResource(isShow ? R.mipmap.register_icon_eyeopen : R.mipmap.register_icon_eyeclose);
        }
    }


}
