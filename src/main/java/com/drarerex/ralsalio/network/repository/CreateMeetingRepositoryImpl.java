/*
 * Creates a meeting by sending its name, password and audio flag to createMeeting. The flag is
 * converted with Boolean.toString, so the API receives the text "true" or "false" rather than a
 * boolean.
 */
package com.drarerex.ralsalio.network.repository;

import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.api.VpanelHttpApi;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.bean.VPanelResponse;
import com.drarerex.ralsalio.network.parameters.CreateMeetingParameter;

import io.reactivex.Observable;

public class CreateMeetingRepositoryImpl implements Repository<CreateMeetingParameter> {

    @Override
    public Observable<VPanelResponse<String>> request(CreateMeetingParameter createMeetingParameter) {
        return Network.getRetrofit().create(VpanelHttpApi.class).createMeeting(createMeetingParameter.getMeetingName(), createMeetingParameter.getPassword(), Boolean.toString(createMeetingParameter.isAudioOn()));
    }
}
