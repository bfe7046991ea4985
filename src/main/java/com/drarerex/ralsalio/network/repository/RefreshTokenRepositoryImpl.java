/*
 * Calls refreshToken with the access token currently held by VPanelLoginSession and returns the
 * Observable; the Void argument is ignored.
 */
package com.drarerex.ralsalio.network.repository;

import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.api.VpanelHttpApi;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.bean.VPanelResponse;

import io.reactivex.Observable;

public class RefreshTokenRepositoryImpl implements Repository<Void> {
    @Override
    public Observable<VPanelResponse<String>> request(Void v) {
        // This only requests a new token; nothing here writes the reply back into the session.
        return Network.getRetrofit().create(VpanelHttpApi.class)
                      .refreshToken(VPanelLoginSession.getAccessToken());
    }
}
