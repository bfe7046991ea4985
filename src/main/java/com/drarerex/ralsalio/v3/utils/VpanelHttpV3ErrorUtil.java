/*
 * Turns network failures and server error codes into toasts for the user. handleHttpError maps a
 * Throwable to a VPanelThrowable code and shows that code's message. handleVpanelError handles
 * codes returned by the server and, for codes 105 and 106, logs out and restarts at
 * MainActivityV3. Both return true when they dealt with the error, so a caller can skip its own
 * handling.
 */
package com.drarerex.ralsalio.v3.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.stream.MalformedJsonException;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.v3.MainActivityV3;
import com.drarerex.ralsalio.v3.activity.LoginActivityV3;
import com.drarerex.ralsalio_phone.utils.LogUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.security.GeneralSecurityException;

import retrofit2.adapter.rxjava2.HttpException;

/**
 * vpanel HTTP 错误处理工具类
 */
public class VpanelHttpV3ErrorUtil {

    private VpanelHttpV3ErrorUtil() {
    }

    /**
     * The order of checks matters: SocketTimeoutException and MalformedJsonException are
     * IOExceptions, so they must be tested before the IOException branch, or both would map to -7.
     * Throwable types not listed show no toast and return false.
     */
    public static boolean handleHttpError(Throwable throwable, Context context) {
        if (throwable == null) {
            return false;
        }
        VPanelThrowable vPanelThrowable = null;
        if (throwable instanceof HttpException) {
            int statusCode = ((HttpException) throwable).code();
            // Example: a 503 response becomes code -503, and any other status, say 401, becomes
            // -404; each carries the numeric status as its second argument.
            if (statusCode == 503) {
                vPanelThrowable = new VPanelThrowable("-503", "" + statusCode);
            } else {
                vPanelThrowable = new VPanelThrowable("-404", "" + statusCode);
            }
        } else if (throwable instanceof SocketTimeoutException) {
            vPanelThrowable = new VPanelThrowable("-5");
        } else if (throwable instanceof MalformedJsonException) {
            vPanelThrowable = new VPanelThrowable("-6", "-6");
        } else if (throwable instanceof IOException) {
            vPanelThrowable = new VPanelThrowable("-7");
        } else if (throwable instanceof GeneralSecurityException) {
            vPanelThrowable = new VPanelThrowable("-8");
        } else if (throwable instanceof VPanelThrowable) {
            vPanelThrowable = (VPanelThrowable) throwable;
        }
        if (vPanelThrowable != null) {
            ToastUtil.show(context, vPanelThrowable.getErrorMessage(context));
            return true;
        }
        return false;
    }

    public static boolean handleVpanelError(Context context, String errorCode, String errorMsg) {

        LogUtil.error("pj--handleVpanelHttpV3Error():errorCode=" + errorCode + "--errorMsg=" + errorMsg);
        // A null or empty code is treated as handled after a generic toast.
        if (TextUtils.isEmpty(errorCode)) {
            ToastUtil.show(context, context.getString(R.string.error_none));
            return true;
        }

        // While the login screen is active, every non-empty code is reported as handled with no
        // toast and no logout.
        if (LoginActivityV3.isLoginActive()) {
            return true;
        }

        boolean handled = false;
        // Codes are compared as strings; any other code shows nothing and returns false.
        if (errorCode.equalsIgnoreCase("105") || errorCode.equalsIgnoreCase("106")) {
            handled = true;
            ToastUtil.show(context, new VPanelThrowable(errorCode).getErrorMessage(context));
            VPanelLoginSession.logout(context);
            Intent intent = new Intent(context, MainActivityV3.class);
            // CLEAR_TOP removes activities above an existing MainActivityV3, and NEW_TASK allows
            // starting it from a context that is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        return handled;
    }

}
