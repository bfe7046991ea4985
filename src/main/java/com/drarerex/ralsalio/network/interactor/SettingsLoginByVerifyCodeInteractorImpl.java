/*
 * Parses the raw response string of a verify-code login into a LoginInfo with Gson. The executors
 * and repository passed in are handed unchanged to AbstractInteractor.
 */
package com.drarerex.ralsalio.network.interactor;

import com.google.gson.Gson;
import com.drarerex.ralsalio.network.base.AbstractInteractor;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.base.RxExecutor;
import com.drarerex.ralsalio.network.bean.LoginInfo;
import com.drarerex.ralsalio.network.parameters.LoginByVerifyCodeParameter;

import io.reactivex.Observable;

public class SettingsLoginByVerifyCodeInteractorImpl extends AbstractInteractor<LoginInfo, LoginByVerifyCodeParameter> {
    public SettingsLoginByVerifyCodeInteractorImpl(RxExecutor subscribeExecutor, RxExecutor observeExecutor, Repository<LoginByVerifyCodeParameter> repository) {
        super(subscribeExecutor, observeExecutor, repository);
    }

    @Override
    protected Observable<LoginInfo> parseResult(String result) {
        // A fresh Gson instance parses each result, and the parsed LoginInfo is emitted as the
        // single item of the returned Observable.
        return Observable.just(new Gson().fromJson(result, LoginInfo.class));
    }
}
