/*
 * Sends a LockMeetingParameter and maps any reply to true. The lock state is never read back from
 * the body.
 */
package com.drarerex.ralsalio.network.interactor;

import com.drarerex.ralsalio.network.base.AbstractInteractor;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.base.RxExecutor;
import com.drarerex.ralsalio.network.parameters.LockMeetingParameter;

import io.reactivex.Observable;

public class LockMeetingInteractorImpl extends AbstractInteractor<Boolean, LockMeetingParameter> {

    public LockMeetingInteractorImpl(RxExecutor threadExecutor, RxExecutor mainExecutor, Repository<LockMeetingParameter> repository) {
        super(threadExecutor, mainExecutor, repository);
    }

    /**
     * Because the output is constant, the Boolean carries no lock or unlock state. The caller has
     * to know which action it requested.
     */
    @Override
    protected Observable<Boolean> parseResult(String result) {
        return Observable.just(true);
    }
}
