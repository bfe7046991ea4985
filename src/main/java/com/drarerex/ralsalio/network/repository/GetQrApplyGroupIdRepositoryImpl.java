/*
 * Applies for a group id by forwarding the given device id string unchanged to applyGroupSysId.
 * The id is not checked, so null or empty values are passed on as given.
 */
package com.drarerex.ralsalio.network.repository;

import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.api.VpanelHttpApi;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.bean.VPanelResponse;

import io.reactivex.Observable;

public class GetQrApplyGroupIdRepositoryImpl implements Repository<String> {
    @Override
    public Observable<VPanelResponse<String>> request(String deviceId) {
        return Network.getRetrofit().create(VpanelHttpApi.class).applyGroupSysId(deviceId);
    }
}
