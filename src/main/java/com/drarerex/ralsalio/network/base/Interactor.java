/*
 * Starts a request with the given parameters and reports its outcome to the observer.
 */
package com.drarerex.ralsalio.network.base;

public interface Interactor<T, Params> {
    void execute(Params params, VPanelObserver<T> observer);
}
