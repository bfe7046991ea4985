/*
 * Fetches a SIP account through getSipAccount with no arguments and no access token. The Void
 * parameter is never read, so callers pass null.
 */
package com.drarerex.ralsalio.network.repository;

import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.api.VpanelHttpApi;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.bean.VPanelResponse;

import io.reactivex.Observable;

public class GetSIPAccountRepository implements Repository<Void> {

    @Override
    public Observable<VPanelResponse<String>> request(Void param) {
        return Network.getRetrofit().create(VpanelHttpApi.class).getSipAccount();
    }
}
