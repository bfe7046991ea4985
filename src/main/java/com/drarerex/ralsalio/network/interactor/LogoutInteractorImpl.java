/*
 * Sends a logout request with no parameter and emits "succeed" regardless of the body. No session
 * state is cleared in this code.
 */
package com.drarerex.ralsalio.network.interactor;

import com.drarerex.ralsalio.network.base.AbstractInteractor;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.base.RxExecutor;

import io.reactivex.Observable;

public class LogoutInteractorImpl extends AbstractInteractor<String, Void> {

    public LogoutInteractorImpl(RxExecutor threadExecutor, RxExecutor mainExecutor, Repository<Void> repository) {
        super(threadExecutor, mainExecutor, repository);
    }

    /**
     * The reply text is never read.
     */
    @Override
    protected Observable<String> parseResult(String result) {
        return Observable.just("succeed");
    }
}
