package com.drarerex.ralsalio.v3.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import com.drarerex.ralsalio_phone.receiver.NetWorkStateReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NoIntentInfoActivityTest {

    @Test
    public void closesOnlyWhenTheNetworkComesBack() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager shadow = Shadows.shadowOf(connectivity);
        Network network = connectivity.getAllNetworks()[0];
        NetworkInfo info = connectivity.getNetworkInfo(network);
        NoIntentInfoActivity activity = Robolectric.buildActivity(NoIntentInfoActivity.class).setup().get();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);

        shadow.clearAllNetworks();
        new NetWorkStateReceiver().onReceive(context, change);
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());

        shadow.addNetwork(network, info);
        new NetWorkStateReceiver().onReceive(context, change);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
