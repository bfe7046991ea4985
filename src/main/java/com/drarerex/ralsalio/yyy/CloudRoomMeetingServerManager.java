/*
 * Sends one request that binds a meeting id to its numeric video meeting id and reports the
 * outcome to an optional callback.
 */
package com.drarerex.ralsalio.yyy;

import android.annotation.SuppressLint;

import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.api.VpanelHttpApi;
import com.drarerex.ralsalio.network.bean.VPanelResponse;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class CloudRoomMeetingServerManager {
    /**
     * Used only through the static method, since the private constructor blocks instances.
     */
    private CloudRoomMeetingServerManager() {

    }

    @SuppressLint("CheckResult")
    public static void bindMeeting(String meetingId, int meetingIntId, OnCloudHttpApiCallback callback) {
        // The numeric meeting id is sent as a string. The request runs on Schedulers.io() and
        // results are delivered on the main thread.
        Network.getRetrofit().create(VpanelHttpApi.class)
                .bindVideoMeetingId(meetingId,"" + meetingIntId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<VPanelResponse>() {
                    @Override
                    public void accept(VPanelResponse vPanelResponse) throws Exception {
                        // A reply whose status is false becomes a VPanelThrowable built from its
                        // error code, so both server rejections and transport errors reach
                        // onError.
                        if (!vPanelResponse.isStatus()) {
                            VPanelThrowable exception = new VPanelThrowable(vPanelResponse.getErrorCode());
                            if (callback != null) {
                                callback.onError(exception);
                            }
                        } else {
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Network and parsing failures go to onError unchanged; with a null
                        // callback every outcome is dropped.
                        if (callback != null) {
                            callback.onError(throwable);
                        }
                    }
                });
    }

    /**
     * onSuccess carries no data; onError gets either a VPanelThrowable or the raw Throwable.
     */
    public interface OnCloudHttpApiCallback {
        void onSuccess();

        void onError(Throwable e);

    }
}
