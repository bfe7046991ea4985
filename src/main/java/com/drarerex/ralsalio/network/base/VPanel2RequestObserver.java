/*
 * Adds an onResult callback on top of VPanelObserver's onNext and onError for the second type
 * parameter.
 */
package com.drarerex.ralsalio.network.base;

public abstract class VPanel2RequestObserver<T1,T2> implements VPanelObserver<T2> {

    public abstract void onResult(T2 next);

}
