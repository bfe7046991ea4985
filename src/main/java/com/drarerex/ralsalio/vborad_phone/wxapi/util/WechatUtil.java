/*
 * Holds one shared WeChat IWXAPI for APP_ID and sends login authorization requests through it.
 * getInstance returns the single instance. getApi and both send methods create and register the
 * API on first use with whatever Context they are given, then reuse it. sendAuthRequestWithFlag
 * also stores the pendingAuth flag, which other code reads with isPendingAuth and clears with
 * setPendingAuth.
 */
package com.drarerex.ralsalio.vborad_phone.wxapi.util;

import android.content.Context;
import android.text.InputFilter;
import android.widget.EditText;

import com.drarerex.ralsalio_phone.utils.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录、注册等工具类
 **/
public class WechatUtil {
    private boolean pendingAuth = false;

    public static final String APP_ID = "YOUR_WECHAT_APP_ID"; // 填应用AppId
    public IWXAPI api; //IWXAPI 是第三方app和微信通信的openapi接口
    private static final WechatUtil INSTANCE = new WechatUtil();

    private WechatUtil() {
    }

    public static WechatUtil getInstance() {
        return INSTANCE;
    }

    public IWXAPI getApi(Context context) {
        if (api == null) {
            // The false argument turns off signature checking in the SDK.
            api = WXAPIFactory.createWXAPI(context, APP_ID, false);
            api.registerApp(APP_ID);
        }
        return api;
    }

    public boolean isPendingAuth() {
        return pendingAuth;
    }

    public void sendAuthRequest(Context context) {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context, APP_ID, false);
            api.registerApp(APP_ID);
        }
        // If WeChat is not installed, a toast is shown and no request is sent.
        if (!api.isWXAppInstalled()) {
            ToastUtil.show(context, "您未安装微信应用");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks WeChat for the user-info scope; the state value is always "none".
        req.scope = "snsapi_userinfo";
        req.state = "none";
        api.sendReq(req);
    }

    public void sendAuthRequestWithFlag(Context context, boolean pendingAuth) {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context, APP_ID, false);
            api.registerApp(APP_ID);
        }
        if (!api.isWXAppInstalled()) {
            ToastUtil.show(context, "您未安装微信应用");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "none";
        api.sendReq(req);
        // Set only after sendReq; when WeChat is not installed, the early return leaves the flag
        // unchanged.
        this.pendingAuth = pendingAuth;
    }

    /**
     * Replaces all filters on the field with this single length limit.
     */
    public void setMaxLength(EditText edit, int length) {
        edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    public void setPendingAuth(boolean pendingAuth) {
        this.pendingAuth = pendingAuth;
    }
}
