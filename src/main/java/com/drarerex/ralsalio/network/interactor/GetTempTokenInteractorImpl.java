/*
 * Parses a GetTempTokenResult from JSON, then Base64-decodes its temp token and stores the decoded
 * text back on the same object. Subscribers receive both the encoded and decoded forms.
 */
package com.drarerex.ralsalio.network.interactor;

import android.util.Base64;

import com.google.gson.Gson;
import com.drarerex.ralsalio.network.base.AbstractInteractor;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.base.RxExecutor;
import com.drarerex.ralsalio.network.bean.GetTempTokenResult;

import io.reactivex.Observable;

public class GetTempTokenInteractorImpl extends AbstractInteractor<GetTempTokenResult, String> {

    public GetTempTokenInteractorImpl(RxExecutor threadExecutor, RxExecutor mainExecutor, Repository<String> repository) {
        super(threadExecutor, mainExecutor, repository);
    }

    @Override
    protected Observable<GetTempTokenResult> parseResult(String result) {
        GetTempTokenResult tempTokenResult = new Gson().fromJson(result, GetTempTokenResult.class);
        // A null token makes the decode on the next line throw, so the reply must carry a token.
        String tempToken = tempTokenResult.getTempToken();
        // With DEFAULT flags, "aGk=" decodes to the bytes of "hi". The bytes become text in the
        // platform default charset, and invalid Base64 throws IllegalArgumentException.
        String decodeToken = new String(Base64.decode(tempToken, Base64.DEFAULT));
        tempTokenResult.setDecodeToken(decodeToken);
        return Observable.just(tempTokenResult);
    }
}
