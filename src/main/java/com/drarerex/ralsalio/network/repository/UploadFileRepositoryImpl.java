/*
 * Meets the Repository contract for UploadQrFileRequest, but request reads nothing from its
 * argument, builds no API call and returns null instead of an Observable.
 */
package com.drarerex.ralsalio.network.repository;

import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.bean.VPanelResponse;
import com.drarerex.ralsalio.network.parameters.UploadQrFileRequest;

import io.reactivex.Observable;

public class UploadFileRepositoryImpl implements Repository<UploadQrFileRequest> {

    @Override
    public Observable<VPanelResponse<String>> request(UploadQrFileRequest uploadQrFileRequest) {
        return null;
    }
}
