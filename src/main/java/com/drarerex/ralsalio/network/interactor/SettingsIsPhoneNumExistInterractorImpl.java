/*
 * Sends a PhoneNumIsExistParameter and parses the JSON reply into a PhoneNumIsExistInfo with Gson,
 * passing that single object on to the subscriber.
 */
package com.drarerex.ralsalio.network.interactor;

import com.google.gson.Gson;
import com.drarerex.ralsalio.network.base.AbstractInteractor;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.base.RxExecutor;
import com.drarerex.ralsalio.network.bean.PhoneNumIsExistInfo;
import com.drarerex.ralsalio.network.parameters.PhoneNumIsExistParameter;

import io.reactivex.Observable;

public class SettingsIsPhoneNumExistInterractorImpl extends AbstractInteractor<PhoneNumIsExistInfo, PhoneNumIsExistParameter> {

    public SettingsIsPhoneNumExistInterractorImpl(RxExecutor threadExecutor, RxExecutor mainExecutor, Repository<PhoneNumIsExistParameter> repository) {
        super(threadExecutor, mainExecutor, repository);
    }

    @Override
    protected Observable<PhoneNumIsExistInfo> parseResult(String result) {
        // Gson fills fields from matching JSON keys. A malformed body throws JsonSyntaxException
        // here, and an empty one gives null, which Observable.just rejects with a
        // NullPointerException.
        PhoneNumIsExistInfo PnIsExistInfo = new Gson().fromJson(result, PhoneNumIsExistInfo.class);
        return Observable.just(PnIsExistInfo);
    }
}
