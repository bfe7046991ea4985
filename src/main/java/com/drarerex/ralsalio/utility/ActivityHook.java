package com.drarerex.ralsalio.utility;

import android.app.Activity;

/**
 * Hook point called when an activity is created; nothing needs to be changed on the activity.
 */
public class ActivityHook {

    public static void hookActivity(Activity activity) {
    }
}
