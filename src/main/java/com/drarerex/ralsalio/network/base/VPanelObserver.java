/*
 * Receives one result via onNext or a mapped VPanelThrowable via onError; AbstractInteractorV3
 * calls no completion method.
 */
package com.drarerex.ralsalio.network.base;

import com.drarerex.ralsalio.network.exception.VPanelThrowable;

public interface VPanelObserver<T> {

    void onNext(T t);

    void onError(VPanelThrowable e);

}
