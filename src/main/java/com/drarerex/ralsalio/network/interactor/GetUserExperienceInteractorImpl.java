/*
 * Requests with no parameter and parses the JSON reply into a UserExperienceBean with Gson,
 * emitting it as one item.
 */
package com.drarerex.ralsalio.network.interactor;

import com.google.gson.Gson;
import com.drarerex.ralsalio.network.base.AbstractInteractor;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.base.RxExecutor;
import com.drarerex.ralsalio.network.bean.UserExperienceBean;

import io.reactivex.Observable;

public class GetUserExperienceInteractorImpl extends AbstractInteractor<UserExperienceBean, Void> {

    public GetUserExperienceInteractorImpl(RxExecutor threadExecutor, RxExecutor mainExecutor, Repository<Void> repository) {
        super(threadExecutor, mainExecutor, repository);
    }

    @Override
    protected Observable<UserExperienceBean> parseResult(String result) {
        // Gson sets fields by reflection, so the bean needs no setters. Malformed JSON throws
        // JsonSyntaxException from this line, and an empty body gives null, which just() rejects.
        UserExperienceBean userExperienceBean = new Gson().fromJson(result, UserExperienceBean.class);
        return Observable.just(userExperienceBean);
    }
}
