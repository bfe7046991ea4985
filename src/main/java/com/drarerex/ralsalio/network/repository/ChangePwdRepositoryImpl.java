/*
 * Sends a password change through the VpanelHttpApi interface created from Network's Retrofit
 * instance. It passes the access token, then the new password from getPassword, then the old one
 * from getOldPassword. The token is read from VPanelLoginSession when request is called.
 */
package com.drarerex.ralsalio.network.repository;

import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.api.VpanelHttpApi;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.bean.VPanelResponse;
import com.drarerex.ralsalio.network.parameters.ChangePwdParameter;

import io.reactivex.Observable;

public class ChangePwdRepositoryImpl implements Repository<ChangePwdParameter> {
    @Override
    public Observable<VPanelResponse<String>> request(ChangePwdParameter request) {
        return Network.getRetrofit()
                .create(VpanelHttpApi.class)
                .changePassword(VPanelLoginSession.getAccessToken(), request.getPassword(), request.getOldPassword());
    }
}
