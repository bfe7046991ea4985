/*
 * Sends a GetMeetingScoreParameter and answers with a constant true, so no score value from the
 * body reaches callers.
 */
package com.drarerex.ralsalio.network.interactor;

import com.drarerex.ralsalio.network.base.AbstractInteractor;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.base.RxExecutor;
import com.drarerex.ralsalio.network.parameters.GetMeetingScoreParameter;

import io.reactivex.Observable;

public class GetMeetingScoreInteractorImpl extends AbstractInteractor<Boolean, GetMeetingScoreParameter> {

    public GetMeetingScoreInteractorImpl(RxExecutor threadExecutor, RxExecutor mainExecutor, Repository<GetMeetingScoreParameter> repository) {
        super(threadExecutor, mainExecutor, repository);
    }

    /**
     * The result string is discarded, and its content cannot change the emitted value.
     */
    @Override
    protected Observable<Boolean> parseResult(String result) {
        return Observable.just(true);
    }
}
