package com.drarerex.ralsalio.vborad_phone.wxapi;

import static com.drarerex.ralsalio.view.AccountTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.meetingV2.JoiningMeetingActivityV2;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.vborad_phone.wxapi.activity.BindTelActivity;
import com.drarerex.ralsalio.vborad_phone.wxapi.activity.WechatRegisterActivity;
import com.drarerex.ralsalio.vborad_phone.wxapi.util.WechatUtil;
import com.drarerex.ralsalio.view.login_v2.SettingsLoginDialogV2;
import com.drarerex.ralsalio.view.login_v2.SettingsLoginDialogV2ByPwd;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Before
    public void setUp() throws Exception {
        freshPrefs();
    }

    @Test
    public void newWechatUserBindsAPhoneRegistersAndLaterLogsInDirectly() throws Exception {
        SettingsLoginDialogV2ByPwd main = Robolectric.buildActivity(SettingsLoginDialogV2ByPwd.class).setup().get();
        click(main, R.id.tv_verification_login);
        SettingsLoginDialogV2 login = next(SettingsLoginDialogV2.class);
        click(login, R.id.wechat_login);
        assertEquals("您未安装微信应用", ShadowToast.getTextOfLatestToast());

        String openid = "wx" + System.nanoTime();
        wechatSignsIn(openid);
        BindTelActivity bind = next(BindTelActivity.class);
        click(bind, R.id.btn_next);
        assertEquals(bind.getString(R.string.settings_reset_phone_empty), ShadowToast.getTextOfLatestToast());

        String phone = newPhone();
        type(bind, R.id.et_phone_num, phone);
        click(bind, R.id.btn_send);
        waitFor(() -> !bind.findViewById(R.id.btn_send).isEnabled());
        type(bind, R.id.et_veriry_code, sentCode(phone));
        Thread.sleep(1000);
        click(bind, R.id.btn_next);
        WechatRegisterActivity register = next(WechatRegisterActivity.class);
        type(register, R.id.et_display_name, "Wei Chen");
        type(register, R.id.et_new_pwd, "abcdefgh");
        click(register, R.id.tv_save);
        assertEquals("The password must contain letters and digits", ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_new_pwd, "abc12345");
        type(register, R.id.et_confirm_pwd, "abc12346");
        Thread.sleep(600); // save takes one tap per 500 ms
        click(register, R.id.tv_save);
        assertEquals("The passwords do not match", ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_confirm_pwd, "abc12345");
        Thread.sleep(600);
        click(register, R.id.tv_save);
        started(JoiningMeetingActivityV2.class);
        assertEquals(phone, VPanelLoginSession.getUserId());
        waitFor(bind::isFinishing);

        VPanelLoginSession.setAccessToken("");
        Robolectric.buildActivity(SettingsLoginDialogV2.class).setup();
        wechatSignsIn(openid);
        started(JoiningMeetingActivityV2.class);
        assertEquals(phone, VPanelLoginSession.getUserId());
        assertEquals(VPanelLoginSession.getAccessToken(), pref("access_token"));
    }

    /** WeChat's part (a stand-in): the user agrees, WeChat returns the auth code to the app's entry activity. */
    private static void wechatSignsIn(String openid) throws Exception {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = get("https://api.example/stub/wechat/code?openid=" + openid + "&nickName=Wei").replace("\"", "");
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        args.content = "weixin://sendresp?appid=" + WechatUtil.APP_ID;
        MMessageActV2.send(app, args);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
    }
}
