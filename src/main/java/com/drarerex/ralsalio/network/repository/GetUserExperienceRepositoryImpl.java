/*
 * Calls getUserExperience on a Retrofit proxy of VpanelHttpApi with the access token read from
 * VPanelLoginSession at the moment request runs; the Void argument is never read, so callers can
 * pass null.
 */
package com.drarerex.ralsalio.network.repository;

import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.api.VpanelHttpApi;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.bean.VPanelResponse;

import io.reactivex.Observable;

public class GetUserExperienceRepositoryImpl implements Repository<Void> {

    @Override
    public Observable<VPanelResponse<String>> request(Void v) {
        return Network.getRetrofit().create(VpanelHttpApi.class).getUserExperience(VPanelLoginSession.getAccessToken());
    }
}
