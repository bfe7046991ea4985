/*
 * Creates a video meeting by passing the name, password and audio flag from a
 * CreateMeetingParameter to createVideoMeeting. The flag is sent as the text "true" or "false",
 * produced by Boolean.toString.
 */
package com.drarerex.ralsalio.network.repository;

import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.api.VpanelHttpApi;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.bean.VPanelResponse;
import com.drarerex.ralsalio.network.parameters.CreateMeetingParameter;

import io.reactivex.Observable;

public class CreateVideoMeetingRepositoryImpl implements Repository<CreateMeetingParameter> {

    @Override
    public Observable<VPanelResponse<String>> request(CreateMeetingParameter createMeetingParameter) {
        return Network.getRetrofit().create(VpanelHttpApi.class).createVideoMeeting(createMeetingParameter.getMeetingName(), createMeetingParameter.getPassword(), Boolean.toString(createMeetingParameter.isAudioOn()));
    }
}
