package com.drarerex.ralsalio.network.repository;

import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.api.VpanelHttpApi;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.bean.VPanelResponse;

import io.reactivex.Observable;

public class GetTempTokenRepositoryImpl implements Repository<String> {

    @Override
    public Observable<VPanelResponse<String>> request(String sessionToken) {
        // The session token comes from the caller rather than VPanelLoginSession, so it is
        // forwarded exactly as given.
        return Network.getRetrofit().create(VpanelHttpApi.class).getZegoTempToken(sessionToken);
    }
}
