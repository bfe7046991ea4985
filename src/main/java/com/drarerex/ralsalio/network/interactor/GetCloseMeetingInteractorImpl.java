/*
 * Sends a request with a plain String parameter and turns whatever body comes back into a single
 * Boolean true for the subscriber.
 */
package com.drarerex.ralsalio.network.interactor;

import com.drarerex.ralsalio.network.base.AbstractInteractor;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.base.RxExecutor;

import io.reactivex.Observable;

public class GetCloseMeetingInteractorImpl extends AbstractInteractor<Boolean, String> {

    public GetCloseMeetingInteractorImpl(RxExecutor threadExecutor, RxExecutor mainExecutor, Repository<String> repository) {
        super(threadExecutor, mainExecutor, repository);
    }

    /**
     * The result is ignored entirely, so false is never emitted from here.
     */
    @Override
    protected Observable<Boolean> parseResult(String result) {
        return Observable.just(true);
    }
}
