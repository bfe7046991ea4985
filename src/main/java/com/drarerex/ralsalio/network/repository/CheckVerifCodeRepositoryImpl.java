/*
 * Checks a phone verification code by passing the parameter's phone number and code, in that
 * order, to checkPhoneVerificationCode. No access token is sent, and a null parameter throws
 * NullPointerException before any call is built.
 */
package com.drarerex.ralsalio.network.repository;

import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.api.VpanelHttpApi;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.bean.VPanelResponse;
import com.drarerex.ralsalio.network.parameters.CheckVerifCodeParameter;

import io.reactivex.Observable;

public class CheckVerifCodeRepositoryImpl implements Repository<CheckVerifCodeParameter> {
    @Override
    public Observable<VPanelResponse<String>>  request (CheckVerifCodeParameter checkVerifCodeParameter) {
        return Network.getRetrofit().create(VpanelHttpApi.class).checkPhoneVerificationCode(checkVerifCodeParameter.getPhoneNumber(), checkVerifCodeParameter.getVerificationCode());
    }
}
