/*
 * Sends a String parameter and maps the JSON reply onto an InviteCodeResult with Gson, emitting
 * that one object.
 */
package com.drarerex.ralsalio.network.interactor;

import com.google.gson.Gson;
import com.drarerex.ralsalio.network.base.AbstractInteractor;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.base.RxExecutor;
import com.drarerex.ralsalio.network.bean.InviteCodeResult;

import io.reactivex.Observable;

public class GetInviteLinkInteractor extends AbstractInteractor<InviteCodeResult, String> {

    public GetInviteLinkInteractor(RxExecutor threadExecutor, RxExecutor mainExecutor, Repository<String> repository) {
        super(threadExecutor, mainExecutor, repository);
    }

    /**
     * A new Gson is built on each call. Malformed JSON throws from here and does not reach the
     * subscriber as data.
     */
    @Override
    protected Observable<InviteCodeResult> parseResult(String result) {
        InviteCodeResult inviteCodeResult = new Gson().fromJson(
                result, InviteCodeResult.class);
        // For an empty body Gson returns null, and Observable.just rejects null with a
        // NullPointerException.
        return Observable.just(inviteCodeResult);
    }
}
