package com.drarerex.ralsalio.utility;

import android.content.Context;

public class Utility {

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
