/*
 * Parses the raw response of a password reset request into a LoginInfo through Gson. The executors
 * and the ResetPwdParameter repository are passed unchanged to AbstractInteractor.
 */
package com.drarerex.ralsalio.network.interactor;

import com.google.gson.Gson;
import com.drarerex.ralsalio.network.base.AbstractInteractor;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.base.RxExecutor;
import com.drarerex.ralsalio.network.bean.LoginInfo;
import com.drarerex.ralsalio.network.parameters.ResetPwdParameter;

import io.reactivex.Observable;

public class SettingsResetPwdInterracterImpl extends AbstractInteractor<LoginInfo, ResetPwdParameter> {
    public SettingsResetPwdInterracterImpl(RxExecutor subscribeExecutor, RxExecutor observeExecutor, Repository<ResetPwdParameter> repository) {
        super(subscribeExecutor, observeExecutor, repository);
    }

    @Override
    protected Observable<LoginInfo> parseResult(String result) {

        // The whole response text is parsed into LoginInfo, and that object is emitted as a single
        // item.
        return Observable.just(new Gson().fromJson(result, LoginInfo.class));
    }
}
