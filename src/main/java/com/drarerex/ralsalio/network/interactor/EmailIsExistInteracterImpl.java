/*
 * Sends the check for whether an email is already registered and decodes the response body with
 * Gson into a UserIdIsExistInfo emitted once.
 */
package com.drarerex.ralsalio.network.interactor;

import com.google.gson.Gson;
import com.drarerex.ralsalio.network.base.AbstractInteractor;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.base.RxExecutor;
import com.drarerex.ralsalio.network.bean.UserIdIsExistInfo;
import com.drarerex.ralsalio.network.parameters.EmailIsExistParameter;

import io.reactivex.Observable;

public class EmailIsExistInteracterImpl  extends AbstractInteractor<UserIdIsExistInfo, EmailIsExistParameter> {

    public EmailIsExistInteracterImpl(RxExecutor io, RxExecutor ui, Repository<EmailIsExistParameter> repository) {
        super(io, ui, repository);
    }

    @Override
    protected Observable<UserIdIsExistInfo> parseResult(String json) {
        UserIdIsExistInfo userIdIsExistInfo = new Gson().fromJson(json, UserIdIsExistInfo.class);
        return Observable.just(userIdIsExistInfo);
    }
}
