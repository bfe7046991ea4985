/*
 * Narrows RepositoryV3 to a String payload, which matches what AbstractInteractor expects from its
 * repository.
 */
package com.drarerex.ralsalio.network.base;

import com.drarerex.ralsalio.network.bean.VPanelResponse;

import io.reactivex.Observable;

public interface Repository<Params> extends RepositoryV3<String, Params> {

    @Override
    Observable<VPanelResponse<String>> request(Params param);

}
