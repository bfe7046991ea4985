/*
 * Main settings screen listing rows for account info, login or logout, cache clearing, about,
 * security and meeting settings, most of which open another screen. refreshLoginState reads the
 * stored access token to decide whether the account row shows and what the login row says. It also
 * moves rows between ConstraintLayout guideline pairs, depending on login state and on whether
 * fingerprint hardware exists. Logout goes through leaveMeetingAndLogout: if a meeting is active,
 * it asks for the meeting to end and waits for an EXITED_MEETING event before calling
 * requestLogout. requestLogout clears local login data whether the server call succeeds or fails.
 */
package com.drarerex.ralsalio.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.MainThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jakewharton.rxbinding2.view.RxView;
import com.drarerex.ralsalio.eventbus.CloseSettingEvent;
import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.fingerPrint.util.FingerPrintUtil;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.base.VPanelObserver;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.network.executors.IOExecutor;
import com.drarerex.ralsalio.network.executors.UIExecutor;
import com.drarerex.ralsalio.network.interactor.LogoutInteractorImpl;
import com.drarerex.ralsalio.network.repository.LogoutRepositoryImpl;
import com.drarerex.ralsalio.network.util.SpUtil;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.drarerex.ralsalio.view.login_v2.SettingsLoginDialogV2ByPwd;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.drarerex.ralsalio_phone.utils.LogUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

public class SettingsDialog extends BaseSettingsDialog {
    private SettingsCommonItem messageItem;
    private SettingsCommonItem loginItem;
    private SettingsCommonItem safeSetItem;

    private SettingsCommonItem aboutItem;
    private SettingsCommonItem accountItem;
    private SettingsCommonItem clearCacheItem;
    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_PENDING = 2;
    public static final int STATE_FAILED = 3;

    public static final int STATE_DONE = 4;
    public static final String LOGIN_STATE_KEY = "login_state";
    /**
     * True between onCreate and onDestroy, so other code can check whether this screen currently
     * exists.
     */
    public static boolean isShowing;

    private SettingsCommonItem meetingSettingItem;
    /**
     * Set once in findViews from fingerprint hardware availability; decides whether the security
     * row takes a layout slot.
     */
    boolean isSafeSetShown = false;
    /**
     * Set when logout must wait for a meeting to end; onUIEventHandler clears it on EXITED_MEETING
     * and only then sends the logout request.
     */
    private boolean logoutPending = false;

    @Override
    protected int getLayoutId() {
        return R.layout.setting_content;
    }


