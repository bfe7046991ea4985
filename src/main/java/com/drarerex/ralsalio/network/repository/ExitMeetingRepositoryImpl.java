/*
 * Leaves a meeting by passing the parameter's meeting id, the only value read here, to
 * exitMeeting. No access token is added at this layer, unlike the password calls, which read one
 * from VPanelLoginSession.
 */
package com.drarerex.ralsalio.network.repository;

import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.api.VpanelHttpApi;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.bean.VPanelResponse;
import com.drarerex.ralsalio.network.parameters.ExitMeetingParameter;

import io.reactivex.Observable;

public class ExitMeetingRepositoryImpl implements Repository<ExitMeetingParameter> {
    @Override
    public Observable<VPanelResponse<String>> request(ExitMeetingParameter exitMeetingParameter) {
        return Network.getRetrofit()
                .create(VpanelHttpApi.class)
                .exitMeeting(exitMeetingParameter.getMeetingId()
                );
    }
}
