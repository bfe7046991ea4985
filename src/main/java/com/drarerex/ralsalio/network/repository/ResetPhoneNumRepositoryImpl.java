/*
 * Sends a new phone number and its verification code from ResetPhoneNumParams to resetPhoneNumber
 * and returns that Observable.
 */
package com.drarerex.ralsalio.network.repository;

import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.api.VpanelHttpApi;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.bean.VPanelResponse;
import com.drarerex.ralsalio.network.parameters.ResetPhoneNumParams;

import io.reactivex.Observable;

public class ResetPhoneNumRepositoryImpl implements Repository<ResetPhoneNumParams> {

    @Override
    public Observable<VPanelResponse<String>> request(ResetPhoneNumParams params) {
        // Unlike the email reset, no access token is passed as an argument here; only the two
        // values from params are sent.
        return Network.getRetrofit().create(VpanelHttpApi.class).
                      resetPhoneNumber(params.getNewPhoneNum(), params.getVerificationCode());
    }
}
