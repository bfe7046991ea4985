/*
 * Requests with no parameter and maps the JSON reply onto a GetSIPAccount with Gson, passing the
 * single parsed object on.
 */
package com.drarerex.ralsalio.network.interactor;

import com.google.gson.Gson;
import com.drarerex.ralsalio.network.base.AbstractInteractor;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.base.RxExecutor;
import com.drarerex.ralsalio.network.bean.GetSIPAccount;

import io.reactivex.Observable;

public class GetSIPAccountInteractor extends AbstractInteractor<GetSIPAccount, Void> {

    public GetSIPAccountInteractor(RxExecutor threadExecutor, RxExecutor mainExecutor, Repository<Void> repository) {
        super(threadExecutor, mainExecutor, repository);
    }

    @Override
    protected Observable<GetSIPAccount> parseResult(String result) {
        // JSON fields with no matching field are skipped, and fields missing from the JSON keep
        // their Java defaults. A malformed body throws JsonSyntaxException here.
        GetSIPAccount getSIPAccount = new Gson().fromJson(result, GetSIPAccount.class);
        return Observable.just(getSIPAccount);
    }
}
