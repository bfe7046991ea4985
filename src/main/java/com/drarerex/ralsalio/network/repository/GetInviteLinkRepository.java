/*
 * Fetches an invitation code for the given meeting id through Network.getApi. It does not create
 * the interface from Network's Retrofit instance as the other repositories do.
 */
package com.drarerex.ralsalio.network.repository;

import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.bean.VPanelResponse;

import io.reactivex.Observable;

public class GetInviteLinkRepository implements Repository<String> {
    @Override
    public Observable<VPanelResponse<String>> request(String meetingId) {
        return Network.getApi().getInvitationCode(meetingId);
    }
}
