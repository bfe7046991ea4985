/*
 * Sends the check-email-verification-code request through AbstractInteractor and signals success
 * with a fixed string.
 */
package com.drarerex.ralsalio.network.interactor;

import com.drarerex.ralsalio.network.base.AbstractInteractor;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.base.RxExecutor;
import com.drarerex.ralsalio.network.parameters.EmailCheckVerifCodeParameter;

import io.reactivex.Observable;

public class EmailCheckVerifCodeInteracterImpl  extends AbstractInteractor<String, EmailCheckVerifCodeParameter> {

    public EmailCheckVerifCodeInteracterImpl(RxExecutor io, RxExecutor ui, Repository<EmailCheckVerifCodeParameter> repository) {
        super(io, ui, repository);
    }


    @Override
    protected Observable<String> parseResult(String json) {

        return Observable.just("succeed");
    }
}
