/*
 * Sends a request with no parameter and emits the fixed string "succeed", whatever the reply
 * holds.
 */
package com.drarerex.ralsalio.network.interactor;

import com.drarerex.ralsalio.network.base.AbstractInteractor;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.base.RxExecutor;

import io.reactivex.Observable;

public class KeepAliveInteractorImpl extends AbstractInteractor<String, Void> {

    /**
     * The repository is taken as a raw type here, while the other interactors take a typed
     * Repository such as Repository<Void>.
     */
    public KeepAliveInteractorImpl(RxExecutor threadExecutor, RxExecutor mainExecutor, Repository repository) {
        super(threadExecutor, mainExecutor, repository);
    }

    @Override
    protected Observable<String> parseResult(String result) {
        return Observable.just("succeed");
    }
}
