/*
 * Supplies RxJava's io() scheduler, a pool for blocking work, through RxExecutor.
 */
package com.drarerex.ralsalio.network.executors;

import com.drarerex.ralsalio.network.base.RxExecutor;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public class IOExecutor implements RxExecutor {
    @Override
    public Scheduler getScheduler() {
        return Schedulers.io();
    }
}
