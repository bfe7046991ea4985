package com.drarerex.ralsalio.network.repository;

import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.api.VpanelHttpApi;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.bean.VPanelResponse;

import io.reactivex.Observable;

public class GetCloseMeetingRepositoryImpl implements Repository<String> {
    @Override
    public Observable<VPanelResponse<String>> request(String meetingId){
        // The meeting id is handed to closeMeeting as it is, including null or empty.
        return Network.getRetrofit().create(VpanelHttpApi.class).closeMeeting(meetingId);
    }
}
