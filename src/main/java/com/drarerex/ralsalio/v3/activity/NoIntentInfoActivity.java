/*
 * Shows a no-network notice screen that closes when the back button is pressed or when a network
 * state event reports anything other than not connected. It subscribes to EventBus in onCreate and
 * unsubscribes in onDestroy.
 */
package com.drarerex.ralsalio.v3.activity;

import android.os.Bundle;
import android.view.View;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio_phone.base.BaseActivity;
import com.drarerex.ralsalio_phone.event.NetWorkStateChangedEvent;
import com.drarerex.ralsalio_phone.utils.LogUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NoIntentInfoActivity extends BaseActivity {
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleNetWorkState(NetWorkStateChangedEvent event) {
        LogUtil.info("pj--handleNetWorkState():event.getNetType()=" + event.getNetState());
        // Every state other than TYPE_NONE_CONNECTED finishes the screen, and that one state keeps
        // it open.
        if(event.getNetState() != NetWorkStateChangedEvent.NetStateType.TYPE_NONE_CONNECTED){
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_intent_info);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This registration is paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
