/*
 * Asks the server for an email verification code by passing the parameter's email and type to
 * getEmailVerifyCode. No access token is attached, and the API interface is created from Network's
 * Retrofit instance on every call.
 */
package com.drarerex.ralsalio.network.repository;

import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.api.VpanelHttpApi;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.bean.VPanelResponse;
import com.drarerex.ralsalio.network.parameters.EmailGetVerifyCodeParameter;

import io.reactivex.Observable;

public class EmailGetVerifyCodeRepositoryImpl implements Repository<EmailGetVerifyCodeParameter> {
    @Override
    public Observable<VPanelResponse<String>> request(EmailGetVerifyCodeParameter emailGetVerifyCodeParameter) {
        return Network.getRetrofit().create(VpanelHttpApi.class).getEmailVerifyCode(emailGetVerifyCodeParameter.getEmail(), emailGetVerifyCodeParameter.getType());
    }
}
