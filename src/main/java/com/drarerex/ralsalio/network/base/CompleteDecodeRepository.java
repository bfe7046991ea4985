/*
 * Fetches a response for one parameter object, wrapped in CompleteDecodeVPanelResponse instead of
 * VPanelResponse.
 */
package com.drarerex.ralsalio.network.base;

import com.drarerex.ralsalio.network.bean.CompleteDecodeVPanelResponse;

import io.reactivex.Observable;

public interface CompleteDecodeRepository<P, T> {

    Observable<CompleteDecodeVPanelResponse<T>> request(P param);

}
