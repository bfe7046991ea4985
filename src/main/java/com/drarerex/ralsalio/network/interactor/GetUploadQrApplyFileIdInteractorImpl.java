/*
 * Parses the reply to a request sent with a GetUploadApplyFileIdParameter into an
 * UploadApplyFileId. Apart from its name, it matches GetUploadApplyFileIdInteractorImpl line for
 * line, so only the repository handed to the constructor tells the two apart.
 */
package com.drarerex.ralsalio.network.interactor;

import com.google.gson.Gson;
import com.drarerex.ralsalio.network.base.AbstractInteractor;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.base.RxExecutor;
import com.drarerex.ralsalio.network.bean.UploadApplyFileId;
import com.drarerex.ralsalio.network.parameters.GetUploadApplyFileIdParameter;

import io.reactivex.Observable;

public class GetUploadQrApplyFileIdInteractorImpl extends AbstractInteractor<UploadApplyFileId, GetUploadApplyFileIdParameter> {

    public GetUploadQrApplyFileIdInteractorImpl(RxExecutor threadExecutor, RxExecutor mainExecutor, Repository<GetUploadApplyFileIdParameter> repository) {
        super(threadExecutor, mainExecutor, repository);
    }

    @Override
    protected Observable<UploadApplyFileId> parseResult(String result) {
        // A literal JSON null or an empty body yields null, which Observable.just rejects with a
        // NullPointerException. Malformed JSON throws JsonSyntaxException first.
        UploadApplyFileId applyFileId = new Gson().fromJson(result, UploadApplyFileId.class);
        return Observable.just(applyFileId);
    }
}
