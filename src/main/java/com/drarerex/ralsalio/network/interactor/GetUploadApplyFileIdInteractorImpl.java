/*
 * Sends a GetUploadApplyFileIdParameter and turns the JSON reply into an UploadApplyFileId through
 * Gson, emitting that one object. GetUploadQrApplyFileIdInteractorImpl uses the same parameter and
 * result types and parses the reply the same way.
 */
package com.drarerex.ralsalio.network.interactor;

import com.google.gson.Gson;
import com.drarerex.ralsalio.network.base.AbstractInteractor;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.base.RxExecutor;
import com.drarerex.ralsalio.network.bean.UploadApplyFileId;
import com.drarerex.ralsalio.network.parameters.GetUploadApplyFileIdParameter;

import io.reactivex.Observable;

public class GetUploadApplyFileIdInteractorImpl extends AbstractInteractor<UploadApplyFileId, GetUploadApplyFileIdParameter> {

    public GetUploadApplyFileIdInteractorImpl(RxExecutor threadExecutor, RxExecutor mainExecutor, Repository<GetUploadApplyFileIdParameter> repository) {
        super(threadExecutor, mainExecutor, repository);
    }

    /**
     * A new Gson per call keeps no state between requests. A body that is not a JSON object throws
     * here, and an empty body gives null, which Observable.just rejects.
     */
    @Override
    protected Observable<UploadApplyFileId> parseResult(String result) {
        UploadApplyFileId applyFileId = new Gson().fromJson(result, UploadApplyFileId.class);
        return Observable.just(applyFileId);
    }
}
