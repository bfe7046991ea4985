/*
 * Registers an account through one of two API calls chosen from the parameter object:
 * registerByPhone when no email is set, otherwise registerByEmail.
 */
package com.drarerex.ralsalio.network.repository;

import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.api.VpanelHttpApi;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.bean.VPanelResponse;
import com.drarerex.ralsalio.network.parameters.RegisterParameter;

import io.reactivex.Observable;

public class RegisterRepositoryImpl implements Repository<RegisterParameter> {
    @Override
    public Observable<VPanelResponse<String>> request(RegisterParameter params) {

        VpanelHttpApi api = Network.getRetrofit().create(VpanelHttpApi.class);
        // Without an email the phone number is registered. No token is sent.
        if (params.getEmail() == null) {
            return api.registerByPhone(params.getPhoneNumber(), params.getUserName(), params.getDisplayName(),
                    params.getPassword(), params.getVerificationCode(), params.getDeviceType());
        }
        // Any non-null email takes this path, and the phone number, user name and display name are
        // then dropped; for example, params holding both an email and a phone number register by
        // email.
        return api.registerByEmail(params.getEmail(), params.getPassword(), params.getVerificationCode(), params.getDeviceType());
    }
}
