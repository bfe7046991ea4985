/*
 * Fetches a meeting summary by meeting id through getMeetingSummary. This class implements
 * CompleteDecodeRepository rather than returning VPanelResponse<String>. It yields a
 * CompleteDecodeVPanelResponse typed to GetMeetingSummaryBean, so callers get the summary as that
 * bean type rather than as a String.
 */
package com.drarerex.ralsalio.network.repository;

import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.api.VpanelHttpApi;
import com.drarerex.ralsalio.network.base.CompleteDecodeRepository;
import com.drarerex.ralsalio.network.bean.CompleteDecodeVPanelResponse;
import com.drarerex.ralsalio.network.bean.GetMeetingSummaryBean;
import com.drarerex.ralsalio.network.parameters.GetMeetingSummaryParameter;

import io.reactivex.Observable;

public class GetMeetingSumaryRepositoryImpl implements CompleteDecodeRepository<GetMeetingSummaryParameter, GetMeetingSummaryBean> {
    @Override
    public Observable<CompleteDecodeVPanelResponse<GetMeetingSummaryBean>> request(GetMeetingSummaryParameter getMeetingSummaryParameter) {
        return Network.getRetrofit().create(VpanelHttpApi.class).getMeetingSummary(getMeetingSummaryParameter.getMeetingSysId());
    }
}
