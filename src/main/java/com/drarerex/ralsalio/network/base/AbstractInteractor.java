/*
 * Fixes the repository payload type of AbstractInteractorV3 to String, so every successful
 * response reaches parseResult.
 */
package com.drarerex.ralsalio.network.base;

public abstract class AbstractInteractor<T, Params> extends AbstractInteractorV3<String, T, Params> {

    public AbstractInteractor(RxExecutor subscribeExecutor, RxExecutor observeExecutor, RepositoryV3<String, Params> repository) {
        super(subscribeExecutor, observeExecutor, repository);
    }


}
