/*
 * Sends the lock state from a LockMeetingParameter to lockMeeting and returns the API's
 * Observable.
 */
package com.drarerex.ralsalio.network.repository;

import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.api.VpanelHttpApi;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.bean.VPanelResponse;
import com.drarerex.ralsalio.network.parameters.LockMeetingParameter;

import io.reactivex.Observable;

public class LockMeetingRepositoryImpl implements Repository<LockMeetingParameter> {

    @Override
    public Observable<VPanelResponse<String>> request(LockMeetingParameter params) {
        VpanelHttpApi api = Network.getRetrofit().create(VpanelHttpApi.class);
        // The boolean becomes the text true or false, and it is the only argument; no meeting id
        // or token is passed.
        return api.lockMeeting(Boolean.toString(params.isLocked()));
    }
}
