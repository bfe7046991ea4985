/*
 * Sends a ResetPhoneNumParams and turns any reply into true for the subscriber.
 */
package com.drarerex.ralsalio.network.interactor;

import com.drarerex.ralsalio.network.base.AbstractInteractor;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.base.RxExecutor;
import com.drarerex.ralsalio.network.parameters.ResetPhoneNumParams;

import io.reactivex.Observable;

public class ResetPhoneNumInteractorImpl extends AbstractInteractor<Boolean, ResetPhoneNumParams> {

    public ResetPhoneNumInteractorImpl(RxExecutor threadExecutor, RxExecutor mainExecutor, Repository<ResetPhoneNumParams> repository) {
        super(threadExecutor, mainExecutor, repository);
    }

    /**
     * The content of result is never examined, so an error message in the body would still produce
     * true.
     */
    @Override
    protected Observable<Boolean> parseResult(String result) {
        return Observable.just(true);
    }
}
