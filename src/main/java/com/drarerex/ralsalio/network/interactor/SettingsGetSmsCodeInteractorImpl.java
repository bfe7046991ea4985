/*
 * Sends a GetSmsCodeParameter and, like SettingsCheckVerifCodeInteractorImpl, answers with a new
 * CheckVerifCodeInfo instead of data from the reply.
 */
package com.drarerex.ralsalio.network.interactor;

import com.drarerex.ralsalio.network.base.AbstractInteractor;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.base.RxExecutor;
import com.drarerex.ralsalio.network.bean.CheckVerifCodeInfo;
import com.drarerex.ralsalio.network.parameters.GetSmsCodeParameter;

import io.reactivex.Observable;

public class SettingsGetSmsCodeInteractorImpl extends AbstractInteractor<CheckVerifCodeInfo, GetSmsCodeParameter> {
    public SettingsGetSmsCodeInteractorImpl(RxExecutor threadExecutor, RxExecutor mainExecutor, Repository<GetSmsCodeParameter> repository) {
        super(threadExecutor, mainExecutor, repository);
    }

    /**
     * The body is ignored, so the emitted object holds only what its no-argument constructor sets.
     */
    @Override
    protected Observable<CheckVerifCodeInfo> parseResult(String result) {
        return Observable.just(new CheckVerifCodeInfo());
    }
}
