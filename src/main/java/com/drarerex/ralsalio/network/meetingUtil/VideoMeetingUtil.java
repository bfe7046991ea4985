/*
 * A response counts as a success only when its status is true and its parsed result has a
 * non-empty videoMeetingId; anything else, including network errors, is turned into an error that
 * the retry handler acts on. The value, error and completion handlers share a one-element flag
 * array, so a chain that finishes without reporting anything still ends in onFailure. The
 * subscription is not returned, so callers cannot stop a request once it has started.
 */
package com.drarerex.ralsalio.network.meetingUtil;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.bean.VPanelResponse;
import com.drarerex.ralsalio.network.bean.VideoMeetingResult;
import com.drarerex.ralsalio_phone.utils.Logger4Board;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * Fetches the video meeting id for the given meeting, retrying on failure. The result is reported
 * once on the main thread.
 */
public class VideoMeetingUtil {

    /**
     * The callback may be null, in which case the outcome is dropped silently.
     */
    @SuppressLint("CheckResult")
    public static void getVideoMeetingId(String meetingId, OnVideoMeetingCallback callback) {
        // Each call keeps its own flag, which lets the completion action tell whether that call's
        // callback already ran.
        final boolean[] callbackInvoked = {false};
        Network.getApi().getVideoMeetingId(meetingId)
                .subscribeOn(Schedulers.io()).flatMap(new Function<VPanelResponse<String>, ObservableSource<VPanelResponse<String>>>() {
            @Override
            public ObservableSource<VPanelResponse<String>> apply(VPanelResponse<String> stringVPanelResponse) throws Exception {
                // A failed status and a missing id both become a plain Throwable, so the retry
                // handler treats them the same way as a network error.
                if (stringVPanelResponse.isStatus()) {
                    VideoMeetingResult videoMeetingResult = new Gson().fromJson(stringVPanelResponse.getResult(), VideoMeetingResult.class);
                    // The null check covers Gson returning null for the result string.
                    if (videoMeetingResult == null || TextUtils.isEmpty(videoMeetingResult.getVideoMeetingId())) {
                        return Observable.error(new Throwable("retry get videoMeetingId"));
                    } else {
                        return Observable.just(stringVPanelResponse);
                    }
                } else {
                    return Observable.error(new Throwable("retry get videoMeetingId"));
                }
            }
        }).retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(Observable<Throwable> throwableObservable) throws Exception {
                // Each of the first three errors is paired with a number and schedules a new
                // attempt 1.5 seconds later. Once the range of three is used up, the retry handler
                // completes, which ends the chain with no value rather than with an error, so in
                // that case the completion action below is what reports the failure.
                return throwableObservable.zipWith(Observable.range(1, 3), new BiFunction<Throwable, Integer, Integer>() {
                    @Override
                    public Integer apply(@NonNull Throwable throwable, @NonNull Integer integer) throws Exception {
                        // Every error that gets paired with a retry number is printed and also
                        // written to the board debug log.
                        throwable.printStackTrace();
                        Logger4Board.getInstance().writeDebugLog(throwable.getMessage());
                        return integer;
                    }
                }).flatMap(new Function<Integer, ObservableSource<Long>>() {
                    @Override
                    public ObservableSource<Long> apply(@NonNull Integer integer) {
                        return Observable.timer(1500, TimeUnit.MILLISECONDS);
                    }
                });
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<VPanelResponse<String>>() {
                                                          @Override
                                                          public void accept(VPanelResponse<String> stringVPanelResponse) throws Exception {
                                                              if (stringVPanelResponse.isStatus()) {
                                                                  if (callback != null){
                                                                      // The flag is set before the callback runs because
                                                                      // the completion action runs right after a delivered
                                                                      // value and would otherwise add an onFailure after
                                                                      // the onSuccess.
                                                                      callbackInvoked[0] = true;
                                                                      // The result JSON is parsed a second time to read
                                                                      // the id; the flatMap above has already made sure
                                                                      // that id is non-empty.
                                                                      VideoMeetingResult videoMeetingResult = new Gson().fromJson(
                                                                              stringVPanelResponse.getResult(),
                                                                              VideoMeetingResult.class);
                                                                      callback.onSuccess(videoMeetingResult.getVideoMeetingId());
                                                                  }
                                                              }else {
                                                                  if (callback != null){
                                                                      callbackInvoked[0] = true;
                                                                      callback.onFailure();
                                                                  }
                                                              }
                                                          }
                                                      }, new Consumer<Throwable>() {
                                                          @Override
                                                          public void accept(Throwable throwable) throws Exception {
                                                              // An error that gets past the retry handler is
                                                              // reported as a failure; onError ends the chain, so
                                                              // the completion action does not run after it.
                                                              if (callback != null){
                                                                  callbackInvoked[0] = true;
                                                                  callback.onFailure();
                                                              }
                                                          }
                                                      }, new Action() {
                                                          @Override
                                                          public void run() throws Exception {
                                                              // This branch covers a completion with no callback
                                                              // made, such as when the retry range runs out.
                                                              if (!callbackInvoked[0]){
                                                                  if (callback!=null){
                                                                      callback.onFailure();
                                                                  }
                                                              }
                                                          }
                                                      }
        );
    }

    /**
     * Both methods are called on the Android main thread.
     */
    public interface OnVideoMeetingCallback {

        void onSuccess(String videoMeetingId);

        void onFailure();
    }
}
