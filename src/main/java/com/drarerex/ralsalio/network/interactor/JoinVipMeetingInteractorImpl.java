/*
 * Sends a JoinVIPMeetingParameter and maps the JSON reply onto the same MeetingInfo type that the
 * regular join uses, so callers can treat both results alike.
 */
package com.drarerex.ralsalio.network.interactor;

import com.google.gson.Gson;
import com.drarerex.ralsalio.network.base.AbstractInteractor;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.base.RxExecutor;
import com.drarerex.ralsalio.network.bean.MeetingInfo;
import com.drarerex.ralsalio.network.parameters.JoinVIPMeetingParameter;

import io.reactivex.Observable;

public class JoinVipMeetingInteractorImpl extends AbstractInteractor<MeetingInfo, JoinVIPMeetingParameter> {

    public JoinVipMeetingInteractorImpl(RxExecutor threadExecutor, RxExecutor mainExecutor, Repository<JoinVIPMeetingParameter> repository) {
        super(threadExecutor, mainExecutor, repository);
    }

    @Override
    protected Observable<MeetingInfo> parseResult(String result) {
        // A new Gson is used on each call. An empty body gives null, and Observable.just then
        // throws a NullPointerException.
        MeetingInfo meetingInfo = new Gson().fromJson(result, MeetingInfo.class);
        return Observable.just(meetingInfo);
    }
}