    private void clearLoginData() {
        LogUtil.printVerbose("wj", ".SettingsDialog.clearLoginData");
        // Resets the in-memory session, then blanks the six stored account keys, so the token
        // check in refreshLoginState sees an empty value and switches to the logged-out layout.
        VPanelLoginSession.reset();
        SpUtil.putString2(getApplicationContext(), "access_token", "");
        SpUtil.putString2(getApplicationContext(), "user_id", "");
        SpUtil.putString2(getApplicationContext(), "user_name", "");
        SpUtil.putString2(getApplicationContext(), "email", "");
        SpUtil.putString2(getApplicationContext(), "phoneNum", "");
        SpUtil.putString2(getApplicationContext(), "nick_name", "");
        refreshLoginState();
        // AUTHORITY_CHANGE tells other EventBus subscribers that the login state has changed.
        EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.AUTHORITY_CHANGE));
    }

    private void leaveMeetingAndLogout() {
        // The loading indicator stays up across the meeting exit and is dismissed only in the
        // requestLogout callbacks.
        LoadingUtil.showLoading(SettingsDialog.this);
        if (MeetingSessionManager.getInstance().isInMeeting()) {
            LogUtil.printVerbose("wj", "先退出会议,再登出");
            logoutPending = true;
            // Both exit events are posted here, but the logout itself happens later in
            // onUIEventHandler, once EXITED_MEETING arrives.
            EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.TO_EXIT_MEETING));
            EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.FORCE_EXIT_MEETING));
        } else {
            LogUtil.printVerbose("wj", "未加入会议,直接登出");
            requestLogout();
        }
    }

    @Override
    protected void setupData() {

    }

    @Override
    protected void setupListeners() {
        setOnBackClickListener(new OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });

        aboutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsDialog.this, AboutDialog.class);
                startActivity(intent);
            }
        });

        //登录/登出
        RxView.clicks(loginItem)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // throttleFirst above passes the first tap and drops any others within the
                        // next 1000 ms, so a double tap cannot open two dialogs. Logged-out users
                        // go to the password login screen; logged-in users must confirm before the
                        // app leaves any meeting and logs out.
                        if (!VPanelLoginSession.isLoggedIn()) {
                            SettingsLoginDialogV2ByPwd.launch(SettingsDialog.this);
                        } else {
                            //退出登录
                            ConfirmDialog confirmDialog = new ConfirmDialog(SettingsDialog.this, SettingsDialog.this.getString(R.string.exit_account), "");
                            confirmDialog.setOnDialogButtonClickListener(new OnDialogButtonClickListener() {
                                @Override
                                public void onConfirm() {
                                    //退出登录
                                    leaveMeetingAndLogout();
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                            // Only the confirmation title is shown; the content area is hidden.
                            confirmDialog.setContentVisible(false);
                            confirmDialog.show();
                        }
                    }
                });

        messageItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        accountItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsDialog.this, UserInfoDialog.class));
            }
        });
        clearCacheItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsDialog.this, SettingsClearCacheDialog.class));
            }
        });

        safeSetItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsDialog.this, SafeSettingDialog.class);
                startActivity(intent);
            }
        });
        //会议设置
        meetingSettingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeetSettingDialog.start(SettingsDialog.this);
            }
        });
    }


    @MainThread
    private void refreshLoginState() {
        LogUtil.printVerbose("wj", ".SettingsDialog.refreshLoginState");
        // Each row is pinned between a top and a bottom guideline, and the branches below choose
        // which pair each row uses. params0 is meetingSettingItem, params1 safeSetItem, params2
        // aboutItem, params3 clearCacheItem and params4 loginItem.
        ConstraintLayout.LayoutParams params4 = (ConstraintLayout.LayoutParams) loginItem.getLayoutParams();
        ConstraintLayout.LayoutParams params3 = (ConstraintLayout.LayoutParams) clearCacheItem.getLayoutParams();
        ConstraintLayout.LayoutParams params2 = (ConstraintLayout.LayoutParams) aboutItem.getLayoutParams();
        ConstraintLayout.LayoutParams params1 = (ConstraintLayout.LayoutParams) safeSetItem.getLayoutParams();
        ConstraintLayout.LayoutParams params0 = (ConstraintLayout.LayoutParams) meetingSettingItem.getLayoutParams();
        // Here login state is taken from a non-empty access token, whereas the login row's click
        // handler uses VPanelLoginSession.isLoggedIn.
        if (!TextUtils.isEmpty(VPanelLoginSession.getAccessToken())) {
            //已登录
            LogUtil.printVerbose("wj", ".SettingsDialog.refreshLoginState --> islogin = true");
            EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.AUTHORITY_CHANGE));
            accountItem.setVisibility(View.VISIBLE);

            loginItem.setTextHint(getString(R.string.settings_exit));
            loginItem.setItemTextColor(getResources().getColor(R.color.settings_login));

            // Logged in with fingerprint support: meeting settings, security, cache and about take
            // slots 1 to 4, and the login row moves to the separate logout guidelines. Without
            // fingerprint support, security is hidden and cache, about and login move up into
            // slots 2, 3 and 4.
            if (isSafeSetShown) {
                //设备支持指纹识别
                safeSetItem.setVisibility(View.VISIBLE);
                //设置位置
                params0.topToBottom = R.id.gl_item1_t;
                params0.bottomToTop = R.id.gl_item1_b;
                params1.topToBottom = R.id.gl_item2_t;
                params1.bottomToTop = R.id.gl_item2_b;
                params3.topToBottom = R.id.gl_item3_t;
                params3.bottomToTop = R.id.gl_item3_b;
                params2.topToBottom = R.id.gl_item4_t;
                params2.bottomToTop = R.id.gl_item4_b;
                params4.topToBottom = R.id.gl_logout_t;
                params4.bottomToTop = R.id.gl_logout_b;
            } else {
                //如果设备不支持，则隐藏指纹设置
                safeSetItem.setVisibility(View.GONE);
                //设置位置
                params0.topToBottom = R.id.gl_item1_t;
                params0.bottomToTop = R.id.gl_item1_b;
                params3.topToBottom = R.id.gl_item2_t;
                params3.bottomToTop = R.id.gl_item2_b;
                params2.topToBottom = R.id.gl_item3_t;
                params2.bottomToTop = R.id.gl_item3_b;
                params4.topToBottom = R.id.gl_item4_t;
                params4.bottomToTop = R.id.gl_item4_b;
            }
        } else {
            //未登录
            accountItem.setVisibility(View.GONE);
            loginItem.setTextHint(getString(R.string.settings_login_vboard));
            loginItem.setItemTextColor(getResources().getColor(R.color.settings_login));
            // Logged out, the list starts at slot 0. With fingerprint support the rows fill slots
            // 0 to 4; without it, security is hidden and cache, about and login fill slots 1 to 3.
            if (isSafeSetShown) {
                //设备支持指纹识别
                safeSetItem.setVisibility(View.VISIBLE);
                //设置位置
                params0.topToBottom = R.id.gl_item0_t;
                params0.bottomToTop = R.id.gl_item0_b;
                params1.topToBottom = R.id.gl_item1_t;
                params1.bottomToTop = R.id.gl_item1_b;
                params3.topToBottom = R.id.gl_item2_t;
                params3.bottomToTop = R.id.gl_item2_b;
                params2.topToBottom = R.id.gl_item3_t;
                params2.bottomToTop = R.id.gl_item3_b;
                params4.topToBottom = R.id.gl_item4_t;
                params4.bottomToTop = R.id.gl_item4_b;
            } else {
                //如果设备不支持，则隐藏指纹设置
                safeSetItem.setVisibility(View.GONE);
                //设置位置
                params0.topToBottom = R.id.gl_item0_t;
                params0.bottomToTop = R.id.gl_item0_b;
                params3.topToBottom = R.id.gl_item1_t;
                params3.bottomToTop = R.id.gl_item1_b;
                params2.topToBottom = R.id.gl_item2_t;
                params2.bottomToTop = R.id.gl_item2_b;
                params4.topToBottom = R.id.gl_item3_t;
                params4.bottomToTop = R.id.gl_item3_b;
            }
        }
        //更新参数
        safeSetItem.setLayoutParams(params1);
        loginItem.setLayoutParams(params4);
        clearCacheItem.setLayoutParams(params3);
        aboutItem.setLayoutParams(params2);
    }

    @Override
    protected void findViews() {
        messageItem = (SettingsCommonItem) getContentContainer().findViewById(R.id.sci_message);
        loginItem = (SettingsCommonItem) getContentContainer().findViewById(R.id.sci_login);
        aboutItem = (SettingsCommonItem) getContentContainer().findViewById(R.id.sci_about);
        accountItem = (SettingsCommonItem) getContentContainer().findViewById(R.id.sci_account);
        clearCacheItem = (SettingsCommonItem) getContentContainer().findViewById(R.id.sci_clear_cache);
        safeSetItem = (SettingsCommonItem) getContentContainer().findViewById(R.id.sci_safe_set);
        meetingSettingItem = (SettingsCommonItem) getContentContainer().findViewById(R.id.sci_meeting_setting);
        setLeftArrowVisible(true);
        setLeftHintVisible(true);
        setNextVisible(false);
        //判断是否支持指纹识别
        isSafeSetShown = FingerPrintUtil.getInstance().isHardwareAvailable(getBaseContext());
        LogUtil.info("pj--SettingDialog:isShowSafeSet=" + isSafeSetShown);
        refreshLoginState();
    }

    /**
     * Closes this screen when any part of the app posts a CloseSettingEvent; EventBus delivers it
     * on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSetingEvent(CloseSettingEvent event) {
        finish();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.setting_btn);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes the layout whenever a started screen returns a result, so a login done there
        // shows here.
        refreshLoginState();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isShowing = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isShowing = false;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUIEventHandler(UIEvent event) {
        switch (event.getType()) {
            // Continues a logout that leaveMeetingAndLogout held back. The flag is cleared first,
            // so a second EXITED_MEETING does not log out again.
            case EXITED_MEETING:
                if (logoutPending) {
                    logoutPending = false;
                    requestLogout();
                }
                break;
            case CHANGE_USERNAME:
                Object o = event.getData();
                if (o instanceof Integer) {
                    int loginState = (Integer) o;
                    String s = "onUIEventHandler: loginState = " + loginState;
                }
                // A username change can go with a login-state change, so the whole row layout is
                // recalculated.
                refreshLoginState();
                break;
            default:
                break;
        }
    }

    //登出请求
    private void requestLogout() {
        LogUtil.printVerbose("wj", ".SettingsDialog.requestLogout");
        LogoutInteractorImpl impl =
                new LogoutInteractorImpl(new IOExecutor(), new UIExecutor(), new LogoutRepositoryImpl());
        // Both callbacks dismiss loading, show the logged-out toast and clear local data, so the
        // device ends up logged out locally even if the server request fails.
        impl.execute(null, new VPanelObserver<String>() {
            @Override
            public void onError(VPanelThrowable throwable) {
                LoadingUtil.dismissLoading();
                ToastUtil.showToast(SettingsDialog.this, SettingsDialog.this.getString(R.string.logged_out));
                clearLoginData();
            }

            @Override
            public void onNext(String response) {
                LoadingUtil.dismissLoading();
                ToastUtil.showToast(SettingsDialog.this, SettingsDialog.this.getString(R.string.logged_out));
                clearLoginData();
            }
        });
    }
}
