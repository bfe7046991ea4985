/*
 * Sends a String parameter and returns the reply as a bare string with its double quotes removed.
 */
package com.drarerex.ralsalio.network.interactor;

import com.drarerex.ralsalio.network.base.AbstractInteractor;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.base.RxExecutor;

import io.reactivex.Observable;

public class GetQrApplyGroupIdInteractorImpl extends AbstractInteractor<String, String> {

    public GetQrApplyGroupIdInteractorImpl(RxExecutor threadExecutor, RxExecutor mainExecutor, Repository<String> repository) {
        super(threadExecutor, mainExecutor, repository);
    }

    @Override
    protected Observable<String> parseResult(String result) {
        // Removes every double quote, not just the outer pair, so "\"g42\"" becomes g42. A null
        // result throws here.
        result = result.replaceAll("\"", "");
        return Observable.just(result);
    }
}
