/*
 * Resets a password through resetEmailPassword, sending account, password, code and device type
 * from ResetPwdParameter; no session token is used.
 */
package com.drarerex.ralsalio.network.repository;

import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.api.VpanelHttpApi;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.bean.VPanelResponse;
import com.drarerex.ralsalio.network.parameters.ResetPwdParameter;

import io.reactivex.Observable;

public class ResetPwdRepositoryImpl implements Repository<ResetPwdParameter> {



    @Override
    public Observable<VPanelResponse<String>> request(ResetPwdParameter params) {
        VpanelHttpApi api = Network.getRetrofit().create(VpanelHttpApi.class);
        // Whether this repository or the phone one is chosen decides the endpoint, since both send
        // identical fields from the same parameter type.
        return api.resetEmailPassword(params.getAccount(), params.getPassword(), params.getCode(), params.getDeviceType());
    }

}
