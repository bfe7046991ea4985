/*
 * Fetches the score configuration through getScoreConfig with no arguments. The Void parameter is
 * ignored, and callers pass null because Void has no instances.
 */
package com.drarerex.ralsalio.network.repository;

import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.api.VpanelHttpApi;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.bean.VPanelResponse;

import io.reactivex.Observable;

public class GetScoreConfigRepositoryImpl implements Repository<Void> {

    @Override
    public Observable<VPanelResponse<String>> request(Void param){
        return Network.getRetrofit().create(VpanelHttpApi.class).getScoreConfig();

    }
}
