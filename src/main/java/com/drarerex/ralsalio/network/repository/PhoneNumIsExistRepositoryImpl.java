/*
 * Passes the phone number from PhoneNumIsExistParameter to isPhoneExist and returns its
 * Observable; the result comes back in the String body of a VPanelResponse, and no session token
 * is sent.
 */
package com.drarerex.ralsalio.network.repository;

import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.api.VpanelHttpApi;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.bean.VPanelResponse;
import com.drarerex.ralsalio.network.parameters.PhoneNumIsExistParameter;

import io.reactivex.Observable;

public class PhoneNumIsExistRepositoryImpl implements Repository<PhoneNumIsExistParameter> {
    @Override
    public Observable<VPanelResponse<String>> request(PhoneNumIsExistParameter params) {

        VpanelHttpApi api = Network.getRetrofit().create(VpanelHttpApi.class);
        return api.isPhoneExist(params.getPhoneNumber());
    }
}
