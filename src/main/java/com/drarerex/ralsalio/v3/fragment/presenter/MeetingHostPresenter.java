/*
 * Fetches today's meetings and passes either a non-empty list or null to an optional callback.
 * loadMeetingList sends one Retrofit request on an io thread and observes it on the main thread.
 * The loading flag makes repeated calls return while a request is pending, and cancel disposes the
 * request and clears the flag. Success is judged by the error code, not only by the status flag.
 * The callback may be unset, so each delivery checks it first.
 */
package com.drarerex.ralsalio.v3.fragment.presenter;

import android.text.TextUtils;

import com.drarerex.ralsalio.FragmentGlobal;
import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.api.VpanelHttpApiV3;
import com.drarerex.ralsalio.network.bean.MeetingListResult;
import com.drarerex.ralsalio.v3.utils.VpanelHttpV3ErrorUtil;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class MeetingHostPresenter {

    private OnMeetingHostCallback callback;

    public void setCallback(OnMeetingHostCallback callback) {
        this.callback = callback;
    }

    private Disposable subscription;
    /**
     * True while a request is in flight. Both consumers reset it first, and cancel resets it too.
     */
    boolean loading = false;

    public interface OnMeetingHostCallback {
        void onMeetingListLoaded(List<MeetingListResult.ResultBean.MeetingListBean> meetingList);
    }

    /**
     * Success means an error code equal to "0", ignoring case. A null or empty code counts as
     * failure, so "0" passes while "" or "1" fails.
     */
    private boolean isSuccess(MeetingListResult meetingListResult) {
        return !TextUtils.isEmpty(meetingListResult.getErrorCode()) && meetingListResult.getErrorCode().equalsIgnoreCase("0");
    }

    /**
     * Unlike the other loads, this one needs no callback to start, and the request takes no access
     * token argument; a result that arrives with no callback set is dropped.
     */
    public void loadMeetingList() {

        if (loading) {
            return;
        }

        loading = true;

        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }

        subscription = Network.getRetrofit().create(VpanelHttpApiV3.class).getTodayMeetings()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MeetingListResult>() {
                               @Override
                               public void accept(MeetingListResult meetingListResult) throws Exception {
                                   loading = false;

                                   String result = "accept: meetingListResult = " + meetingListResult.toString();
                                   // 上半部分逻辑：处理基础错误判断、回调null
                                   if (!meetingListResult.isStatus() &&
                                           VpanelHttpV3ErrorUtil.handleVpanelError(FragmentGlobal.context,
                                                   meetingListResult.getErrorCode(),
                                                   meetingListResult.getError())) {
                                       // A server error consumed by handleVpanelError only
                                       // dismisses the loading indicator; the callback is not
                                       // told.
                                       LoadingUtil.dismissLoading();
                                       return;
                                   }
                                   if (callback == null) {
                                       return;
                                   }

                                   // A list is delivered only when all three checks hold. A
                                   // non-"0" code, a missing result or an empty list each become
                                   // null.
                                   if (isSuccess(meetingListResult) && meetingListResult.getResult() != null && meetingListResult.getResult().getMeetingList().size() > 0) {
                                       List<MeetingListResult.ResultBean.MeetingListBean> meetingList = meetingListResult.getResult().getMeetingList();
                                       callback.onMeetingListLoaded(meetingList);
                                   } else {
                                       // 返回空数据
                                       callback.onMeetingListLoaded(null);
                                   }
                               }
                           }

                        ,
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                loading = false;

                                throwable.printStackTrace();
                                // On a transport failure, the loading indicator is dismissed and
                                // the shared handler reports the error before the callback gets
                                // null.
                                LoadingUtil.dismissLoading();
                                VpanelHttpV3ErrorUtil.handleHttpError(throwable,FragmentGlobal.context);

                                if (callback != null) {
                                    callback.onMeetingListLoaded(null);
                                }
                            }
                        });
    }

    /**
     * Clearing loading here lets the next loadMeetingList send a new request even though the
     * disposed one never answered.
     */
    public void cancel() {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        loading = false;
    }
}
