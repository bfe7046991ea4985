package com.drarerex.ralsalio.network.repository;

import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.api.VpanelHttpApi;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.bean.VPanelResponse;

import io.reactivex.Observable;

public class GetTempTokenRepositoryImpl implements Repository<String> {

    @Override
    public Observable<VPanelResponse<String>> request(String roomId) {
        // The room id comes from the caller and is forwarded exactly as given.
        return Network.getRetrofit().create(VpanelHttpApi.class).getZegoTempToken(roomId);
    }
}
