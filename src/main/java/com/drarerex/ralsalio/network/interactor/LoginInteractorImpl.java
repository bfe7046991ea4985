/*
 * Parses a LoginInfo from the login reply, then writes its access token, user id and display name
 * into VPanelLoginSession before emitting it. The session is therefore updated as a side effect of
 * parsing, before any subscriber sees the result.
 */
package com.drarerex.ralsalio.network.interactor;

import com.google.gson.Gson;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.base.AbstractInteractor;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.base.RxExecutor;
import com.drarerex.ralsalio.network.bean.LoginInfo;
import com.drarerex.ralsalio.network.parameters.LoginParameter;

import io.reactivex.Observable;

public class LoginInteractorImpl extends AbstractInteractor<LoginInfo, LoginParameter> {

    public LoginInteractorImpl(RxExecutor threadExecutor, RxExecutor mainExecutor, Repository<LoginParameter> repository) {
        super(threadExecutor, mainExecutor, repository);
    }

    @Override
    protected Observable<LoginInfo> parseResult(String result) {
        // If the body is empty, loginInfo is null and the next line throws before any session
        // value changes.
        LoginInfo loginInfo = new Gson().fromJson(result, LoginInfo.class);
        VPanelLoginSession.setAccessToken(loginInfo.getAccessToken());
        VPanelLoginSession.setUserId(loginInfo.getUserId());
        // The display name from the reply is stored as the session's nick name.
        VPanelLoginSession.setNickName(loginInfo.getDisplayName());
        return Observable.just(loginInfo);
    }
}
