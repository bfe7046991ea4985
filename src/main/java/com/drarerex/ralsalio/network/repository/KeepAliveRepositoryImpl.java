/*
 * Issues the keepAlive API call with no arguments and no session token; the Void parameter is
 * ignored, and the returned Observable carries a VPanelResponse with a String body.
 */
package com.drarerex.ralsalio.network.repository;

import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.api.VpanelHttpApi;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.bean.VPanelResponse;

import io.reactivex.Observable;

public class KeepAliveRepositoryImpl implements Repository<Void> {

    @Override
    public Observable<VPanelResponse<String>> request(Void v) {
        VpanelHttpApi api = Network.getRetrofit().create(VpanelHttpApi.class);
        return api.keepAlive();
    }
}
