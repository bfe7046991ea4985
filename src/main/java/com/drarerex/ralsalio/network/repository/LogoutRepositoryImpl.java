/*
 * Logs out by calling removeToken with the access token from VPanelLoginSession; the Void argument
 * is ignored.
 */
package com.drarerex.ralsalio.network.repository;

import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.api.VpanelHttpApi;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.bean.VPanelResponse;

import io.reactivex.Observable;

public class LogoutRepositoryImpl implements Repository<Void> {

    @Override
    public Observable<VPanelResponse<String>> request(Void v) {
        VpanelHttpApi api = Network.getRetrofit().create(VpanelHttpApi.class);
        // The session itself is not changed here; the token is only read to build the request.
        return api.removeToken(VPanelLoginSession.getAccessToken());
    }
}
