/*
 * Checks an email verification code by passing the parameter's email and code, in that order, to
 * checkEmailVerificationCode. Both values are forwarded without any check, so empty or null
 * strings reach the API call unchanged.
 */
package com.drarerex.ralsalio.network.repository;

import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.api.VpanelHttpApi;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.bean.VPanelResponse;
import com.drarerex.ralsalio.network.parameters.EmailCheckVerifCodeParameter;

import io.reactivex.Observable;

public class EmailCheckVerifCodeRepositoryImpl implements Repository<EmailCheckVerifCodeParameter> {
    @Override
    public Observable<VPanelResponse<String>> request(EmailCheckVerifCodeParameter emailCheckVerifCodeParameter) {
        return Network.getRetrofit().create(VpanelHttpApi.class).checkEmailVerificationCode(emailCheckVerifCodeParameter.getEmail(), emailCheckVerifCodeParameter.getVerificationCode());
    }
}
