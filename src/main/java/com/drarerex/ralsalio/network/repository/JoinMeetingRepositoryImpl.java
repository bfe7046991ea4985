/*
 * Turns a JoinMeetingParameter into a joinMeeting call and returns the Retrofit Observable with a
 * String payload; no session token is sent, unlike the VIP join.
 */
package com.drarerex.ralsalio.network.repository;

import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.api.VpanelHttpApi;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.bean.VPanelResponse;
import com.drarerex.ralsalio.network.parameters.JoinMeetingParameter;

import io.reactivex.Observable;

public class JoinMeetingRepositoryImpl implements Repository<JoinMeetingParameter> {

    @Override
    public Observable<VPanelResponse<String>> request(JoinMeetingParameter params) {
        VpanelHttpApi api = Network.getRetrofit().create(VpanelHttpApi.class);
        // Argument order must match joinMeeting's signature; the last argument is always the
        // literal V2 rather than a value taken from params.
        return api.joinMeeting(params.getMeetingId(),
                               params.getPassword(),
                               params.getName(),
                               params.isAudioOn(),
                               params.isVideoOn(),
                               "V2");
    }
}
