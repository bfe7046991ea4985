/*
 * Supplies an empty onComplete so that subclasses only implement onNext and onError.
 */
package com.drarerex.ralsalio.network.base;

public abstract class DefaultVPanelObserver<T> implements VPanelObserver<T> {
    public void onComplete() {

    }
}
