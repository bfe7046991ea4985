/*
 * Sends a ModifyGroupParameter and converts any reply into true, so the subscriber learns only
 * that the request returned.
 */
package com.drarerex.ralsalio.network.interactor;

import com.drarerex.ralsalio.network.base.AbstractInteractor;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.base.RxExecutor;
import com.drarerex.ralsalio.network.parameters.ModifyGroupParameter;

import io.reactivex.Observable;

public class ModifyGroupPwdInteractor extends AbstractInteractor<Boolean, ModifyGroupParameter> {

    public ModifyGroupPwdInteractor(RxExecutor threadExecutor, RxExecutor mainExecutor, Repository<ModifyGroupParameter> repository) {
        super(threadExecutor, mainExecutor, repository);
    }

    /**
     * The body is discarded, and its content never makes the result false.
     */
    @Override
    protected Observable<Boolean> parseResult(String result) {
        return Observable.just(true);
    }
}
