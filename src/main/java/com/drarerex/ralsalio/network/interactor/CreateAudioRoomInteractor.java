/*
 * Sends the create-audio-room request, which takes no parameters (Void), and reports success with
 * an empty CreateAudioRoomResult.
 */
package com.drarerex.ralsalio.network.interactor;

import com.drarerex.ralsalio.network.base.AbstractInteractor;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.base.RxExecutor;
import com.drarerex.ralsalio.network.bean.CreateAudioRoomResult;

import io.reactivex.Observable;

public class CreateAudioRoomInteractor
        extends AbstractInteractor<CreateAudioRoomResult, Void> {

    public CreateAudioRoomInteractor(RxExecutor ioExecutor, RxExecutor uiExecutor,
            Repository<Void> repository) {
        super(ioExecutor, uiExecutor, repository);
    }

    @Override
    protected Observable<CreateAudioRoomResult> parseResult(String json) {
        return Observable.just(new CreateAudioRoomResult());

    }
}
