/*
 * Receives WeChat SDK callbacks for an authorization request and turns a successful one into an
 * app login. onCreate and onNewIntent hand the launching intent to the shared API, which calls
 * back onResp. An OK response yields an auth code, which is either handed to a pending flow as a
 * type 7 event or posted to the login endpoint by requestOnLine. The server reply is parsed with
 * Gson and, on success, the user info is posted as a type 0 event. The activity sets no layout;
 * its response handling ends in finish().
 */
package com.drarerex.ralsalio.vborad_phone.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;

import com.google.gson.Gson;
import com.drarerex.ralsalio.vborad_phone.wxapi.bean.WechatLoginBean;
import com.drarerex.ralsalio.vborad_phone.wxapi.bean.WechatUserInfo;
import com.drarerex.ralsalio.vborad_phone.wxapi.event.WechatUiEvent;
import com.drarerex.ralsalio.vborad_phone.wxapi.util.WechatUtil;
import com.drarerex.ralsalio_phone.event.ShowToastEvent;
import com.drarerex.ralsalio_phone.utils.LogUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private Button actionButton;
    private IWXAPI wxApi;
    /**
     * Static, so the last accepted code survives across instances of this activity; onResp
     * compares against it to ignore a code it has already handled, and requestOnLine reads it for
     * the form body and for the user info.
     */
    private static String authCode;
    /**
     * Copied from WechatUtil's pending-auth flag on each OK response; it decides whether the code
     * is forwarded as an event instead of being used to log in here.
     */
    private boolean isSign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // handleIntent parses the intent and calls back onReq or onResp on this activity.
        WechatUtil.getInstance().getApi(getBaseContext()).handleIntent(this.getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest delivery, since an existing instance
        // can be reused instead of recreated.
        setIntent(intent);
        WechatUtil.getInstance().getApi(getBaseContext()).handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

        String result = "pj--onReq()-errorCode="+baseReq.transaction;

    }

    @Override
    public void onResp(BaseResp baseResp) {
        int result = 0;
        result = baseResp.errCode;

       LogUtil.error("pj--onResp:errorCode="+result+"---WXEntryActivity.this="+WXEntryActivity.this);

        switch (result){
            case BaseResp.ErrCode.ERR_OK:
                // The cast assumes the response answers a SendAuth request.
                String code = ((SendAuth.Resp) baseResp).code;
                // A repeated code finishes without sending anything.
                if(TextUtils.equals(authCode, code)){
                    finish();
                    return;
                }
                // Stored before branching so both the event path and requestOnLine see the new
                // code.
                authCode = code;

                String why = "pj--code="+ authCode;
                isSign=WechatUtil.getInstance().isPendingAuth();
                String string1 = "pj--mIsSign="+isSign;
                // When WechatUtil reports a pending authorization, the code goes out as a type 7
                // event and no login request is made here.
                if(isSign){
                    EventBus.getDefault().post(new WechatUiEvent(7, authCode));

                    finish();
                    return;
                }

                requestOnLine();

                break;
            // Communication errors, denial, unsupported requests and any other code just close the
            // activity without posting an event.
            case BaseResp.ErrCode.ERR_COMM:
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                finish();
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                finish();
                break;
            default:
                finish();
                break;
        }
    }


    /**
     * Posts the stored auth code as a form field to the login endpoint on a new client with
     * 10-second connect and read timeouts. The call is asynchronous, so results arrive on an
     * OkHttp worker thread and reach the UI only through EventBus posts; finish() is called from
     * those callbacks.
     */
    private void requestOnLine() {
        OkHttpClient okHttpClients = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        //1.创建RequestBody对象封装请求参数
        FormBody body = new FormBody.Builder()
                .add("code", authCode)
                .build();

        //2.创建Request对象
        Request request =
                new Request.Builder().url("https://server.example/vboard/wechat/android/login")

                        .post(body)
                        .build();
        okHttpClients.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String myData = "pj--requestOnLine:  e=" + e.getMessage();

                // A network failure shows the generic network error toast and closes the activity.
                String string = getString(R.string.error_http_exception);
                EventBus.getDefault().post(new ShowToastEvent(ShowToastEvent.EventBusMsgType.ShowOtherContentEvent,string));
                finish();

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result1 = response.body().string();

                String myData = "result1=" + result1;

                WechatLoginBean wechatLoginBean;
                // A parse exception shows a toast and closes; a null bean or a false status closes
                // without any message.
                try {
                    Gson gson = new Gson();
                    //利用gson自动解析
                     wechatLoginBean = gson.fromJson(result1, WechatLoginBean.class);
                } catch (Exception e) {
                    EventBus.getDefault().post(new ShowToastEvent(ShowToastEvent.EventBusMsgType.ShowOtherContentEvent,"gson解析异常"));
                    finish();
                    return;
                }
                if (wechatLoginBean == null || !wechatLoginBean.isStatus() ) {
                    finish();
                    return;
                }

                WechatUserInfo wechatUserInfo = wechatLoginBean.getResult();
                // The auth code is attached to the user info posted below.
                wechatUserInfo.setSuccessCode(authCode);

                // The success toast appears only for an already bound account; an unbound user
                // still gets the type 0 event.
                if (wechatUserInfo.isBind()) {
                        EventBus.getDefault().post(new ShowToastEvent(ShowToastEvent.EventBusMsgType.ShowOtherContentEvent,getString(R.string.login_succeed)));
                }

                EventBus.getDefault().post(new WechatUiEvent(0, wechatUserInfo));
                finish();


            }
        });

    }

}
