/*
 * Sends a ResetEmailParams and reports a fixed true, whatever the reply body says.
 */
package com.drarerex.ralsalio.network.interactor;

import com.drarerex.ralsalio.network.base.AbstractInteractor;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.base.RxExecutor;
import com.drarerex.ralsalio.network.parameters.ResetEmailParams;

import io.reactivex.Observable;

public class ResetEmailInteractorImpl extends AbstractInteractor<Boolean, ResetEmailParams> {

    public ResetEmailInteractorImpl(RxExecutor threadExecutor, RxExecutor mainExecutor, Repository<ResetEmailParams> repository) {
        super(threadExecutor, mainExecutor, repository);
    }

    /**
     * Only the arrival of a result string matters. Its text is never read, so any error code it
     * contains goes unseen here.
     */
    @Override
    protected Observable<Boolean> parseResult(String result) {
        return Observable.just(true);
    }
}
