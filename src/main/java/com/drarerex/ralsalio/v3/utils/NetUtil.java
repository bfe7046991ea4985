/*
 * Reports whether the active network has passed the system's connectivity validation.
 */
package com.drarerex.ralsalio.v3.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;

import com.drarerex.ralsalio_phone.utils.LogUtil;

public class NetUtil {
    @SuppressLint("MissingPermission")
    public static boolean isNetworkAvailable2(Context context) {
        boolean hasNetWork = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context
                    .CONNECTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = connectivityManager.getActiveNetwork();
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                hasNetWork = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            }
        } catch (Exception e) {
            LogUtil.debug("pj--isNetworkAvailable():e=" + e.getMessage());
        }
        return hasNetWork;
    }
}
