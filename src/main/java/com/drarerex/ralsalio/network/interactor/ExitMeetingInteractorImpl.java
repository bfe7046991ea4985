/*
 * Handles the reply to a request sent with an ExitMeetingParameter by emitting a fixed success
 * string. The thread executor, main executor and repository are passed unchanged to the base
 * class.
 */
package com.drarerex.ralsalio.network.interactor;

import com.drarerex.ralsalio.network.base.AbstractInteractor;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.base.RxExecutor;
import com.drarerex.ralsalio.network.parameters.ExitMeetingParameter;

import io.reactivex.Observable;

public class ExitMeetingInteractorImpl extends AbstractInteractor<String, ExitMeetingParameter> {

    public ExitMeetingInteractorImpl(RxExecutor threadExecutor, RxExecutor mainExecutor, Repository<ExitMeetingParameter> repository) {
        super(threadExecutor, mainExecutor, repository);
    }

    /**
     * The body is never read, so any reply string that reaches this method yields "succeed".
     */
    @Override
    protected Observable<String> parseResult(String result) {
        return Observable.just("succeed");
    }
}
