/*
 * Requests permissions through getPermissions, passing the access token that VPanelLoginSession
 * returns when request is called. The Void parameter carries nothing and is never read, so callers
 * pass null.
 */
package com.drarerex.ralsalio.network.repository;

import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.api.VpanelHttpApi;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.bean.VPanelResponse;

import io.reactivex.Observable;

public class GetPermissionsRepositoryImpl implements Repository<Void> {

    @Override
    public Observable<VPanelResponse<String>> request(Void param){
        return Network.getRetrofit().create(VpanelHttpApi.class).getPermissions(VPanelLoginSession.getAccessToken());
    }
}
