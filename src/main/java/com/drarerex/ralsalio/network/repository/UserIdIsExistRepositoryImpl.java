/*
 * Passes the user id from UserIdIsExistParameter to isUserIdExist and returns its Observable; the
 * result arrives in the String body of a VPanelResponse.
 */
package com.drarerex.ralsalio.network.repository;

import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.api.VpanelHttpApi;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.bean.VPanelResponse;
import com.drarerex.ralsalio.network.parameters.UserIdIsExistParameter;

import io.reactivex.Observable;

public class UserIdIsExistRepositoryImpl implements Repository<UserIdIsExistParameter> {

    @Override
    public Observable<VPanelResponse<String>> request(UserIdIsExistParameter params) {
        VpanelHttpApi api = Network.getRetrofit().create(VpanelHttpApi.class);
        // No session token is read; only the user id is sent.
        return api.isUserIdExist(params.getUserId());
    }

}
