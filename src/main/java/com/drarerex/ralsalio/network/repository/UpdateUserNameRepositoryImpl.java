/*
 * Updates the user's name and display name by calling updateUserInfo with the session access token
 * and both values from UpdateUserNameParameter.
 */
package com.drarerex.ralsalio.network.repository;

import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.api.VpanelHttpApi;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.bean.VPanelResponse;
import com.drarerex.ralsalio.network.parameters.UpdateUserNameParameter;

import io.reactivex.Observable;

public class UpdateUserNameRepositoryImpl implements Repository<UpdateUserNameParameter> {

    @Override
    public Observable<VPanelResponse<String>> request(UpdateUserNameParameter params) {
        VpanelHttpApi api = Network.getRetrofit().create(VpanelHttpApi.class);
        // Both names are always sent together, so a caller changing only one must still fill the
        // other, or it goes out as whatever that getter returns.
        return api.updateUserInfo(VPanelLoginSession.getAccessToken(), params.getUserName(), params.getDisplayName());
    }
}
