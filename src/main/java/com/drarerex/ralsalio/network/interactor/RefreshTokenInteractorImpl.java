/*
 * Sends a refresh request with no parameter and emits "succeed". This code neither parses nor
 * stores a new token from the reply.
 */
package com.drarerex.ralsalio.network.interactor;

import com.drarerex.ralsalio.network.base.AbstractInteractor;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.base.RxExecutor;

import io.reactivex.Observable;

public class RefreshTokenInteractorImpl extends AbstractInteractor<String, Void> {

    public RefreshTokenInteractorImpl(RxExecutor threadExecutor, RxExecutor mainExecutor, Repository<Void> repository) {
        super(threadExecutor, mainExecutor, repository);
    }

    /**
     * The reply is dropped, along with any token it contains.
     */
    @Override
    protected Observable<String> parseResult(String result) {
        return Observable.just("succeed");
    }
}
