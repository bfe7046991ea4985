/*
 * Creates a meeting and then joins it in one chain. The base class sends the create request with
 * CreateMeetingParameter, and parseResult decodes the created MeetingInfo. It then passes that
 * MeetingInfo to a VPanel2RequestObserver through onResult and sends a join request built from the
 * new meeting id and the stored parameters. A successful join yields the joined MeetingInfo; a
 * failed join first goes through handleAuthError and then becomes an error from buildThrowable.
 */
package com.drarerex.ralsalio.network.interactor;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.drarerex.ralsalio.network.base.AbstractInteractor;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.base.RxExecutor;
import com.drarerex.ralsalio.network.base.VPanel2RequestObserver;
import com.drarerex.ralsalio.network.base.VPanelObserver;
import com.drarerex.ralsalio.network.bean.MeetingInfo;
import com.drarerex.ralsalio.network.bean.VPanelResponse;
import com.drarerex.ralsalio.network.parameters.CreateMeetingParameter;
import com.drarerex.ralsalio.network.parameters.JoinMeetingParameter;
import com.drarerex.ralsalio.network.repository.JoinMeetingRepositoryImpl;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class CreateAndJoinMeetingInteractorImpl
    extends AbstractInteractor<MeetingInfo, CreateMeetingParameter> {

  /**
   * Created in the constructor and separate from the create repository passed to super, so both
   * requests can come from one interactor.
   */
  private Repository<JoinMeetingParameter> joinMeetingRepository;
  /**
   * Shared with parseResult. A later execute on the same instance replaces it, so onResult goes to
   * whichever observer was passed last.
   */
  private VPanelObserver<MeetingInfo> observer;

  public CreateAndJoinMeetingInteractorImpl(RxExecutor ioExecutor, RxExecutor uiExecutor,
      Repository<CreateMeetingParameter> repository) {
    super(ioExecutor, uiExecutor, repository);
    joinMeetingRepository = new JoinMeetingRepositoryImpl();
  }

  @Override public void execute(CreateMeetingParameter params, VPanelObserver<MeetingInfo> observer) {
    // Must be stored before super.execute, because parseResult runs inside that call's chain and
    // reads this field.
    this.observer = observer;
    super.execute(params, observer);
  }

  /**
   * Builds the join request from the created meeting id and from getParams(). The display name is
   * set only when it is non-empty.
   */
  private Observable<VPanelResponse<String>> requestJoinMeeting(@NonNull MeetingInfo meetingInfo) {
    JoinMeetingParameter joinMeetingParameter = new JoinMeetingParameter();
    joinMeetingParameter.setMeetingId(meetingInfo.getMeetingId());
    final String displayName = getParams().getDisplayName();
    if (!TextUtils.isEmpty(displayName)) {
      joinMeetingParameter.setName(displayName);
    }
    if (getParams() != null) {
      joinMeetingParameter.setPassword(getParams().getPassword());
    }
    final CreateMeetingParameter param = getParams();
    joinMeetingParameter.setVideoOn(param.isLocked());
    joinMeetingParameter.setAudioOn(param.isVideoOn());

    return joinMeetingRepository.request(joinMeetingParameter);
  }

  /**
   * The create response body is decoded first; its MeetingInfo is then replaced in the stream by
   * the join request's outcome.
   */
  @Override protected Observable<MeetingInfo> parseResult(String json) {
    return Observable.just(new Gson().fromJson(json, MeetingInfo.class))
        .doOnNext(new Consumer<MeetingInfo>() {
          // The created meeting goes to onResult before the join is sent.
          @Override public void accept(MeetingInfo created) {
            // Observers that are not VPanel2RequestObserver never see the created meeting, only
            // the final joined one.
            if (observer instanceof VPanel2RequestObserver) {
              ((VPanel2RequestObserver<?, MeetingInfo>) observer).onResult(created);
            }
          }
        })
        .flatMap(new Function<MeetingInfo, ObservableSource<VPanelResponse<String>>>() {
          @Override public ObservableSource<VPanelResponse<String>> apply(@NonNull
              MeetingInfo meetingInfo) throws Exception {
            return requestJoinMeeting(meetingInfo);
          }
        })
        .flatMap(new Function<VPanelResponse<String>, ObservableSource<MeetingInfo>>() {
          @Override public ObservableSource<MeetingInfo> apply(@NonNull
              VPanelResponse<String> response) throws Exception {
            // On success the join result string is decoded with Gson into a second MeetingInfo,
            // which replaces the created one downstream.
            if (response.isStatus()) {
              final MeetingInfo meetingInfo =
                  new Gson().fromJson(response.getResult(), MeetingInfo.class);
              String meeting = "handleResponse: meetingInfo = " + meetingInfo.toString();
              return Observable.just(meetingInfo);
            } else {
              // handleAuthError runs before the error is emitted, so auth-related codes are dealt
              // with even though the chain then fails.
              handleAuthError(response.getErrorCode());
              return Observable.error(buildThrowable(response.getErrorCode()));
            }
          }
        });
  }
}
