/*
 * Sends a JoinMeetingParameter and parses the JSON reply into a MeetingInfo with Gson.
 * JoinVipMeetingInteractorImpl builds the same type from a JoinVIPMeetingParameter.
 */
package com.drarerex.ralsalio.network.interactor;

import com.google.gson.Gson;
import com.drarerex.ralsalio.network.base.AbstractInteractor;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.base.RxExecutor;
import com.drarerex.ralsalio.network.bean.MeetingInfo;
import com.drarerex.ralsalio.network.parameters.JoinMeetingParameter;

import io.reactivex.Observable;

public class JoinMeetingInteractorImpl extends AbstractInteractor<MeetingInfo, JoinMeetingParameter> {

    public JoinMeetingInteractorImpl(RxExecutor threadExecutor, RxExecutor mainExecutor, Repository<JoinMeetingParameter> repository) {
        super(threadExecutor, mainExecutor, repository);
    }

    @Override
    protected Observable<MeetingInfo> parseResult(String result) {
        // The parsed object is passed on as it is, with no field checked. Fields missing from the
        // reply reach subscribers as null, zero or false.
        MeetingInfo meetingInfo = new Gson().fromJson(result, MeetingInfo.class);
        return Observable.just(meetingInfo);
    }
}
