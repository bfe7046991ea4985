package com.drarerex.ralsalio_phone.base;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.bean.LoginInfo;
import com.drarerex.ralsalio.network.util.SpUtil;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;

/**
 * Activity 基类：登记到 LoadingUtil，使 showLoading 在各页面都可用
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoadingUtil.pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 放到消息队列后执行，子类 onDestroy 里自己的 popActivity()/release() 先生效
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LoadingUtil.removeActivity(BaseActivity.this);
            }
        });
    }

    /**
     * Sets the in-memory session and stores the same token, user id, name, phone and email under
     * fixed preference keys; keep these keys the same wherever these values are read back.
     */
    protected void saveSession(LoginInfo loginInfo) {
        VPanelLoginSession.setAccessToken(loginInfo.getAccessToken());
        VPanelLoginSession.setUserId(loginInfo.getUserId());
        VPanelLoginSession.setNickName(loginInfo.getDisplayName());
        SpUtil.putString2(getApplicationContext(), "access_token", loginInfo.getAccessToken());
        SpUtil.putString2(getApplicationContext(), "user_id", loginInfo.getUserId());
        SpUtil.putString2(getApplicationContext(), "user_name", loginInfo.getDisplayName());
        SpUtil.putString2(getApplicationContext(), "phoneNum", loginInfo.getCellPhone());
        SpUtil.putString2(getApplicationContext(), "email", loginInfo.getEmail());
    }

    /**
     * 状态栏文字/图标颜色：light 为 true 时深色图标（浅色背景）
     */
    public void setStatusBarLightMode(Activity activity, boolean light) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            int flags = decorView.getSystemUiVisibility();
            if (light) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }
}
