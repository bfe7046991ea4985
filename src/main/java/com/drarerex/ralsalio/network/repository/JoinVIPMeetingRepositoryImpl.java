/*
 * Builds a joinMeetingVip call from the session access token plus the fields of a
 * JoinVIPMeetingParameter, returning the API's Observable unchanged.
 */
package com.drarerex.ralsalio.network.repository;

import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.api.VpanelHttpApi;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.bean.VPanelResponse;
import com.drarerex.ralsalio.network.parameters.JoinVIPMeetingParameter;

import io.reactivex.Observable;

public class JoinVIPMeetingRepositoryImpl implements Repository<JoinVIPMeetingParameter> {

    @Override
    public Observable<VPanelResponse<String>> request(JoinVIPMeetingParameter params) {
        VpanelHttpApi api = Network.getRetrofit().create(VpanelHttpApi.class);
        // The token is read when request runs, so the call carries whatever token the session
        // holds at that moment; the version comes from params, where the plain join always sends
        // V2.
        return api.joinMeetingVip(VPanelLoginSession.getAccessToken(),
                params.getMeetingId(),
                params.getPassword(),
                params.getName(),
                params.getDisplayName(),
                params.isAudioOn(),
                params.isVideoOn(),
                params.getVersion());
    }
}
