/*
 * Asks for a phone verification code by forwarding the parameter's phone number and type, in that
 * order, to getPhoneVerifyCode, with no token. A null parameter throws NullPointerException before
 * the API call is made.
 */
package com.drarerex.ralsalio.network.repository;

import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.api.VpanelHttpApi;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.bean.VPanelResponse;
import com.drarerex.ralsalio.network.parameters.GetSmsCodeParameter;

import io.reactivex.Observable;

public class GetSmsCodeRepositoryImpl implements Repository<GetSmsCodeParameter> {

    @Override
    public Observable<VPanelResponse<String>> request(GetSmsCodeParameter smsCodeParameter) {
        return Network.getRetrofit().create(VpanelHttpApi.class).getPhoneVerifyCode(smsCodeParameter.getPhoneNumber(),smsCodeParameter.getType());
    }
}
