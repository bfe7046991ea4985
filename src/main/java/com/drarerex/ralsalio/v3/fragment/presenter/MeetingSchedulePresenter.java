/*
 * Drives a schedule view with two independent loads. One fetches the attend days from the Sunday
 * of the current week to a date derived from one month ahead; the other fetches the meetings for
 * one chosen date. Each load sends a Retrofit request with the session access token on an io
 * thread, observes on the main thread, and keeps its own Disposable, so a new call replaces the
 * older request. The meeting load also tracks the date in flight to drop repeated calls. cancel
 * disposes both requests, and the callback set by the constructor or setCallback is read when each
 * response arrives.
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

public class MeetingSchedulePresenter {
    /**
     * Must be non-null for either load to start. Consumers read it at delivery time.
     */
    private OnMeetingScheduleCallback callback;
    // 签到日相关
    private Disposable attendDaysSubscription;

    // 签到日列表相关
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Handle of the latest meeting request; it is disposed when another date is requested or on
     * cancel.
     */
    private Disposable meetingsSubscription;
    /**
     * True from the start of a meeting request until a consumer runs or cancel is called.
     */
    boolean loadingMeetings = false;
    /**
     * Date of the most recent meeting request. It is only compared while loadingMeetings is true,
     * so the value left behind after cancel has no effect.
     */
    private String loadingDate;

    /**
     * Both methods run on the main thread. A null argument covers failures, and for attend days it
     * also covers an empty list.
     */
    public interface OnMeetingScheduleCallback {
        void onAttendDaysLoaded(List<String> attendDays);
        void onMeetingsLoaded(List<MeetingListResult.ResultBean.MeetingListBean> meetingList);
    }

    public MeetingSchedulePresenter(OnMeetingScheduleCallback callback) {
        this.callback = callback;
    }

    /**
     * Steps back from today to the Sunday that starts the week, using DAY_OF_WEEK, where Sunday is
     * 1. For a Wednesday, 4 - 1 = 3, so three days are subtracted; on a Sunday the difference is 0
     * and today is returned. The result uses the shared yyyy-MM-dd formatter.
     */
    private String getCurrentWeekSunday() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        // 获取当前是星期几，星期日是1，星期一是2，以此类推
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        // 计算距离本周日的天数
        int daysUntilSunday = dayOfWeek - Calendar.SUNDAY;

        if (daysUntilSunday != 0) {
            calendar.add(Calendar.DAY_OF_MONTH, -daysUntilSunday);
        }

        return dateFormat.format(calendar.getTime());
    }

    /**
     * Moves one month ahead, then subtracts as many days as WEEK_OF_MONTH reports for that day,
     * unless it reports 7. If the day one month ahead lies in week 3 of its month, the result is
     * three days before it. WEEK_OF_MONTH depends on the default locale's first day of the week.
     */
    private String getNextMonthSaturday() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        // 进入下个月
        calendar.add(Calendar.MONTH, 1);

        // 按下个月这一天所在的周数往前退相应天数
        int weekOfMonth = calendar.get(Calendar.WEEK_OF_MONTH);

        if (weekOfMonth != 7) {
            calendar.add(Calendar.DAY_OF_MONTH, -weekOfMonth);
        }

        return dateFormat.format(calendar.getTime());
    }

    /**
     * Shifts today by one year forward or back and returns it as yyyy-MM-dd, logging the value.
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
     * Returns without a request when no callback is set. Both range bounds are computed from the
     * current date at call time.
     */
    public void loadAttendDays() {
        if (callback == null) {
            return;
        }
        String curSunday = getCurrentWeekSunday();
        String nextMonthSaturday = getNextMonthSaturday();
        String s = "getAttendDays: curSunday = " + curSunday + " , nextMonthSaturday = " + nextMonthSaturday;

        // Drops the previous attend-days request so only the latest range reaches the callback.
        if (attendDaysSubscription != null && !attendDaysSubscription.isDisposed()) {
            attendDaysSubscription.dispose();
        }

        attendDaysSubscription = Network.getRetrofit()
                .create(VpanelHttpApiV3.class)
                .getAttendDays(VPanelLoginSession.getAccessToken(), curSunday, nextMonthSaturday)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<BaseRequstResultBeanV3<MeetingScheduleAttendDayBean>>() {
                            @Override
                            public void accept(BaseRequstResultBeanV3<MeetingScheduleAttendDayBean> meetingScheduleAttendDayBeanBaseRequstResultBeanV3) throws Exception {
                                if (meetingScheduleAttendDayBeanBaseRequstResultBeanV3 == null) {
                                    callback.onAttendDaysLoaded(null);
                                    return;
                                }
                                // A server error consumed by handleVpanelError only dismisses the
                                // loading indicator here, and onAttendDaysLoaded is not called.
                                if (!meetingScheduleAttendDayBeanBaseRequstResultBeanV3.isStatus() &&
                                        VpanelHttpV3ErrorUtil.handleVpanelError(FragmentGlobal.context,
                                                meetingScheduleAttendDayBeanBaseRequstResultBeanV3.getErrorCode(),
                                                meetingScheduleAttendDayBeanBaseRequstResultBeanV3.getError())) {
                                    LoadingUtil.dismissLoading();
                                    return;
                                }
                                String result = "pj--getAttendDays(): meetingScheduleAttendDayBean = " + meetingScheduleAttendDayBeanBaseRequstResultBeanV3.toString();

                                if (!meetingScheduleAttendDayBeanBaseRequstResultBeanV3.isStatus()) {
                                    callback.onAttendDaysLoaded(null);
                                    return;
                                }

                                MeetingScheduleAttendDayBean meetingScheduleAttendDayBean = meetingScheduleAttendDayBeanBaseRequstResultBeanV3.getResult();
                                if (meetingScheduleAttendDayBean == null) {
                                    callback.onAttendDaysLoaded(null);
                                    return;
                                }

                                List<String> attendDays = meetingScheduleAttendDayBean.getAttendDays();
                                // An empty list is reported as null, matching the other failure
                                // cases.
                                if (attendDays == null || attendDays.isEmpty()) {
                                    callback.onAttendDaysLoaded(null);
                                    return;
                                }
                                callback.onAttendDaysLoaded(attendDays);
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // On a transport failure, the loading indicator is dismissed and
                                // the shared handler reports the error; the callback is not
                                // called.
                                throwable.printStackTrace();
                                LoadingUtil.dismissLoading();
                                VpanelHttpV3ErrorUtil.handleHttpError(throwable, FragmentGlobal.context);
                            }
                        }
                );
    }

    /**
     * Formats today with the same yyyy-MM-dd pattern the date arguments use, and logs it.
     */
    public String getCurrentDay() {
        Date currentDate = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String result = sdf.format(currentDate);
        LogUtil.error("pj--getCurrentDay():result=" + result);
        return result;
    }

    /**
     * The date string is sent unchanged. While one date is loading, a call for the same date is
     * dropped; a call for another date cancels the pending request, so the delivered list belongs
     * to the last date requested.
     */
    public void loadMeetingsByDate(String date) {
        if (callback == null) {
            return;
        }

        // Both conditions must hold for the call to be dropped. A repeat while idle goes through,
        // and so does a different date while busy.
        if (loadingMeetings && date.equals(loadingDate)) {
            return;
        }

        // Recorded before subscribing, so a repeat call made while this request is pending is
        // caught by the check above.
        loadingMeetings = true;
        loadingDate = date;

        // Disposing here means the earlier date's response never reaches onMeetingsLoaded.
        if (meetingsSubscription != null && !meetingsSubscription.isDisposed()) {
            meetingsSubscription.dispose();
        }

        // The access token, the date string and the literal flag are sent unchanged.
        meetingsSubscription = Network.getRetrofit()
                .create(VpanelHttpApiV3.class)
                .getMeetingsByDate(VPanelLoginSession.getAccessToken(), date, true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<BaseRequstResultBeanV3<MeetingListResult.ResultBean>>() {
                            @Override
                            public void accept(BaseRequstResultBeanV3<MeetingListResult.ResultBean> meetingResultBeanBaseRequstResultBeanV3) throws Exception {

                                // Cleared before any early return, so each completed response
                                // frees the next call for the same date.
                                loadingMeetings = false;

                                if (meetingResultBeanBaseRequstResultBeanV3 == null) {
                                    callback.onMeetingsLoaded(null);
                                    return;
                                }
                                if (!meetingResultBeanBaseRequstResultBeanV3.isStatus() &&
                                        VpanelHttpV3ErrorUtil.handleVpanelError(FragmentGlobal.context,
                                                meetingResultBeanBaseRequstResultBeanV3.getErrorCode(),
                                                meetingResultBeanBaseRequstResultBeanV3.getError())) {
                                    // Unlike loadAttendDays, a consumed server error still reports
                                    // null. Each completed meeting request therefore ends in
                                    // exactly one onMeetingsLoaded call.
                                    callback.onMeetingsLoaded(null);
                                    return;
                                }
                                String result = "pj--getMeetingsByDate(): meetingScheduleAttendDayBean = " + meetingResultBeanBaseRequstResultBeanV3.toString();

                                if (!meetingResultBeanBaseRequstResultBeanV3.isStatus()) {
                                    callback.onMeetingsLoaded(null);
                                    return;
                                }

                                MeetingListResult.ResultBean meetingResultBean = meetingResultBeanBaseRequstResultBeanV3.getResult();
                                if (meetingResultBean == null) {
                                    callback.onMeetingsLoaded(null);
                                    return;
                                }

                                // The list is passed through as given, so it may be empty or null
                                // here, unlike the attend days.
                                List<MeetingListResult.ResultBean.MeetingListBean> meetingList = meetingResultBean.getMeetingList();
                                callback.onMeetingsLoaded(meetingList);
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Reset first, so a failure does not block later requests for
                                // the same date.
                                loadingMeetings = false;

                                throwable.printStackTrace();

                                // The callback is told before the loading indicator is dismissed
                                // and the shared error handler runs.
                                callback.onMeetingsLoaded(null);
                                LoadingUtil.dismissLoading();
                                VpanelHttpV3ErrorUtil.handleHttpError(throwable, FragmentGlobal.context);
                            }
                        }
                );
    }

    /**
     * Disposes whichever requests are pending, so neither callback method runs for them.
     * loadingDate is kept, but it is ignored once loadingMeetings is false.
     */
    public void cancel() {
        if (attendDaysSubscription != null && !attendDaysSubscription.isDisposed()) {
            attendDaysSubscription.dispose();
        }

        if (meetingsSubscription != null && !meetingsSubscription.isDisposed()) {
            meetingsSubscription.dispose();
        }
        loadingMeetings = false;
    }

    // 设置回调的方法
    public void setCallback(OnMeetingScheduleCallback callback) {
        // The new callback is used by later loads and also receives responses still pending.
        this.callback = callback;
    }
}
