/*
 * Turns a connectivity broadcast into one NetWorkStateChangedEvent posted on the default EventBus,
 * classifying the device as on Wi-Fi, on mobile data, or offline. Below Android 6.0 it looks up
 * the Wi-Fi and mobile networks by legacy type; from 6.0 on it walks every network the system
 * reports and prefers Wi-Fi over mobile data.
 */
package com.drarerex.ralsalio_phone.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import com.drarerex.ralsalio_phone.event.NetWorkStateChangedEvent;

import org.greenrobot.eventbus.EventBus;

public class NetWorkStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        //获取ConnectivityManager 对象
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Devices below API level 23 take the per-type lookup; level 23 and up take the network
        // list in the else branch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //获取WIFI连接的信息
            NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            //获取移动数据连接的信息
            NetworkInfo dataNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (wifiNetworkInfo.isConnected()) {
                EventBus.getDefault().post(new NetWorkStateChangedEvent(NetWorkStateChangedEvent.NetStateType.TYPE_WIFI_CONNECTED));
            } else if (dataNetworkInfo != null && dataNetworkInfo.isConnected()) {
                EventBus.getDefault().post(new NetWorkStateChangedEvent(NetWorkStateChangedEvent.NetStateType.TYPE_MOBILE_DATA_CONNECTED));
            }else if (!wifiNetworkInfo.isConnected() && (dataNetworkInfo == null || !dataNetworkInfo.isConnected())) {
                EventBus.getDefault().post(new NetWorkStateChangedEvent(NetWorkStateChangedEvent.NetStateType.TYPE_NONE_CONNECTED));
            }
        } else {
            Network[] networks = connectivityManager.getAllNetworks();//获取所有网络
            // With an empty list, only TYPE_NONE_CONNECTED is handed to EventBus.getDefault().post.
            if (networks.length == 0){  // 没有任何网络
                EventBus.getDefault().post(new NetWorkStateChangedEvent(NetWorkStateChangedEvent.NetStateType.TYPE_NONE_CONNECTED));
                return;
            }
            // The loop stops at the first Wi-Fi network. Otherwise one event is sent after it:
            // mobile data if any mobile network was seen, TYPE_NONE_CONNECTED if none is left, and
            // nothing for other networks (e.g. Ethernet).
            boolean mobileConnected = false;
            boolean networkSeen = false;
            for (Network network : networks) {
                // getNetworkInfo returns null for a network that is no longer valid, so such
                // entries are skipped and do not count as seen.
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                if (networkInfo == null) {
                    continue;
                }
                networkSeen = true;
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {// WIFI连接模式
                    EventBus.getDefault().post(new NetWorkStateChangedEvent(NetWorkStateChangedEvent.NetStateType.TYPE_WIFI_CONNECTED));
                    return;//WIFI优先，只通知一次
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {//移动数据连接模式
                    mobileConnected = true;
                }
            }
            // E.g. two networks, Ethernet then mobile: no Wi-Fi return happens, mobileConnected
            // ends true, so mobile data is posted.
            if (mobileConnected) {
                EventBus.getDefault().post(new NetWorkStateChangedEvent(NetWorkStateChangedEvent.NetStateType.TYPE_MOBILE_DATA_CONNECTED));
            } else if (!networkSeen) {
                EventBus.getDefault().post(new NetWorkStateChangedEvent(NetWorkStateChangedEvent.NetStateType.TYPE_NONE_CONNECTED));
            }
        }
    }
}
