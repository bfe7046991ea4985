/*
 * Sends a KickMeetingMemberParameter and emits a constant true when a reply string reaches
 * parseResult. Nothing from the body is passed on.
 */
package com.drarerex.ralsalio.network.interactor;

import com.drarerex.ralsalio.network.base.AbstractInteractor;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.base.RxExecutor;
import com.drarerex.ralsalio.network.parameters.KickMeetingMemberParameter;

import io.reactivex.Observable;

public class KickMeetingMemberInteractorImpl extends AbstractInteractor<Boolean, KickMeetingMemberParameter> {

    public KickMeetingMemberInteractorImpl(RxExecutor threadExecutor, RxExecutor mainExecutor, Repository<KickMeetingMemberParameter> repository) {
        super(threadExecutor, mainExecutor, repository);
    }

    /**
     * The result is ignored, so this method can never produce false.
     */
    @Override
    protected Observable<Boolean> parseResult(String result) {
        return Observable.just(true);
    }
}
