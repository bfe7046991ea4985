/*
 * Logs in with a phone number and verification code: the three fields of
 * LoginByVerifyCodeParameter go straight to loginByPhone, and its Observable is returned
 * unchanged.
 */
package com.drarerex.ralsalio.network.repository;

import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.api.VpanelHttpApi;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.bean.VPanelResponse;
import com.drarerex.ralsalio.network.parameters.LoginByVerifyCodeParameter;

import io.reactivex.Observable;

public class LoginByVerifyCodeRepositoryImpl implements Repository<LoginByVerifyCodeParameter> {
    @Override
    public Observable<VPanelResponse<String>> request(LoginByVerifyCodeParameter params) {

        VpanelHttpApi api = Network.getRetrofit().create(VpanelHttpApi.class);
        // No session token is read here; the device type is sent along with the phone number and
        // code.
        return api.loginByPhone(params.getPhoneNumber(), params.getVerificationCode(), params.getDeviceType());
    }

}
