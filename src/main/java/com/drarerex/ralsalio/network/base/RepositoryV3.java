/*
 * Emits the server's response envelope for one parameter object; AbstractInteractorV3 subscribes
 * to it and unwraps it.
 */
package com.drarerex.ralsalio.network.base;

import com.drarerex.ralsalio.network.bean.VPanelResponse;

import io.reactivex.Observable;

/**
 * 拉取数据仓库层抽象
 *
 * @param <T> 拉取到的数据类型
 */
public interface RepositoryV3<T, Params> {

    Observable<VPanelResponse<T>> request(Params param);

}
