/*
 * Submits a meeting rating by passing the meeting id, the audio, video, write and collaborative
 * scores, and the feedback to submitMeetingScore. Arguments are matched by position, so this order
 * must follow submitMeetingScore's own. Swapping two scores of the same type would still compile
 * but send each under the other's name.
 */
package com.drarerex.ralsalio.network.repository;

import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.api.VpanelHttpApi;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.bean.VPanelResponse;
import com.drarerex.ralsalio.network.parameters.GetMeetingScoreParameter;

import io.reactivex.Observable;

public class GetMeetingScoreRepositoryImpl implements Repository<GetMeetingScoreParameter> {
    @Override
    public Observable<VPanelResponse<String>> request(GetMeetingScoreParameter getMeetingParameter){
        return Network.getRetrofit().create(VpanelHttpApi.class).submitMeetingScore(getMeetingParameter.getMeetingSysId(),                 getMeetingParameter.getAudioScore(),
                getMeetingParameter.getVideoScore(),
                getMeetingParameter.getWriteScore(),
                getMeetingParameter.getCollaborativeScore(),
                getMeetingParameter.getFeedback());
    }

}
