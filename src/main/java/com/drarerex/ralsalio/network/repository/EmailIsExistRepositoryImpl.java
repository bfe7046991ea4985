/*
 * Looks up an email address through isEmailExist, forwarding only the parameter's email. The
 * result arrives as a VPanelResponse carrying a String, which the caller must interpret.
 */
package com.drarerex.ralsalio.network.repository;

import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.api.VpanelHttpApi;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.bean.VPanelResponse;
import com.drarerex.ralsalio.network.parameters.EmailIsExistParameter;

import io.reactivex.Observable;

public class EmailIsExistRepositoryImpl implements Repository<EmailIsExistParameter> {
    @Override
    public Observable<VPanelResponse<String>> request(EmailIsExistParameter emailIsExistParameter) {
        return Network.getRetrofit().create(VpanelHttpApi.class).isEmailExist(emailIsExistParameter.getEmail());
    }
}
