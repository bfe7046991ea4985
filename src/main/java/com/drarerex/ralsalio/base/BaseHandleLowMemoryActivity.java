/*
 * Shuts the activity down when the system reports memory pressure, and logs the class name on each
 * callback. onLowMemory always finishes the activity. onTrimMemory finishes it only at three
 * levels and otherwise just logs.
 */
package com.drarerex.ralsalio.base;

import androidx.appcompat.app.AppCompatActivity;

import com.drarerex.ralsalio_phone.utils.LogUtil;

public class BaseHandleLowMemoryActivity extends AppCompatActivity {
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LogUtil.printVerbose("wj", this.getClass().getSimpleName() + ".onLowMemory");
        finish();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        LogUtil.printVerbose("wj", this.getClass().getSimpleName() + ".onTrimMemory");
        // Only the COMPLETE, MODERATE and RUNNING_CRITICAL levels finish the activity. Any other
        // level, such as a UI-hidden trim, logs once and keeps the activity alive.
        if (level == TRIM_MEMORY_COMPLETE || level == TRIM_MEMORY_MODERATE || level == TRIM_MEMORY_RUNNING_CRITICAL) {
            LogUtil.printVerbose("wj", this.getClass().getSimpleName() + ".onTrimMemory进入被回收列表");
            finish();
        }
    }
}
