/*
 * Fetches the attend days from today up to the same day next year and hands them to one registered
 * callback. loadAttendDays builds both bounds with the date helpers and sends them with the
 * session access token through Retrofit. The request runs on an io thread, and the result is
 * delivered on the Android main thread. Only one request is kept: a new load, or clearing the
 * callback, disposes the pending one. Set a non-null callback with setCallback before calling
 * loadAttendDays, or the load does nothing.
 */
package com.drarerex.ralsalio.v3.fragment.presenter;

import com.drarerex.ralsalio.FragmentGlobal;
import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.api.VpanelHttpApiV3;
import com.drarerex.ralsalio.network.bean.BaseRequstResultBeanV3;
import com.drarerex.ralsalio.network.bean.MeetingListResult;
import com.drarerex.ralsalio.network.bean.MeetingScheduleAttendDayBean;
import com.drarerex.ralsalio.v3.utils.VpanelHttpV3ErrorUtil;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.drarerex.ralsalio_phone.utils.LogUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ChooseTimePresenter {
    /**
     * Read when the response arrives, not when the request starts; setCallback(null) disposes a
     * pending request, so its response is dropped instead of reaching a null callback.
     */
    private OnMeetingScheduleCallback attendDaysCallback;
    // 签到日相关
    private Disposable disposableAttendDays;

    /**
     * Receives attend-day results on the main thread. A null argument stands for a missing body,
     * an unhandled error status, a missing result or an empty list.
     */
    public interface OnMeetingScheduleCallback {
        void onAttendDaysLoaded(List<String> attendDays);

        void onMeetingsLoaded(List<MeetingListResult.ResultBean.MeetingListBean> meetingList);
    }

    /**
     * Shifts today by one year forward or back and formats it as yyyy-MM-dd in the default locale
     * and time zone, logging the result. Calendar keeps the month and clamps the day, so a leap
     * day maps to the last day of February.
     */
    private String getAdjacentYearDate(boolean isNext) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, isNext ? 1 : -1); // 加一年或减一年
        Date resultDate = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String result = sdf.format(resultDate);

        LogUtil.error("pj--" + (isNext ? "下年=" : "上一年=") + result);
        return result;
    }

    /**
     * No callback means no request is sent. The range runs from getCurrentDay to
     * getAdjacentYearDate(true), and both bounds use the same pattern.
     */
    public void loadAttendDays() {
        if (attendDaysCallback == null) {
            return;
        }
        // Drops the previous request so only the latest one can reach the callback.
        if (disposableAttendDays != null && !disposableAttendDays.isDisposed()) {
            disposableAttendDays.dispose();
        }
        disposableAttendDays = Network.getRetrofit()
                .create(VpanelHttpApiV3.class)
                .getAttendDays(VPanelLoginSession.getAccessToken(), getCurrentDay(),getAdjacentYearDate(true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<BaseRequstResultBeanV3<MeetingScheduleAttendDayBean>>() {
                            @Override
                            public void accept(BaseRequstResultBeanV3<MeetingScheduleAttendDayBean> meetingScheduleAttendDayBeanBaseRequstResultBeanV3) throws Exception {
                                if (meetingScheduleAttendDayBeanBaseRequstResultBeanV3 == null) {
                                    attendDaysCallback.onAttendDaysLoaded(null);
                                    return;
                                }
                                // handleVpanelError decides whether this server error is consumed
                                // here. When it returns true, only the loading indicator is
                                // dismissed and the callback hears nothing; otherwise the status
                                // check below reports null.
                                if (!meetingScheduleAttendDayBeanBaseRequstResultBeanV3.isStatus() &&
                                        VpanelHttpV3ErrorUtil.handleVpanelError(FragmentGlobal.context,
                                                meetingScheduleAttendDayBeanBaseRequstResultBeanV3.getErrorCode(),
                                                meetingScheduleAttendDayBeanBaseRequstResultBeanV3.getError())) {
                                    LoadingUtil.dismissLoading();
                                    return;
                                }
                                String result = "pj--getAttendDays(): meetingScheduleAttendDayBean = " + meetingScheduleAttendDayBeanBaseRequstResultBeanV3.toString();

                                if (!meetingScheduleAttendDayBeanBaseRequstResultBeanV3.isStatus()) {
                                    attendDaysCallback.onAttendDaysLoaded(null);
                                    return;
                                }

                                MeetingScheduleAttendDayBean meetingScheduleAttendDayBean = meetingScheduleAttendDayBeanBaseRequstResultBeanV3.getResult();
                                if (meetingScheduleAttendDayBean == null) {
                                    attendDaysCallback.onAttendDaysLoaded(null);
                                    return;
                                }

                                List<String> attendDays = meetingScheduleAttendDayBean.getAttendDays();
                                // An empty list is reported as null, so the callback only has to
                                // test for null.
                                if (attendDays == null || attendDays.isEmpty()) {
                                    attendDaysCallback.onAttendDaysLoaded(null);
                                    return;
                                }
                                attendDaysCallback.onAttendDaysLoaded(attendDays);
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // On a transport or parsing failure, the loading indicator is
                                // dismissed and the shared handler shows the error, but the
                                // callback is not called.
                                throwable.printStackTrace();
                                LoadingUtil.dismissLoading();
                                VpanelHttpV3ErrorUtil.handleHttpError(throwable, FragmentGlobal.context);
                            }
                        }
                );
    }

    public String getCurrentDay() {
        Date currentDate = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String result = sdf.format(currentDate);
        LogUtil.error("pj--getCurrentDay():result=" + result);
        return result;
    }

    /**
     * Clearing the callback also cancels the pending request. Setting a new one keeps the request
     * alive, so its response goes to the new callback.
     */
    public void setCallback(OnMeetingScheduleCallback callback) {
        if (callback == null && disposableAttendDays != null && !disposableAttendDays.isDisposed()) {
            disposableAttendDays.dispose();
        }
        this.attendDaysCallback = callback;
    }
}
