/*
 * Supplies Android's main-thread scheduler through RxExecutor, so that results can be delivered
 * where views may be touched.
 */
package com.drarerex.ralsalio.network.executors;

import com.drarerex.ralsalio.network.base.RxExecutor;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class UIExecutor implements RxExecutor {
    @Override
    public Scheduler getScheduler() {
        return AndroidSchedulers.mainThread();
    }
}
