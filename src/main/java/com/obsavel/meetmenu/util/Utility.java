package com.obsavel.meetmenu.util;

import android.content.Context;

public class Utility {

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
