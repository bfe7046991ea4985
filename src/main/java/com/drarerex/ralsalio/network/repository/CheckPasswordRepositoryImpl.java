/*
 * Asks the server to check a password through checkBiometricPassword, sending the access token and
 * the request's password. The token is read from VPanelLoginSession when request is called, not
 * when the returned Observable is later subscribed.
 */
package com.drarerex.ralsalio.network.repository;

import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.api.VpanelHttpApi;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.bean.VPanelResponse;
import com.drarerex.ralsalio.network.parameters.CheckPwdParameter;

import io.reactivex.Observable;

public class CheckPasswordRepositoryImpl implements Repository<CheckPwdParameter> {
    @Override
    public Observable<VPanelResponse<String>> request(CheckPwdParameter request) {
        return Network.getRetrofit()
                .create(VpanelHttpApi.class)
                .checkBiometricPassword(VPanelLoginSession.getAccessToken(), request.getPassword());
    }
}
