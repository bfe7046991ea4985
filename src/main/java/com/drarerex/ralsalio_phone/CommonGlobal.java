package com.drarerex.ralsalio_phone;

import android.content.Context;

/**
 * 全局上下文，App.onCreate 中设置
 */
public class CommonGlobal {
    public static Context appContext;
}
