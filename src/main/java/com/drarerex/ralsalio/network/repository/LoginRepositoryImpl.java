/*
 * Account-and-password login: user id, password and device type from LoginParameter go to
 * loginByAccount, and its Observable is returned as is.
 */
package com.drarerex.ralsalio.network.repository;

import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.api.VpanelHttpApi;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.bean.VPanelResponse;
import com.drarerex.ralsalio.network.parameters.LoginParameter;

import io.reactivex.Observable;

public class LoginRepositoryImpl implements Repository<LoginParameter> {
    @Override
    public Observable<VPanelResponse<String>> request(LoginParameter params) {

        VpanelHttpApi api = Network.getRetrofit().create(VpanelHttpApi.class);
        // This method reads nothing from VPanelLoginSession and stores nothing from the response;
        // it only builds the call.
        return api.loginByAccount(params.getUserId(), params.getPassword(), params.getDeviceType());
    }

}
