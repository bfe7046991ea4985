/*
 * Sends the check-password request through AbstractInteractor and decodes the response body with
 * Gson into a CheckPasswordInfo that is emitted once.
 */
package com.drarerex.ralsalio.network.interactor;

import com.google.gson.Gson;
import com.drarerex.ralsalio.network.base.AbstractInteractor;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.base.RxExecutor;
import com.drarerex.ralsalio.network.bean.CheckPasswordInfo;
import com.drarerex.ralsalio.network.parameters.CheckPwdParameter;

import io.reactivex.Observable;

public class CheckPasswordInteractorImpl
    extends AbstractInteractor<CheckPasswordInfo, CheckPwdParameter> {

  public CheckPasswordInteractorImpl(RxExecutor ioExecutor, RxExecutor uiExecutor,
      Repository<CheckPwdParameter> repository) {
    super(ioExecutor, uiExecutor, repository);
  }

  /**
   * A new Gson is made on each call. A malformed body makes Gson throw right here, before any
   * Observable is returned.
   */
  @Override protected Observable<CheckPasswordInfo> parseResult(String json) {
    CheckPasswordInfo info = new Gson().fromJson(json, CheckPasswordInfo.class);
    return Observable.just(info);
  }
}
