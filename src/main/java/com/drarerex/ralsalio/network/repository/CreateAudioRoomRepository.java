/*
 * Requests a new audio room through createAudioRoom. The parameter has type Void, so callers pass
 * null, and it is never read.
 */
package com.drarerex.ralsalio.network.repository;

import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.api.VpanelHttpApi;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.bean.VPanelResponse;

import io.reactivex.Observable;

public class CreateAudioRoomRepository implements Repository<Void> {

    @Override
    public Observable<VPanelResponse<String>> request(Void param){
        return Network.getRetrofit().create(VpanelHttpApi.class).createAudioRoom();
    }
}
