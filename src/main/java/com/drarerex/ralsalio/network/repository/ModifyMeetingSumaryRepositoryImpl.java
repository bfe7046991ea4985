/*
 * Submits edited meeting summary fields to modifyMeetingSummary. It implements
 * CompleteDecodeRepository rather than Repository, so the Observable carries a
 * CompleteDecodeVPanelResponse with a NullableBean body instead of a VPanelResponse of String.
 */
package com.drarerex.ralsalio.network.repository;

import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.api.VpanelHttpApi;
import com.drarerex.ralsalio.network.base.CompleteDecodeRepository;
import com.drarerex.ralsalio.network.bean.CompleteDecodeVPanelResponse;
import com.drarerex.ralsalio.network.bean.NullableBean;
import com.drarerex.ralsalio.network.parameters.ModifyMeetingSummaryParameter;
import com.drarerex.ralsalio_phone.utils.LogUtil;

import io.reactivex.Observable;

public class ModifyMeetingSumaryRepositoryImpl implements CompleteDecodeRepository<ModifyMeetingSummaryParameter, NullableBean> {
    @Override
    public Observable<CompleteDecodeVPanelResponse<NullableBean>> request(ModifyMeetingSummaryParameter params) {
        // Logs the submitted parameters at verbose level each time request is called, whether or
        // not the Observable is ever subscribed; a null params fails here with a
        // NullPointerException.
        LogUtil.printVerbose("wj", "ModifyMeetingSumaryRepositoryImpl提交的参数:" + params.toString());
        VpanelHttpApi api = Network.getRetrofit().create(VpanelHttpApi.class);

        // Six values go in the order the API method declares: meeting system id, absence list,
        // room, summary, note, theme.
        return api.modifyMeetingSummary(
                params.getMeetingSysId(),
                params.getAbsenceList(),
                params.getRoom(),
                params.getSummary(),
                params.getNote(),
                params.getTheme());
    }
}
