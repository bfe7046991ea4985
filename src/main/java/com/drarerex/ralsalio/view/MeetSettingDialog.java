/*
 * Settings screen with one option, camera mirroring, stored as a boolean under CAMERA_MIRROR_KEY
 * through SpUtil. findViews looks up the tap area and the switch. setupData and setupListeners use
 * those views, so they depend on findViews having run first. The stored value is shown with off as
 * the default, and each tap flips and saves it. The back button finishes the screen.
 */
package com.drarerex.ralsalio.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.jakewharton.rxbinding2.view.RxView;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio_phone.utils.SpUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * 功能：实时会议设置
 */

public class MeetSettingDialog extends BaseSettingsDialog {
    public static final String CAMERA_MIRROR_KEY = "is_open_camera_mirror";
    private View mirrorClickView;
    private CustomSwitchButton mirrorSwitch;

    /**
     * Opens this screen as an activity from the given context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MeetSettingDialog.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_meet_setting_view;
    }

    @Override
    protected void setupData() {
        boolean isOpen = SpUtil.getBoolean3(getBaseContext(), CAMERA_MIRROR_KEY, false);
        mirrorSwitch.setChecked(isOpen, false);
    }

    @Override
    protected void setupListeners() {
        setOnBackClickListener(new OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        // throttleFirst keeps the first tap in each 500 ms window and drops the rest, so a quick
        // double tap toggles only once.
        RxView.clicks(mirrorClickView)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // The switch is flipped first and its new state is then saved, so the
                        // stored value matches what the switch shows.
                        mirrorSwitch.setChecked(!mirrorSwitch.isChecked(), false);
                        SpUtil.putBoolean3(getBaseContext(), CAMERA_MIRROR_KEY, mirrorSwitch.isChecked());
                    }
                });
    }

    @Override
    protected void findViews() {
        mirrorClickView = getContentContainer().findViewById(R.id.view_on_click);
        mirrorSwitch = getContentContainer().findViewById(R.id.csb_change_camera_mirror);
        setNextVisible(false);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.string_meeting_setting);
    }


}
