/*
 * Fetches with no request parameter (Void) and parses a JSON array into a List of Permission with
 * Gson. The whole list is emitted as one item.
 */
package com.drarerex.ralsalio.network.interactor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarerex.ralsalio.network.base.AbstractInteractor;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.base.RxExecutor;
import com.drarerex.ralsalio.network.bean.Permission;

import io.reactivex.Observable;

import java.util.List;

public class GetPermissionsInteractorImpl extends AbstractInteractor<List<Permission>, Void> {

    public GetPermissionsInteractorImpl(RxExecutor threadExecutor, RxExecutor mainExecutor, Repository<Void> repository) {
        super(threadExecutor, mainExecutor, repository);
    }

    @Override
    protected Observable<List<Permission>> parseResult(String result) {
        // The anonymous TypeToken subclass keeps the generic List<Permission> type. A plain
        // List.class would lose it and leave the elements as untyped maps.
        List<Permission> responses = new Gson().fromJson(result, new TypeToken<List<Permission>>() {
        }.getType());
        // A JSON array of [] yields an empty list, which is still emitted as one item.
        return Observable.just(responses);
    }
}
