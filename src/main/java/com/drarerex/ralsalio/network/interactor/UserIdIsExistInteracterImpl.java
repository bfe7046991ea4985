/*
 * Turns the raw result string into a UserIdIsExistInfo by parsing it as JSON with Gson; the
 * executors and repository are passed unchanged to AbstractInteractor.
 */
package com.drarerex.ralsalio.network.interactor;

import com.google.gson.Gson;
import com.drarerex.ralsalio.network.base.AbstractInteractor;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.base.RxExecutor;
import com.drarerex.ralsalio.network.bean.UserIdIsExistInfo;
import com.drarerex.ralsalio.network.parameters.UserIdIsExistParameter;

import io.reactivex.Observable;

public class UserIdIsExistInteracterImpl extends AbstractInteractor<UserIdIsExistInfo, UserIdIsExistParameter> {


    public UserIdIsExistInteracterImpl(RxExecutor subscribeExecutor, RxExecutor observeExecutor, Repository<UserIdIsExistParameter> repository) {
        super(subscribeExecutor, observeExecutor, repository);
    }

    @Override
    protected Observable<UserIdIsExistInfo> parseResult(String result) {
        // Gson parses the string when this method is called, so a parse failure is thrown from
        // here rather than emitted through the returned Observable.
        return Observable.just(new Gson().fromJson(result, UserIdIsExistInfo.class));

    }
}
