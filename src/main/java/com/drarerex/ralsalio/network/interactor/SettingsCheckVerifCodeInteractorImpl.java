/*
 * Sends a CheckVerifCodeParameter and emits a newly constructed CheckVerifCodeInfo instead of
 * parsing the reply. No data from the reply body reaches the caller.
 */
package com.drarerex.ralsalio.network.interactor;

import com.drarerex.ralsalio.network.base.AbstractInteractor;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.base.RxExecutor;
import com.drarerex.ralsalio.network.bean.CheckVerifCodeInfo;
import com.drarerex.ralsalio.network.parameters.CheckVerifCodeParameter;

import io.reactivex.Observable;

public class SettingsCheckVerifCodeInteractorImpl extends AbstractInteractor<CheckVerifCodeInfo, CheckVerifCodeParameter> {

    public SettingsCheckVerifCodeInteractorImpl(RxExecutor threadExecutor, RxExecutor mainExecutor, Repository<CheckVerifCodeParameter> repository) {
        super(threadExecutor, mainExecutor, repository);
    }

    /**
     * A new instance is built on each call, so subscribers never share one object. Its fields keep
     * whatever values the no-argument constructor gives them.
     */
    @Override
    protected Observable<CheckVerifCodeInfo> parseResult(String result) {
        return Observable.just(new CheckVerifCodeInfo());
    }
}
