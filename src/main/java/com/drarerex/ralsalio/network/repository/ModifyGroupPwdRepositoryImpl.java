/*
 * Changes a group password by sending the group system id, the old password and the new one from
 * ModifyGroupParameter to setGroupPassword.
 */
package com.drarerex.ralsalio.network.repository;

import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.api.VpanelHttpApi;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.bean.VPanelResponse;
import com.drarerex.ralsalio.network.parameters.ModifyGroupParameter;

import io.reactivex.Observable;

public class ModifyGroupPwdRepositoryImpl implements Repository<ModifyGroupParameter> {

    @Override
    public Observable<VPanelResponse<String>> request(ModifyGroupParameter params) {
        VpanelHttpApi api = Network.getRetrofit().create(VpanelHttpApi.class);
        // The old password comes before the new one in setGroupPassword's argument list; swapping
        // the getters would send them reversed. No session token is added.
        return api.setGroupPassword(params.getGroupSysId(), params.getOldPwd(), params.getNewPwd());
    }
}
