/*
 * Supplies the scheduler an interactor uses to subscribe on or to deliver results on.
 */
package com.drarerex.ralsalio.network.base;

import io.reactivex.Scheduler;

public interface RxExecutor {
    Scheduler getScheduler();
}
