/*
 * Loads a ScoreConfig without a request parameter by parsing the JSON reply through Gson and
 * emitting it as one item.
 */
package com.drarerex.ralsalio.network.interactor;

import com.google.gson.Gson;
import com.drarerex.ralsalio.network.base.AbstractInteractor;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.base.RxExecutor;
import com.drarerex.ralsalio.network.bean.ScoreConfig;

import io.reactivex.Observable;

public class GetScoreConfigInteractorImpl extends AbstractInteractor<ScoreConfig, Void> {

    public GetScoreConfigInteractorImpl(RxExecutor threadExecutor, RxExecutor mainExecutor, Repository<Void> repository) {
        super(threadExecutor, mainExecutor, repository);
    }

    @Override
    protected Observable<ScoreConfig> parseResult(String result) {
        // Parsing happens inside the just() argument. A null from an empty body therefore fails
        // with a NullPointerException before any Observable exists.
        return Observable.just(new Gson().fromJson(result, ScoreConfig.class));
    }
}
