/*
 * Runs an update-user-name request through AbstractInteractor, taking an UpdateUserNameParameter
 * and producing a Boolean result.
 */
package com.drarerex.ralsalio.network.interactor;

import com.drarerex.ralsalio.network.base.AbstractInteractor;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.base.RxExecutor;
import com.drarerex.ralsalio.network.parameters.UpdateUserNameParameter;

import io.reactivex.Observable;

public class UpdateUserNameInterractorImpl extends AbstractInteractor<Boolean, UpdateUserNameParameter> {
    public UpdateUserNameInterractorImpl(RxExecutor subscribeExecutor, RxExecutor observeExecutor, Repository<UpdateUserNameParameter> repository) {
        super(subscribeExecutor, observeExecutor, repository);
    }

    @Override
    protected Observable<Boolean> parseResult(String result) {
        // The response text is not inspected: whatever string arrives here, exactly one true is
        // emitted.
        return Observable.just(true);
    }
}
