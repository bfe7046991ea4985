/*
 * Settings screen that shows the user's nickname and phone number from VPanelLoginSession, and
 * opens the meeting, security, about and user-info screens as activities. It registers with the
 * default EventBus in onCreate and unregisters in onDestroy, so events reach it for as long as the
 * fragment exists, even while its view is not shown. Login-state changes, CHANGE_USERNAME UI
 * events and SETTING refreshes all re-read the session through refreshUserInfo.
 */
package com.drarerex.ralsalio.v3.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.event.LoginStateChangedEvent;
import com.drarerex.ralsalio.v3.Event.RefreshDataEvent;
import com.drarerex.ralsalio.view.AboutDialog;
import com.drarerex.ralsalio.view.MeetSettingDialog;
import com.drarerex.ralsalio.view.SafeSettingDialog;
import com.drarerex.ralsalio.view.UserInfoDialog;
import com.drarerex.ralsalio.view.recycle_viewpager.SettingsCommonItemV3;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

/**
 * @Description: 设置界面
 */
public class MeetingFragmentSettingV3 extends BaseFragment {
    /**
     * Filled by refreshUserInfo with the session nickname, or "--" when it is empty.
     */
    private TextView userNameView;
    /**
     * Despite its name, this shows the session phone number, or "--" when it is empty.
     */
    private TextView userIdView;

    private View contentView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked first because EventBus throws if the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the inflated view and detaches it from any previous parent, since a View can
        // belong to only one parent.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_setting_v3, container, false);
        }
        ViewParent viewParent = contentView.getParent();
        if (viewParent instanceof ViewGroup) {
            ((ViewGroup) viewParent).removeView(contentView);
        }
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate so the bus no longer delivers events to a
        // destroyed fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View userInfoView = view.findViewById(R.id.members_info);
        SettingsCommonItemV3 settingsCommonItemV3 = view.findViewById(R.id.sci_meeting_setting);


        SettingsCommonItemV3 securityCommonItemV3 = view.findViewById(R.id.sci_safe_setting);

        SettingsCommonItemV3 aboutCommonItemV3 = view.findViewById(R.id.sci_about_setting);

        userNameView = view.findViewById(R.id.tv_user_name);
        userIdView = view.findViewById(R.id.tv_user_id);
        // Called only after both text views are assigned, because refreshUserInfo dereferences
        // them without null checks.
        refreshUserInfo();
        //会议设置
        settingsCommonItemV3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MeetSettingDialog.class);
                startActivity(intent);
            }
        });
        // 安全设置
        securityCommonItemV3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SafeSettingDialog.class);
                startActivity(intent);
            }
        });
        //关于
        aboutCommonItemV3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AboutDialog.class);
                startActivity(intent);
            }
        });

        //个人信息
        userInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), UserInfoDialog.class);
                startActivity(intent);
            }
        });


    }

    /**
     * Each label shows "--" when its session value is null or empty, and the value otherwise; the
     * views must already be found.
     */
    private void refreshUserInfo() {
        if (TextUtils.isEmpty(VPanelLoginSession.getNickName())) {
            userNameView.setText("--");
        } else {
            userNameView.setText(VPanelLoginSession.getNickName());
        }

        if (TextUtils.isEmpty(VPanelLoginSession.getPhoneNumber())) {
            userIdView.setText("--");
        } else {
            userIdView.setText(VPanelLoginSession.getPhoneNumber());
        }
    }

    @Override
    void refreshData(RefreshDataEvent.FragmentType fragmentType) {
        // Only SETTING refreshes update the user info; other fragment types are ignored.
        if (fragmentType == RefreshDataEvent.FragmentType.SETTING) {
            //刷新用户数据
            refreshUserInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRefreshUserInfo(LoginStateChangedEvent loginStateChangedEvent) {
        // Any login-state change re-reads the session, whatever the event contains.
        refreshUserInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUIEvent(UIEvent event) {
        // Other UIEvent types are ignored; only a username change refreshes the labels.
        if (event.getType() == UIEvent.EventBusMsgType.CHANGE_USERNAME) {
            refreshUserInfo();
        }
    }

}
