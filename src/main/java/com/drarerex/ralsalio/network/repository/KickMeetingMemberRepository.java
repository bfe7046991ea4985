/*
 * Forwards the meeting id and user id from a KickMeetingMemberParameter to kickMeetingMember and
 * returns the resulting Observable.
 */
package com.drarerex.ralsalio.network.repository;

import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.api.VpanelHttpApi;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.bean.VPanelResponse;
import com.drarerex.ralsalio.network.parameters.KickMeetingMemberParameter;

import io.reactivex.Observable;

public class KickMeetingMemberRepository implements Repository<KickMeetingMemberParameter> {

    @Override
    public Observable<VPanelResponse<String>> request(KickMeetingMemberParameter params) {
        VpanelHttpApi api = Network.getRetrofit().create(VpanelHttpApi.class);
        // Only these two ids are sent; unlike the token-bearing repositories, no session token is
        // passed as an argument.
        return api.kickMeetingMember(params.getMeetingId(), params.getUserId());
    }
}
