/*
 * Resets a password for a phone account: account, password, code and device type from
 * ResetPwdParameter go to resetPasswordByPhone.
 */
package com.drarerex.ralsalio.network.repository;

import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.api.VpanelHttpApi;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.bean.VPanelResponse;
import com.drarerex.ralsalio.network.parameters.ResetPwdParameter;

import io.reactivex.Observable;

public class ResetPwdByPhoneRepositoryImpl implements Repository<ResetPwdParameter> {

    @Override
    public Observable<VPanelResponse<String>> request(ResetPwdParameter params) {
        VpanelHttpApi api = Network.getRetrofit().create(VpanelHttpApi.class);
        // The same ResetPwdParameter type feeds the email reset, which sends the same four fields
        // to resetEmailPassword, so choosing the repository picks the endpoint.
        return api.resetPasswordByPhone(params.getAccount(), params.getPassword(),
                params.getCode(), params.getDeviceType());
    }

}
