/*
 * Runs the change-password request through AbstractInteractor and reports plain success. The
 * response body is ignored, and a single true value is emitted.
 */
package com.drarerex.ralsalio.network.interactor;

import com.drarerex.ralsalio.network.base.AbstractInteractor;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.base.RxExecutor;
import com.drarerex.ralsalio.network.parameters.ChangePwdParameter;
import com.drarerex.ralsalio.network.parameters.JoinMeetingParameter;
import com.drarerex.ralsalio.network.repository.JoinMeetingRepositoryImpl;

import io.reactivex.Observable;

/**
 * 修改密码
 */
public class ChangePwdInteractorImpl
    extends AbstractInteractor<Boolean, ChangePwdParameter> {

  private Repository<JoinMeetingParameter> joinMeetingRepository;

  public ChangePwdInteractorImpl(RxExecutor ioExecutor, RxExecutor uiExecutor,
      Repository<ChangePwdParameter> repository) {
    super(ioExecutor, uiExecutor, repository);
    joinMeetingRepository = new JoinMeetingRepositoryImpl();
  }

  /**
   * The json argument is never read. Each call yields a single true, so callers learn only that
   * this step was reached.
   */
  @Override protected Observable<Boolean> parseResult(String json) {
    return Observable.just(true);
  }
}
