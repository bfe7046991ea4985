package com.drarerex.ralsalio;

import android.content.Context;

/**
 * 全局上下文，App.onCreate 中设置（两者都是 Application）
 */
public class FragmentGlobal {
    public static Context appContext;
    public static Context context;
}
