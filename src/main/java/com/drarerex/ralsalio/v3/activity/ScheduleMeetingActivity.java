package com.drarerex.ralsalio.v3.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.drarerex.ralsalio.FragmentGlobal;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.api.VpanelHttpApiV3;
import com.drarerex.ralsalio.network.bean.AttendDaysByMeetingIdResult;
import com.drarerex.ralsalio.network.bean.MeetingListResultByMeetingId;
import com.drarerex.ralsalio.network.bean.MeetingListResultByMeetingId.ResultBean;
import com.drarerex.ralsalio.network.v3.AttendMeetingParameter;
import com.drarerex.ralsalio.v3.Event.RefreshDataEvent;
import com.drarerex.ralsalio.v3.Event.RefreshModifyScheduleEvent;
import com.drarerex.ralsalio.v3.adapter.AddPhoneContactAdapter;
import com.drarerex.ralsalio.v3.adapter.CalendarViewPagerAdapter;
import com.drarerex.ralsalio.v3.addressBook.IndexBar.bean.AddressNamePinYinBean;
import com.drarerex.ralsalio.v3.dialog.MeetingClashDialog;
import com.drarerex.ralsalio.v3.dialog.MeetingIdCrashDialog;
import com.drarerex.ralsalio.v3.presenter.ScheduleMeetingPresenter;
import com.drarerex.ralsalio.v3.presenter.ScheduleMeetingViewV3;
import com.drarerex.ralsalio.v3.utils.VpanelHttpV3ErrorUtil;
import com.drarerex.ralsalio.v3.widget.CalendarDayView;
import com.drarerex.ralsalio.v3.widget.CommonInputBox;
import com.drarerex.ralsalio.v3.widget.CommonSettingItem;
import com.drarerex.ralsalio.v3.widget.CommonToggleItem;
import com.drarerex.ralsalio.v3.widget.CustomAppBar;
import com.drarerex.ralsalio.v3.widget.MyScrollView;
import com.drarerex.ralsalio.v3.widget.VerticalTimePickupView;
import com.drarerex.ralsalio_phone.base.BaseActivity;
import com.drarerex.ralsalio_phone.utils.DensityUtil;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.drarerex.ralsalio_phone.utils.SpUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.Nullable;

public class ScheduleMeetingActivity extends BaseActivity implements ScheduleMeetingViewV3
{
    /**
     * Extra key under which showScheduleSuccess hands the submitted parameter to
     * AttendInfoActivity.
     */
    public static final String ATTEND_MEETING_INFO_KEY = "ATTEND_MEETING_INFO_KEY";

    private static final String DATE_PATTERN = "yyyy-MM-dd";

    private static final String TIME_PATTERN = "HH:mm";

    private CustomAppBar appBar;

    private CommonToggleItem meetingToggleItem;

    private CommonSettingItem startTimeItem;

    private CommonSettingItem durationItem;

    private CommonSettingItem inviteItem;

    private CommonInputBox meetingIdBox;

    private CommonInputBox meetingPwdBox;

    private EditText meetingTitleEdit;

    private ScheduleMeetingPresenter presenter;

    private TextView startTimeView;

    private TextView startDayView;

    private TextView endTimeView;

    private TextView endDayView;

    private TextView durationView;

    /**
     * Start of the booking as 'yyyy-MM-dd HH:mm'; written by initDefaultTime, the modify branches,
     * the start-time picker and the popup's confirm, and read by the submit button.
     */
    private String startTime;

    /**
     * End of the booking in the same format; it is derived from the start plus a duration in
     * initDefaultTime and the modify branches, or taken from the popup's confirm.
     */
    private String endTime;

    /**
     * Date part of endTime, or of the start when no end is set; recomputed by each chooseTime call
     * and reused unchanged by later day clicks in the popup.
     */
    private String endDate;

    /**
     * The default of 30 matches the duration row's initial data '0,2' and the span built by
     * initDefaultTime.
     */
    private long durationMinutes = 30;

    /**
     * dateTimeSaveFormat below uses the same pattern, so a value written by either format parses
     * with the other.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private SimpleDateFormat dateTimeSaveFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Hour labels '00' to '23' plus the hour word, filled by initHourMinuteOptions; the list index
     * is the hour count used by the duration picker.
     */
    private List<String> hourLabels = new ArrayList<>();

    /**
     * One list of the four quarter-hour labels per hour entry, as the options picker's second
     * column expects.
     */
    private List<ArrayList<String>> minuteLabels = new ArrayList<>();

    private PopupWindow timePickerPopup;

    private VerticalTimePickupView timePickupView;

    private TextView currentTimeView;

    private TextView meetingIdView;

    private View rootView;

    private List<String> selectedContacts = new ArrayList<>();

    /**
     * Non-null while editing an existing booking; taken from the intent in onCreate and replaced
     * on each onNewIntent.
     */
    private AttendMeetingParameter modifyParameter;

    /**
     * Last parameter built by the submit button; showScheduleSuccess reads its start time for the
     * modify refresh event.
     */
    private AttendMeetingParameter attendParameter;

    private ViewPager calendarPager;

    private CalendarViewPagerAdapter calendarAdapter;

    /**
     * 'yyyy-MM-dd' of the last day clicked in the calendar, null until the first click;
     * combineWithSelectedDate applies it to confirmed times.
     */
    private String selectedDate;

    /**
     * When true the weekly toggle is forced off and the flag is forwarded to
     * presenter.scheduleMeeting.
     */
    private boolean deleteOnlyThisTime;

    /**
     * Day of the original start in modify mode, passed to presenter.scheduleMeeting on submit.
     */
    private String modifyDate;

    /**
     * Last id read from the input box; set by chooseTime, showPopWindow and submit, and read by
     * loadAttendDaysByMeetingId and the 4007 error path.
     */
    private String meetingId;

    /**
     * Holds the network subscriptions so onDestroy can dispose them in one call.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Keeps the hour and minute of dateTime and replaces its year, month and day with
     * selectedDate, so a time chosen in the popup lands on the day clicked in the calendar.
     * Example: a confirmed time of 09:15 with selectedDate D gives 'D 09:15'. If either parse
     * throws, the input comes back unchanged.
     */
    private String combineWithSelectedDate(String dateTime)
    {
        try
        {
            Date parsedDateTime = dateTimeFormat.parse(dateTime);
            Calendar cal = Calendar.getInstance();
            cal.setTime(parsedDateTime);

            Calendar selectedDateCal = Calendar.getInstance();
            Date selectedDateParsed = dateFormat.parse(selectedDate);
            selectedDateCal.setTime(selectedDateParsed);


            cal.set(Calendar.YEAR, selectedDateCal.get(Calendar.YEAR));
            cal.set(Calendar.MONTH, selectedDateCal.get(Calendar.MONTH));
            cal.set(Calendar.DAY_OF_MONTH, selectedDateCal.get(Calendar.DAY_OF_MONTH));

            return dateTimeFormat.format(cal.getTime());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return dateTime;
        }
    }

    /**
     * DAY_OF_WEEK minus one gives 0 for Sunday through 6 for Saturday, and stepping back that many
     * days lands on the Sunday that opens the current week. Example: on a Wednesday the value is
     * 3, so the result is three days earlier; on a Sunday it is 0 and today is returned.
     */
    private String getWeekStartDate()
    {

        Calendar cal = Calendar.getInstance();
        Date currentDate = new Date();
        cal.setTime(currentDate);
        int dayofWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (dayofWeek != 0)
        {
            cal.add(Calendar.DAY_OF_MONTH, -dayofWeek);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(cal.getTime());
    }

    /**
     * Moves one month ahead, then back to the Sunday of that week using the same 0-to-6 weekday
     * offset, giving the end of the range refreshAttendDays asks for. Example: if the day a month
     * ahead is a Thursday (offset 4), the result is four days before it. Calendar clamps month
     * addition, so from a 31st it first lands on the last day of a shorter month.
     */
    private String getNextMonthWeekStart()
    {
        Calendar cal = Calendar.getInstance();
        Date currentDate = new Date();
        cal.setTime(currentDate);
        cal.add(Calendar.MONTH, 1);
        int weekOfMonth = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (weekOfMonth != 7)
        {
            cal.add(Calendar.DAY_OF_MONTH, -weekOfMonth);
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(cal.getTime());
    }

    /**
     * Renders 'yyyy-MM-dd <weekday> HH:mm' for the start-time row, with the weekday taken from
     * string resources indexed 0 for Sunday through 6 for Saturday.
     */
    private String formatDateTimeWithWeekday(Date date)
    {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        String formattedDate = formatter.format(cal.getTime());

        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
        String weekday = getString(R.string.monday);

        switch (dayOfWeek)
        {
            case 0:
                weekday = getString(R.string.sunday);
                break;
            case 1:
                weekday = getString(R.string.monday);
                break;
            case 2:
                weekday = getString(R.string.tuesday);
                break;
            case 3:
                weekday = getString(R.string.wednesday);
                break;
            case 4:
                weekday = getString(R.string.thursday);
                break;
            case 5:
                weekday = getString(R.string.friday);
                break;
            case 6:
                weekday = getString(R.string.saturday);
                break;
            default:
                break;
        }

        SimpleDateFormat formatter1 = new SimpleDateFormat("HH:mm");
        String time = formatter1.format(cal.getTime());

        return String.format("%1$s %2$s %3$s", formattedDate, weekday, time);
    }

    /**
     * Returns the localized weekday of a 'yyyy-MM-dd HH:mm' string; when parsing fails the Monday
     * string is returned, so a bad value still yields a label.
     */
    private String getWeekdayName(String dateTimeString)
    {
        String weekdayString = getString(R.string.monday);
        try
        {
            Date dateTime = dateTimeFormat.parse(dateTimeString);
            Calendar cal = Calendar.getInstance();
            cal.setTime(dateTime);
            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

            switch (dayOfWeek)
            {
                case Calendar.SUNDAY:
                    weekdayString = getString(R.string.sunday);
                    break;
                case Calendar.MONDAY:
                    weekdayString = getString(R.string.monday);
                    break;
                case Calendar.TUESDAY:
                    weekdayString = getString(R.string.tuesday);
                    break;
                case Calendar.WEDNESDAY:
                    weekdayString = getString(R.string.wednesday);
                    break;
                case Calendar.THURSDAY:
                    weekdayString = getString(R.string.thursday);
                    break;
                case Calendar.FRIDAY:
                    weekdayString = getString(R.string.friday);
                    break;
                case Calendar.SATURDAY:
                    weekdayString = getString(R.string.saturday);
                    break;
                default:
                    break;
            }
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return weekdayString;
    }



    /**
     * Label matching the default 30-minute duration and the row's initial data '0,2'.
     */
    private String getDefaultDurationText()
    {
        return "30" + getString(R.string.minute);
    }

    /**
     * Rounds now down to the hour and adds one, giving the next full hour; at 14:37 the result is
     * 15:00, and after 23:00 the day and weekday roll over to tomorrow. Besides returning the
     * display text it stores the same instant as 'yyyy-MM-dd HH:mm' in startTimeItem's data, so
     * startTimeItem must be bound before this runs, as onCreate does.
     */
    private String getDefaultStartTimeText()
    {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        Date currentDate = new Date();
        cal.setTime(currentDate);
        cal.set(Calendar.SECOND,0);
        cal.set(Calendar.MINUTE,0);
        cal.set(Calendar.MILLISECOND,0);
        cal.add(Calendar.HOUR_OF_DAY,1);
        String formattedDate = formatter.format(cal.getTime());
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
        String weekday = getString(R.string.monday);
        switch (dayOfWeek)
        {
            case 0:
                weekday = getString(R.string.sunday);
                break;
            case 1:
                weekday = getString(R.string.monday);
                break;
            case 2:
                weekday = getString(R.string.tuesday);
                break;
            case 3:
                weekday = getString(R.string.wednesday);
                break;
            case 4:
                weekday = getString(R.string.thursday);
                break;
            case 5:
                weekday = getString(R.string.friday);
                break;
            case 6:
                weekday = getString(R.string.saturday);
                break;
            default:
                break;
        }
        SimpleDateFormat formatter1 = new SimpleDateFormat("HH:mm");
        String time = formatter1.format(cal.getTime());
        String logTime = String.format("%1$s %2$s %3$s", formattedDate, weekday, time);
        String saveTime = dateTimeSaveFormat.format(cal.getTime());
        startTimeItem.setData(saveTime);
        return logTime;
    }

    private String getDurationText(int hourValue, int minuteValue)
    {
        String hourText = hourValue == 0 ? "" : hourLabels.get(hourValue);
        String hourLastText = hourValue == 0 ? minuteValue + getString(R.string.minute) : "";
        if (hourValue != 0)
        {
            hourText += minuteValue + getString(R.string.minute);
        }
        return hourValue == 0 ? hourLastText : hourText;
    }

    /**
     * Decodes the duration row's data 'hourIndex,minuteIndex' written by showDurationPicker: each
     * hour counts 60 minutes and the minute index 0 to 3 adds 0, 15, 30 or 45. Example: '1,2'
     * gives 60 + 30 = 90. Empty data, a missing row, a part count other than two, or a decode
     * failure leave 0, because duration is only assigned after both parts decode; a minute index
     * above 3 adds nothing.
     */
    private long getDurationMinutes()
    {
        long duration = 0;
        if (durationItem != null)
        {
            String msgData = durationItem.getData();
            if (!TextUtils.isEmpty(msgData))
            {
                String[] split = msgData.split(",");
                if (split.length == 2)
                {
                    try
                    {
                        Integer hourValue = Integer.decode(split[0]);
                        Integer minuteValue = Integer.decode(split[1]);
                        duration = 60 * hourValue;
                        switch (minuteValue)
                        {
                            case 0:
                                duration += 0;
                                break;
                            case 1:
                                duration += 15;
                                break;
                            case 2:
                                duration += 30;
                                break;
                            case 3:
                                duration += 45;
                                break;
                            default:
                                break;
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        return duration;
    }

    /**
     * Builds the duration row text from picker indexes using the labels from
     * initHourMinuteOptions, so that method must have run first. Hour index 0 shows only the
     * minute label, so (0, 2) gives '30' plus the minute word; other hours prefix the zero-padded
     * hour label, so (1, 3) gives '01' plus the hour word, then '45' plus the minute word. Indexes
     * failing the guard fall back to the last hour label and the last minute label.
     */
    private String getTimeLabel(int hourValue, int minuteValue)
    {
        String timeLabel;
        if (hourValue == 0)
        {
            timeLabel = minuteLabels.get(0).get(minuteValue);
        }
        else
        {
            if (hourValue <= 24 && minuteValue <= 4)
            {
                timeLabel = hourLabels.get(hourValue) +
                        minuteLabels.get(0).get(minuteValue);
            }
            else
            {
                timeLabel = hourLabels.get(hourLabels.size() - 1) +
                        minuteLabels.get(0).get(minuteLabels.get(0).size() - 1);
            }
        }
        return timeLabel;
    }

    /**
     * Fetches the meetings booked under meetingId on queryMeetingDate on an IO thread and delivers
     * the result on the main thread. An empty id returns at once and neither callback runs, so the
     * caller's follow-up never happens. The subscription goes into disposables, which onDestroy
     * disposes, so results arriving after destruction are dropped.
     */
    @SuppressLint("CheckResult") private void queryMeetingListByMeetingId(String meetingId, String password, String queryMeetingDate,
            String startTime, OnGetMeetingListByMeetingIdCallback callback)
    {
        if (TextUtils.isEmpty(meetingId))
        {
            return;
        }

        disposables.add(Network.getRetrofit().create(VpanelHttpApiV3.class)
                .getMeetingsByMeetingId(meetingId, password, queryMeetingDate)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MeetingListResultByMeetingId>() {
                    @Override
                    public void accept(MeetingListResultByMeetingId MeetingListResultByMeetingId) throws Exception
                    {
                        // A failed status goes first to the shared error handler; when it reports
                        // the error as handled, loading is dismissed, the screen closes and
                        // nothing else runs.
                        if (!MeetingListResultByMeetingId.isStatus())
                        {
                            if (VpanelHttpV3ErrorUtil.handleVpanelError(FragmentGlobal.appContext,
                                    MeetingListResultByMeetingId.getErrorCode(),
                                    MeetingListResultByMeetingId.getError()))
                            {
                                LoadingUtil.dismissLoading();
                                ScheduleMeetingActivity.this.finish();
                                return;
                            }
                        }

                        String meetingListResultString =
                                "getMeetingListByMeetingId : meetingListResultByMeetingId = "
                                        + MeetingListResultByMeetingId.toString();
                        // Only a successful status with a non-null result reaches onSuccess; the
                        // id passed on is the activity field, which both callers fill from the
                        // input box just before calling.
                        if (MeetingListResultByMeetingId.isStatus())
                        {
                            ResultBean result = MeetingListResultByMeetingId.getResult();
                            if (result != null)
                            {
                                List<ResultBean.MeetingListBean> meetingList =
                                        result.getMeetingList();
                                if (callback != null)
                                {
                                    callback.onSuccess(ScheduleMeetingActivity.this.meetingId, password,
                                            queryMeetingDate, meetingList);
                                }
                            }
                        }
                        else
                        {
                            // The two id-specific codes get their own toast inside
                            // handleMeetingIdError; any other code shows the generic message with
                            // the code filled in.
                            String errorCode = MeetingListResultByMeetingId.getErrorCode();
                            if (!handleMeetingIdError(errorCode))
                            {
                                ToastUtil.showToast(ScheduleMeetingActivity.this,
                                        String.format(getString(R.string.string_unknown_error),
                                                errorCode));
                            }
                            if (callback != null)
                            {
                                callback.onError();
                            }
                            LoadingUtil.dismissLoading();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception
                    {
                        // Network or parsing failures report onError, clear the loading indicator
                        // and leave the user message to the shared HTTP error handler.
                        throwable.printStackTrace();
                        if (callback != null)
                        {
                            callback.onError();
                        }
                        LoadingUtil.dismissLoading();
                        VpanelHttpV3ErrorUtil.handleHttpError(throwable, FragmentGlobal.appContext);
                    }
                }));
    }

    /**
     * Splits 'yyyy-MM-dd HH:mm' into a zero-padded date and a time with spaces around the colon.
     * Calendar months are zero-based, hence month + 1: Calendar month 2 prints as '03', and a time
     * of 9:05 prints as '09 : 05'. Parse errors propagate to the caller.
     */
    private String[] splitDateAndTime(String dateTimeString) throws Exception
    {

        Date dateTime = dateTimeFormat.parse(dateTimeString);
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateTime);

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        String startDate =
                String.format("%1$d%2$s%3$02d%4$s%5$02d", year, "-", month + 1, "-", day);
        String startTime = String.format("%1$02d : %2$02d", hour, minute);
        return new String[] { startDate, startTime };
    }

    /**
     * Formats the same way as splitDateAndTime; the extra trailing argument is an empty string, so
     * both produce identical text.
     */
    private String[] splitDateAndTimeNoSeparator(String dateTimeString) throws Exception
    {

        Date dateTime = dateTimeFormat.parse(dateTimeString);
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateTime);

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        String startDate =
                String.format("%1$d%2$s%3$02d%4$s%5$02d%6$s", year, "-", month + 1, "-", day, "");
        String startTime = String.format("%1$02d : %2$02d", hour, minute);
        return new String[] { startDate, startTime };
    }

    /**
     * Finds the calendar page holding startTime's week by counting whole weeks between today's
     * week and startTime's week away from Integer.MAX_VALUE / 2, a page far from both ends so the
     * pager can scroll either way. day is the number of days from startTime's midnight to today's,
     * negative for future starts; on any exception the middle page is returned.
     */
    private int getWeekViewInitPosition()
    {
        int position = Integer.MAX_VALUE / 2;
        try
        {
            Date startDate = dateTimeFormat.parse(startTime);
            Calendar startCal = Calendar.getInstance();
            startCal.setTime(startDate);
            startCal.set(Calendar.HOUR_OF_DAY, 0);
            startCal.set(Calendar.MINUTE, 0);
            startCal.set(Calendar.SECOND, 0);
            int startDayOfWeek = startCal.get(Calendar.DAY_OF_WEEK);
            long startTimeMills = startCal.getTimeInMillis();

            Calendar nowCal = Calendar.getInstance();
            Date now = new Date();
            nowCal.setTime(now);
            nowCal.set(Calendar.HOUR_OF_DAY, 0);
            nowCal.set(Calendar.MINUTE, 0);
            nowCal.set(Calendar.SECOND, 0);
            int nowDayOfWeek = nowCal.get(Calendar.DAY_OF_WEEK);
            long nowTimeMills = nowCal.getTimeInMillis();
            int day = (int) ((nowTimeMills - startTimeMills) / (1000L * 3600 * 24));
            // Integer division truncates toward zero, so this branch only sees starts at least
            // seven days ahead; starts one to six days ahead go to the else branch with day / 7 ==
            // 0. Example: now Friday (DAY_OF_WEEK 6), start 10 days ahead: day = -10, position =
            // middle + 1, day % 7 = -3 and 6 + 3 = 9 > 7, so middle + 2, the Sunday-based week
            // holding that Monday.
            if (day / 7 < 0)
            {
                // Each full seven days moves the page one week forward; a remaining offset that
                // carries the weekday past 7 moves it one more.
                position = Integer.MAX_VALUE / 2 - day / 7;
                if (nowDayOfWeek - day % 7 > 7)
                {
                    position = position + 1;
                }
                else if (nowDayOfWeek - day % 7 < 1)
                {
                    position = position - 1;
                }
            }
            else
            {

                // Covers past starts and future starts under a week. Example: now Monday (2),
                // start eight days earlier: day = 8, position = middle - 1, and with day % 7 = 1
                // neither adjustment fires (2 - 1 = 1). Example: now Friday (6), start three days
                // ahead: day = -3, position = middle, and 6 + 3 = 9 > 7 gives middle + 1.
                position = Integer.MAX_VALUE / 2 - day / 7;
                if (day % 7 != 0)
                {
                    if (nowDayOfWeek - day % 7 > 7)
                    {
                        position = position + 1;
                    }
                    else if (nowDayOfWeek + day % 7 < 1)
                    {
                        position = position - 1;
                    }
                }
            }
            String log = "getWeekViewInitPosition: day = "
                    + day
                    + " , mStartTime = "
                    + startTime
                    + " , position = "
                    + position;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        String log = "getWeekViewInitPosition: position = " + position;
        return position;
    }

    /**
     * Expects a one-based month, as updateMonthTitle passes; month 3 with year Y gives 'Mar. Y',
     * and values outside 1 to 12 fall back to 'Jan.'.
     */
    private String formatMonthYearEnglish(int year, int month)
    {
        String monthString = "Jan.";
        switch (month)
        {
            case 1:
                monthString = "Jan.";
                break;
            case 2:
                monthString = "Feb.";
                break;
            case 3:
                monthString = "Mar.";
                break;
            case 4:
                monthString = "Apr.";
                break;
            case 5:
                monthString = "May";
                break;
            case 6:
                monthString = "Jun.";
                break;
            case 7:
                monthString = "Jul.";
                break;
            case 8:
                monthString = "Aug.";
                break;
            case 9:
                monthString = "Sep.";
                break;
            case 10:
                monthString = "Oct.";
                break;
            case 11:
                monthString = "Nov.";
                break;
            case 12:
                monthString = "Dec.";
                break;
            default:
                break;
        }
        return monthString + " " + year;
    }

    @Override
    public void showMessage(String msg)
    {

    }

    /**
     * Confirming the dialog submits the same parameter again through
     * presenter.performAttendMeeting; cancelling only closes it and leaves the form as it was.
     */
    @Override
    public void showScheduleProgress(String lastMeetingNumber, AttendMeetingParameter parameter)
    {
        Bundle args = new Bundle();
        args.putString("LAST_MEETING_KEY", lastMeetingNumber);
        MeetingClashDialog meetingClashDialog = MeetingClashDialog.newInstance(args);
        meetingClashDialog.setCallback(new MeetingClashDialog.OnMeetingClashClickCallback() {
            @Override
            public void onConfirm()
            {
                if (presenter != null)
                {
                    presenter.performAttendMeeting(parameter);
                }
                meetingClashDialog.dismiss();
            }

            @Override
            public void onCancel()
            {
                meetingClashDialog.dismiss();
            }
        });
        meetingClashDialog.show(getSupportFragmentManager(),"meetingClashDialog");
    }

    /**
     * Returns true when it has shown a specific toast for one of its two codes, telling the caller
     * to skip its generic message; empty or other codes return false. Matching ignores case.
     */
    private boolean handleMeetingIdError(String errorCode)
    {
        if (!TextUtils.isEmpty(errorCode))
        {
            if (errorCode.equalsIgnoreCase("4000"))
            {
                ToastUtil.showToast(this, getString(R.string.schedule_meeting_id_error));
                return true;
            }
            else if (errorCode.equalsIgnoreCase("4006"))
            {
                ToastUtil.showToast(this, getString(R.string.schedule_meeting_id_or_pwd_error));
                return true;
            }
        }
        return false;
    }

    /**
     * Passes the id and the name parsed from the server message to the dialog; confirming reopens
     * the time chooser through chooseTime so another slot can be picked, reusing the clash
     * dialog's callback interface.
     */
    private void showMeetingIdCrashDialog(String meetingId, String displayName)
    {
        Bundle args = new Bundle();
        args.putString("MEETING_ID_CRASH_ID", meetingId);
        args.putString("MEETING_ID_CRASH_EXTRA", displayName);
        MeetingIdCrashDialog dialog = MeetingIdCrashDialog.newInstance(args);
        dialog.setCallback(new MeetingClashDialog.OnMeetingClashClickCallback() {
            @Override
            public void onConfirm()
            {
                chooseTime();
                dialog.dismiss();
            }

            @Override
            public void onCancel()
            {
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), "meetginCrashDialog");
    }

    /**
     * Request code 10026 is the one both invite-row handlers use to open
     * AddPhoneContactV3Activity. The result code and data are ignored: the row is refreshed from
     * the shared static contact list however the picker closed, showing the count or clearing the
     * text when the list is empty.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        String activityResult = "onActivityResult: requestCode = " + requestCode;
        if (requestCode == 10026)
        {
            int allSize = AddPhoneContactAdapter.getAllContacts().size();
            if (allSize <= 0)
            {
                inviteItem.setData("");
                inviteItem.setMsg("");
            }
            else
            {
                String msg = String.format(getString(R.string.meeting_people_has_invite), allSize + "");
                inviteItem.setMsg(msg);
                inviteItem.setData("");
            }
        }
    }

    /**
     * Seeds the static contact list shared with the contact picker and binds the invite row; the
     * list is cleared first so entries left by an earlier screen don't carry over. In modify mode
     * each comma-separated user name from the parcel becomes an entry with only its user name set;
     * otherwise the signed-in user is added with name, email and phone from preferences.
     */
    private void initInvitees()
    {
        AddPhoneContactAdapter.getAllContacts().clear();
        if (modifyParameter != null)
        {
            String attendPeople = modifyParameter.getAttendPeople();
            if (!TextUtils.isEmpty(attendPeople))
            {
                String[] attendArray = attendPeople.split(",");
                for (String attendPerson : attendArray)
                {
                    AddressNamePinYinBean bean = new AddressNamePinYinBean();
                    bean.setUserName(attendPerson);
                    AddPhoneContactAdapter.getAllContacts().add(bean);
                }
            }
        }
        else
        {
            AddressNamePinYinBean bean = new AddressNamePinYinBean();
            bean.setUserName(VPanelLoginSession.getUserId());
            bean.setDisplayName(VPanelLoginSession.getNickName());
            bean.setEmail(SpUtil.getString3(getBaseContext(), "email", ""));
            try
            {
                // An empty or non-numeric stored phone number throws NumberFormatException and is
                // stored as 0, which the submit code treats as no phone.
                bean.setPhoneNumber(Long.parseLong(SpUtil.getString3(getBaseContext(), "phoneNum", "")));
            }
            catch (NumberFormatException e)
            {
                bean.setPhoneNumber(0L);
            }
            AddPhoneContactAdapter.getAllContacts().add(bean);
        }

        // inviteItem is first bound here, so onActivityResult relies on onCreate having reached
        // this call.
        inviteItem = (CommonSettingItem) findViewById(R.id.csi_select);
        inviteItem.setMsg(String.format(getString(R.string.meeting_people_has_invite),
                AddPhoneContactAdapter.getAllContacts().size() + ""));
        // The row click and its modify callback open the same picker with the same request code
        // that onActivityResult checks.
        inviteItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(ScheduleMeetingActivity.this,
                        AddPhoneContactV3Activity.class);
                startActivityForResult(intent, 10026);
            }
        });
        inviteItem.setOnCommonSettingItemClickCallback(
                new CommonSettingItem.OnCommonSettingItemClickCallback() {
                    @Override
                    public void onModifyClick()
                    {
                        Intent intent = new Intent(ScheduleMeetingActivity.this,
                                AddPhoneContactV3Activity.class);
                        startActivityForResult(intent, 10026);
                    }
                });
    }

    private void initCalendar()
    {
        setupCalendarPager();
    }

    /**
     * The adapter is anchored on startTime's instant, or now when startTime is empty or
     * unparsable, and the pager opens on the page from getWeekViewInitPosition, which the adapter
     * also records as its centre.
     */
    private void setupCalendarPager()
    {
        long currentTime = new Date().getTime();
        if (!TextUtils.isEmpty(startTime))
        {
            try
            {
                currentTime = dateTimeFormat.parse(startTime).getTime();
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        }
        calendarAdapter = new CalendarViewPagerAdapter(currentTime);
        calendarPager.setAdapter(calendarAdapter);
        int position = getWeekViewInitPosition();
        calendarPager.setCurrentItem(position);
        calendarAdapter.setCenterPosition(position);
        calendarPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset,
                            int positionOffsetPixels)
                    {
                    }

                    @Override
                    public void onPageSelected(int position)
                    {
                        // Each newly selected week asks for the days with bookings in that week's
                        // range; a null range or one without exactly two entries is ignored.
                        String[] dateRange = calendarAdapter.getWeekRange(position);
                        if (dateRange != null)
                        {
                            if (dateRange.length == 2)
                            {
                                loadAttendDaysByMeetingId(dateRange[0], dateRange[1]);
                            }
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state)
                    {
                    }
                });

        calendarAdapter.setDayClickCallback(
                new CalendarDayView.OnCalendarDayViewClickCallback() {
                    @Override
                    public void onDayClick(long timeInMillis, String date)
                    {
                        // selectedDate set here is what combineWithSelectedDate later applies to
                        // the popup's confirmed times, and showPopWindow reloads the booked
                        // meetings for this day.
                        selectedDate = date;
                        calendarAdapter.setSelectedDate(timeInMillis);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(timeInMillis);
                        String startTime =
                                dateTimeFormat.format(calendar.getTime());
                        updateMonthTitle(timeInMillis);
                        showPopWindow(date, startTime);
                    }
                });
    }

    private void findTimeViews()
    {
        startTimeView = (TextView) findViewById(R.id.tv_start_time);
        startDayView = (TextView) findViewById(R.id.tv_start_time_day);
        endTimeView = (TextView) findViewById(R.id.tv_end_time);
        endDayView = (TextView) findViewById(R.id.tv_end_time_day);
        durationView = (TextView) findViewById(R.id.tv_duration_time);
    }

    /**
     * Builds 24 hour labels and one minute list of 0, 15, 30 and 45 per hour, since the options
     * picker's second column takes a list for each first-column entry. The index positions here
     * are what getDurationMinutes, getTimeLabel and durationToIndex assume. A second call would
     * double both lists; onCreate calls it once.
     */
    private void initHourMinuteOptions()
    {
        for (int i = 0; i <= 23; ++i)
        {
            hourLabels.add(String.format("%02d" + getString(R.string.hour), i));
            ArrayList<String> minuteLabel = new ArrayList<>();
            minuteLabel.add(0 + getString(R.string.minute));
            minuteLabel.add(15 + getString(R.string.minute));
            minuteLabel.add(30 + getString(R.string.minute));
            minuteLabel.add(45 + getString(R.string.minute));
            minuteLabels.add(minuteLabel);
        }
    }

    /**
     * Inflates the popup layout and binds its views; calendarPager must be assigned before
     * initCalendar, which configures it. The popup fills the screen and gets a background drawable
     * so that outside touches can dismiss it.
     */
    @SuppressLint("CheckResult")
    private void initTimePickerPopup()
    {
        View view = LayoutInflater.from(this).inflate(R.layout.time_pick_up_view, null, false);
        calendarPager = (ViewPager) view.findViewById(R.id.calendar_week_view);
        meetingIdView = (TextView) view.findViewById(R.id.tv_meeting_id);
        View maskView = view.findViewById(R.id.view_shadow_bg);
        currentTimeView = (TextView) view.findViewById(R.id.tv_current_time);

        initCalendar();

        timePickerPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        timePickerPopup.setBackgroundDrawable(new BitmapDrawable());
        timePickerPopup.setOutsideTouchable(true);
        timePickerPopup.setTouchable(true);
        timePickupView = (VerticalTimePickupView) view.findViewById(R.id.vertical_pickup_view);
        long mStartTimeMills = new Date().getTime();
        if (startTime != null)
        {
            try
            {
                mStartTimeMills = dateTimeFormat.parse(startTime).getTime();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            updateMonthTitle(mStartTimeMills);
        }
        // Confirm moves the picker's times onto the clicked calendar day, stores them and the
        // duration, and refreshes the form; cancel and the shadow mask reset the picker to the
        // stored startTime and endTime, so unconfirmed edits are discarded.
        timePickupView.setOnChooseTimeCallback(new VerticalTimePickupView.OnChooseTimeCallback() {
            @Override
            public void onConfirm(String startTime, String endTime, int duration)
            {
                String log = "onConfirmClick: startTime = " + startTime + " , endTime = " + endTime
                        + " , duration = " + duration;
                ScheduleMeetingActivity.this.startTime = combineWithSelectedDate(startTime);
                ScheduleMeetingActivity.this.endTime = combineWithSelectedDate(endTime);
                // durationMinutes is also written by the modify branches of onCreate and
                // onNewIntent and by the duration picker; submit sends the last value.
                durationMinutes = duration;
                setTimeDisplay(ScheduleMeetingActivity.this.startTime,
                        ScheduleMeetingActivity.this.endTime, durationMinutes);
                timePickerPopup.dismiss();
            }

            @Override
            public void onCancel()
            {
                timePickupView.initStartTimeAndEndTime(startTime, endTime);
                timePickerPopup.dismiss();
            }
        });
        MyScrollView myScrollView = (MyScrollView) view.findViewById(R.id.nested_scroll_view);
        myScrollView.setVerticalTimePickupView(timePickupView);

        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                timePickupView.initStartTimeAndEndTime(startTime, endTime);
                timePickerPopup.dismiss();
            }
        });
    }

    /**
     * Fills and opens the popup: shows the id banner only for a non-empty id, optionally refreshes
     * booked-day marks from this week to a month ahead, highlights and titles the chosen day, and
     * passes the times and the day's meetings to the picker. The edited meeting's sys id is passed
     * in modify mode and null otherwise. showAtLocation runs only while hidden, so a day click
     * with the popup open updates it in place.
     */
    private void showTimePickerWithMeetings(String meetingId, String date, String startTime,
            String endDate, String endTime,
            List<ResultBean.MeetingListBean> meetingList, boolean showAllMonth)
    {
        String log = "performAndShowScheduleMeetingList: startDate = " + date;
        if (!TextUtils.isEmpty(meetingId))
        {
            meetingIdView.setVisibility(View.VISIBLE);
            meetingIdView.setText(String.format(getString(R.string.string_choose_time_meeting_id), meetingId));
        }
        else
        {
            meetingIdView.setVisibility(View.INVISIBLE);
        }

        if (showAllMonth)
        {
            refreshAttendDays();
        }

        // If date does not parse, the title falls back to the current month and the highlighted
        // day is left unchanged.
        long mStartTimeMills = new Date().getTime();
        try
        {
            Date startDate = dateFormat.parse(date);

            Calendar cal = Calendar.getInstance();
            cal.setTime(startDate);
            mStartTimeMills = startDate.getTime();

            calendarAdapter.setSelectedDate(cal.getTimeInMillis());
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        updateMonthTitle(mStartTimeMills);

        String startTimeFullString = "performAndShowScheduleMeetingList: fullStartTime = "
                + startTime
                + " , fullEndDate = "
                + endTime;
        timePickupView.initStartTimeAndEndTime(startTime, endTime);
        if (modifyParameter != null)
        {
            timePickupView.setupMeetingSysId(modifyParameter.getSysId());
        }
        else
        {
            timePickupView.setupMeetingSysId(null);
        }
        timePickupView.setupMeetingList(meetingList);
        if (!timePickerPopup.isShowing())
        {
            timePickerPopup.showAtLocation(rootView, Gravity.BOTTOM, 0,
                    DensityUtil.dip2px(this, 100.0F));
        }
    }

    /**
     * Fills the start and end rows as '<date> <weekday>' and 'HH : mm' and the duration in
     * minutes; a parse error stops the update where it happened.
     */
    private void setTimeEnglish(String startTimeString, String endTimeString, long duration)
    {
        try
        {
            String[] startTimeArray = splitDateAndTime(startTimeString);
            String[] endTimeArray = splitDateAndTime(endTimeString);
            startDayView.setText(startTimeArray[0] + " " + getWeekdayName(startTimeString));
            startTimeView.setText(startTimeArray[1]);
            endDayView.setText(endTimeArray[0] + " " + getWeekdayName(endTimeString));
            endTimeView.setText(endTimeArray[1]);
            durationView.setText(String.format("%1$d%2$s", duration, getString(R.string.minute)));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same layout as setTimeEnglish, built through splitDateAndTimeNoSeparator.
     */
    private void setTimeDefault(String startTimeString, String endTimeString, long duration)
    {
        try
        {
            String[] startTimeArray = splitDateAndTimeNoSeparator(startTimeString);
            String[] endTimeArray = splitDateAndTimeNoSeparator(endTimeString);
            startDayView.setText(startTimeArray[0] + " " + getWeekdayName(startTimeString));
            startTimeView.setText(startTimeArray[1]);
            endDayView.setText(endTimeArray[0] + " " + getWeekdayName(endTimeString));
            endTimeView.setText(endTimeArray[1]);
            durationView.setText(String.format("%1$d%2$s", duration, getString(R.string.minute)));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The English variant is chosen only when the default locale's language is 'en'; an empty
     * language or any other goes to setTimeDefault. Example: start 09:00, end 09:30 and 30 give a
     * start time of '09 : 00' and a duration of '30' plus the minute word.
     */
    private void setTimeDisplay(String startTime, String endTime, long duration)
    {
        String language = Locale.getDefault().getLanguage();
        if (TextUtils.isEmpty(language))
        {
            setTimeDefault(startTime, endTime, duration);
        }
        else if (language.equalsIgnoreCase("en"))
        {
            setTimeEnglish(startTime, endTime, duration);
        }
        else
        {
            setTimeDefault(startTime, endTime, duration);
        }
    }

    /**
     * Default booking: the next full hour through 30 minutes later, matching durationMinutes'
     * initial 30 and the duration row's '0,2'. Example: at 14:37 the span is 15:00 to 15:30; from
     * 23:00 on both ends fall on the next day.
     */
    private void initDefaultTime()
    {
        Calendar calendar = Calendar.getInstance();
        Date now = new Date();
        calendar.setTime(now);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        startTime = dateTimeFormat.format(calendar.getTime());
        calendar.add(Calendar.MINUTE, 30);
        endTime = dateTimeFormat.format(calendar.getTime());
        setTimeDisplay(startTime, endTime, 30);
    }

    /**
     * options1 is the hour index and options2 the quarter-hour index; the pair is stored as 'h,m'
     * so getDurationMinutes can convert it, e.g. (1, 2) becomes '1,2' and 90 minutes.
     */
    private void showDurationPicker()
    {
        OptionsPickerView pickerView =
                new OptionsPickerBuilder(ScheduleMeetingActivity.this,
                        new OnOptionsSelectListener() {
                            @Override
                            public void onOptionsSelect(int options1, int options2, int options3, View v)
                            {
                                ScheduleMeetingActivity.this.durationItem.setMsg(
                                        getTimeLabel(options1, options2));
                                ScheduleMeetingActivity.this.durationItem.setData(options1 + "," + options2);
                                durationMinutes = getDurationMinutes();
                            }
                        })
                        .setTitleText("")
                        .setOutSideCancelable(true)
                        .setSubmitColor(0xFF000000)
                        .setCancelColor(0xFF000000)
                        .setDividerColor(0xFF000000)
                        .setTextColorCenter(0xFF000000)
                        .setContentTextSize(18)
                        .build();
        pickerView.setPicker(hourLabels, minuteLabels);
        pickerView.show();
    }

    /**
     * The type flags follow the library's year, month, day, hour, minute, second order, so month
     * through minute are shown; selection is limited to now through one year ahead. The chosen
     * instant is stored both as the row's data and in startTime as 'yyyy-MM-dd HH:mm'.
     */
    private void showStartTimePicker()
    {
        Calendar now = Calendar.getInstance();
        Calendar startCal = Calendar.getInstance();
        Calendar endCal = Calendar.getInstance();
        endCal.add(Calendar.YEAR, 1);
        TimePickerView pickerView = new TimePickerBuilder(ScheduleMeetingActivity.this,
                new OnTimeSelectListener() {
                    @Override public void onTimeSelect(Date date, View v)
                    {
                        startTimeItem.setMsg(formatDateTimeWithWeekday(date));
                        startTimeItem.setData(dateTimeSaveFormat.format(date));
                        startTime = dateTimeSaveFormat.format(date);
                    }
                })
                .setType(new boolean[] { false, true, true, true, true, false })
                .setCancelText(getString(R.string.cancel))
                .setSubmitText(getString(R.string.confirm))
                .setContentTextSize(18)
                .setTitleSize(20)
                .setTitleText("")
                .setOutSideCancelable(true)
                .isCyclic(true)
                .setTitleColor(0xFF000000)
                .setSubmitColor(0xFF000000)
                .setCancelColor(0xFF000000)
                .setDate(now)
                .setRangDate(startCal,endCal)
                .setLabel(getString(R.string.year), getString(R.string.month), getString(R.string.day),
                        getString(R.string.hour_v2), getString(R.string.minute_v2), getString(R.string.string_metting_id_exceeded))
                .isCenterLabel(false)
                .isDialog(false)
                .build();
        pickerView.show();
    }

    /**
     * Opens the time popup from the form. The start day comes from startTime, or today when it is
     * empty; the end day from endTime, or the start day when there is none, so startTime 'D 15:00'
     * gives startDate 'D'. With no id the popup opens at once without a meeting list; otherwise it
     * opens only after the day's meetings arrive and stays closed on error. Both paths refresh the
     * booked-day marks.
     */
    @SuppressLint("CheckResult")
    private void chooseTime()
    {
        // Null box text becomes an empty string so the emptiness check below and the request
        // parameters never see null.
        meetingId = meetingIdBox.getInputBoxMsg();
        String inputBoxMsg = meetingPwdBox.getInputBoxMsg();
        endDate = "";
        String startDate =
                TextUtils.isEmpty(startTime) ? dateTimeFormat.format(new Date()).split(" ")[0]
                        : startTime.split(" ")[0];
        if (TextUtils.isEmpty(endTime))
        {
            endDate = startDate;
        }
        else
        {
            endDate = endTime.split(" ")[0];
        }
        if (meetingId == null)
        {
            meetingId = "";
        }
        if (inputBoxMsg == null)
        {
            inputBoxMsg = "";
        }
        if (TextUtils.isEmpty(meetingId))
        {
            showTimePickerWithMeetings(meetingId, startDate, startTime, endDate, endTime, null, true);
        }
        else
        {
            queryMeetingListByMeetingId(meetingId, inputBoxMsg, startDate, startTime, new OnGetMeetingListByMeetingIdCallback() {
                @Override
                public void onSuccess(String meetingId, String password,
                        String date, List<ResultBean.MeetingListBean> meetingList)
                {
                    showTimePickerWithMeetings(meetingId, date, startTime, endDate, endTime, meetingList, true);
                }

                @Override
                public void onError()
                {

                }
            });
        }
    }

    /**
     * Runs on a calendar day click: reloads the meetings for that day and refreshes the picker,
     * keeping the current endDate and endTime fields and skipping the month-wide mark refresh,
     * which page changes handle. With an empty id nothing is requested and the picker keeps its
     * previous meetings.
     */
    private void showPopWindow(String startDate, String startTime)
    {
        meetingId = meetingIdBox.getInputBoxMsg();
        String inputBoxMsg = meetingPwdBox.getInputBoxMsg();
        String log = "showPopWindow: startDate = " + startDate + " , startTime = " + startTime;
        if (meetingId == null)
        {
            meetingId = "";
        }
        if (inputBoxMsg == null)
        {
            inputBoxMsg = "";
        }
        queryMeetingListByMeetingId(meetingId, inputBoxMsg, startDate, startTime, new OnGetMeetingListByMeetingIdCallback() {
            @Override
            public void onSuccess(String meetingId, String password,
                    String date, List<ResultBean.MeetingListBean> meetingList)
            {
                showTimePickerWithMeetings(meetingId, date, startTime, endDate, endTime, meetingList, false);
            }

            @Override
            public void onError()
            {

            }
        });
    }

    /**
     * Asks for booked days from this week's Sunday to the Sunday of the week one month ahead.
     */
    private void refreshAttendDays()
    {
        loadAttendDaysByMeetingId(getWeekStartDate(), getNextMonthWeekStart());
    }

    /**
     * Marks the calendar days that have bookings under meetingId in the given range; only the text
     * before a space is sent, so a date-time argument is trimmed to its date. An empty id clears
     * all marks instead. Emissions are delayed by 200 ms, and the loading indicator shown here is
     * dismissed on every outcome.
     */
    @SuppressLint("CheckResult")
    private void loadAttendDaysByMeetingId(String weekStartDate, String weekEndDate)
    {
        if (!TextUtils.isEmpty(meetingId))
        {
            LoadingUtil.showLoading(this);
            String queryStartDate = weekStartDate.split(" ")[0];
            String queryEndDate = weekEndDate.split(" ")[0];
            disposables.add(Network.getRetrofit().create(VpanelHttpApiV3.class)
                    .getAttendDaysByMeetingId(meetingId, queryStartDate, queryEndDate)
                    .delay(200L, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<AttendDaysByMeetingIdResult>() {
                        @Override
                        public void accept(AttendDaysByMeetingIdResult attendDaysResult) throws Exception
                        {
                            if (!attendDaysResult.isStatus()
                                    && VpanelHttpV3ErrorUtil.handleVpanelError(FragmentGlobal.appContext,
                                    attendDaysResult.getErrorCode(), attendDaysResult.getError()))
                            {
                                LoadingUtil.dismissLoading();
                                ScheduleMeetingActivity.this.finish();
                                return;
                            }
                            String log = "accept: startDate = " + weekStartDate + " , endDate = " + weekEndDate
                                    + " , attendDaysByMeetingIdResult = " + attendDaysResult.toString();
                            LoadingUtil.dismissLoading();
                            if (attendDaysResult.isStatus())
                            {
                                AttendDaysByMeetingIdResult.ResultBean result = attendDaysResult.getResult();
                                if (result != null)
                                {
                                    List<String> attendDays = result.getAttendDays();
                                    calendarAdapter.setMarkedDates(attendDays);
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception
                        {
                            throwable.printStackTrace();
                            LoadingUtil.dismissLoading();
                            VpanelHttpV3ErrorUtil.handleHttpError(throwable, FragmentGlobal.appContext);
                        }
                    }));
        }
        else
        {
            calendarAdapter.setMarkedDates(null);
        }
    }

    /**
     * Titles the popup with the month of timeInMillis: 'Mar. Y' style in English, otherwise the
     * str_year_month resource with the year and the one-based month. currentTimeView is null until
     * the popup is inflated, and the text is skipped until then.
     */
    private void updateMonthTitle(long timeInMillis)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        String language = Locale.getDefault().getLanguage();
        if (!TextUtils.isEmpty(language) && language.equalsIgnoreCase("en"))
        {
            if (currentTimeView != null)
            {
                currentTimeView.setText(formatMonthYearEnglish(year, month));
            }
        }
        else
        {
            if (currentTimeView != null)
            {
                currentTimeView.setText(String.format(getString(R.string.str_year_month), "" + year, "" + month));
            }
        }
    }

    /**
     * Order matters here: the time views and startTimeItem are bound before
     * getDefaultStartTimeText and setTimeDisplay use them, the time fields are set before
     * initTimePickerPopup anchors the calendar on startTime, and initInvitees runs last.
     */
    @Override protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Paired with LoadingUtil.popActivity in onDestroy.
        LoadingUtil.pushActivity(this);
        setContentView((rootView = LayoutInflater.from(this).inflate(R.layout.activity_schedule_meeting, null)));
        Intent intent = getIntent();
        if (intent != null)
        {
            modifyParameter =
                    intent.getParcelableExtra("MODIFY_SCHEDULE_MEETING");
            deleteOnlyThisTime =
                    intent.getBooleanExtra("MODIFY_DELETE_ONLY_THIS_TIME",
                            false);
        }

        findTimeViews();
        startTimeItem = (CommonSettingItem) findViewById(R.id.csi_start_time);
        // Also writes the next full hour into the row's data; the modify branch below overwrites
        // both.
        startTimeItem.setMsg(getDefaultStartTimeText());
        meetingTitleEdit = (EditText) findViewById(R.id.tv_meeting_title);
        meetingTitleEdit.setText(String.format(getString(R.string.someone_s_attend_meeting),
                VPanelLoginSession.getNickName()));

        CommonSettingItem chooseTimeItem =
                (CommonSettingItem) findViewById(R.id.csi_choose_time);
        chooseTimeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                chooseTime();
            }
        });

        startTimeItem.setOnCommonSettingItemClickCallback(
                new CommonSettingItem.OnCommonSettingItemClickCallback() {
                    @Override
                    public void onModifyClick()
                    {
                        showStartTimePicker();
                    }
                });

        // Initial data '0,2' is hour index 0 and quarter index 2, i.e. 30 minutes, matching
        // durationMinutes.
        durationItem = (CommonSettingItem) findViewById(R.id.csi_end_time);
        durationItem.setMsg(getDefaultDurationText());
        durationItem.setData("0,2");
        meetingToggleItem = (CommonToggleItem) findViewById(R.id.commonToggleItem);
        durationItem.setOnCommonSettingItemClickCallback(
                new CommonSettingItem.OnCommonSettingItemClickCallback() {
                    @Override
                    public void onModifyClick()
                    {
                        showDurationPicker();
                    }
                });
        meetingIdBox = (CommonInputBox) findViewById(R.id.cib_meeting_id);
        meetingPwdBox = (CommonInputBox) findViewById(R.id.cib_meeting_pwd);

        selectedContacts.clear();

        // Modify mode fills the form from the parcel. endTime starts equal to startTime so it
        // stays usable if the start fails to parse, and modifyDate keeps the original day for the
        // later scheduleMeeting call.
        if (modifyParameter != null)
        {
            meetingTitleEdit.setText(modifyParameter.getTheme());
            startTime = modifyParameter.getStartTime();
            durationMinutes = modifyParameter.getDuration();
            endTime = startTime;
            try
            {
                Date startDate = dateTimeFormat.parse(startTime);
                Calendar cal = Calendar.getInstance();
                cal.setTime(startDate);
                cal.add(Calendar.MINUTE, (int) durationMinutes);
                Date endDate = cal.getTime();
                endTime = dateTimeFormat.format(endDate);
                modifyDate = dateFormat.format(startDate);
                startTimeItem.setMsg(formatDateTimeWithWeekday(startDate));
                startTimeItem.setData(dateTimeSaveFormat.format(startDate));
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
            // Converts minutes back to picker indexes, so 90 becomes '1,2'. A remainder other than
            // 0, 15, 30 or 45 maps to index 0, so 50 minutes is stored as '0,0' while the label
            // still reads 50.
            int durationHours = (int) (durationMinutes / 60);
            durationItem.setData(durationHours + "," + durationToIndex((int) (durationMinutes % 60)));
            durationItem.setMsg(String.format("%1$d%2$s", durationMinutes, getString(R.string.minute)));
            String log = "onCreate: ---------> startTime = "
                    + startTime
                    + " , endTime = "
                    + endTime
                    + " , duration = "
                    + durationMinutes;
            setTimeDisplay(startTime, endTime, durationMinutes);
            meetingIdBox.setBoxMsg(modifyParameter.getMeetingId());
            meetingPwdBox.setBoxMsg(modifyParameter.getPassword());
            // Changing a single occurrence unticks the weekly toggle; otherwise it mirrors the
            // stored weekly flag.
            if (deleteOnlyThisTime)
            {
                meetingToggleItem.setChecked(false);
            }
            else
            {
                meetingToggleItem.setChecked(modifyParameter.isWeek());
            }
        }
        else
        {
            initDefaultTime();
        }

        // initTimePickerPopup needs startTime set above; initHourMinuteOptions must precede any
        // use of the duration picker.
        initTimePickerPopup();
        initHourMinuteOptions();

        presenter = new ScheduleMeetingPresenter();
        presenter.setView(this);
        View completeBtn = findViewById(R.id.btn_complete);
        completeBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v)
            {
                // The typed id is copied to the field, so a later 4007 error names this id in its
                // dialog.
                String meetingId = meetingIdBox.getInputBoxMsg();
                ScheduleMeetingActivity.this.meetingId = meetingId;
                if (TextUtils.isEmpty(meetingId))
                {
                    ToastUtil.showToast(ScheduleMeetingActivity.this,
                            ScheduleMeetingActivity.this.getString(R.string.meeting_id_no_empty));
                    return;
                }
                String theme = ScheduleMeetingActivity.this.meetingTitleEdit.getText().toString();
                if (TextUtils.isEmpty(theme))
                {
                    ToastUtil.showToast(ScheduleMeetingActivity.this,
                            getString(R.string.meeting_theme_can_not_be_null));
                    return;
                }

                attendParameter = new AttendMeetingParameter();
                attendParameter.setDuration(durationMinutes);
                attendParameter.setTheme(theme);
                attendParameter.setStartTime(startTime);
                attendParameter.setMeetingId(meetingId);
                attendParameter.setPassword(
                        TextUtils.isEmpty(meetingPwdBox.getInputBoxMsg()) ? ""
                                : meetingPwdBox.getInputBoxMsg());
                boolean checked = meetingToggleItem.isChecked();
                attendParameter.setWeek(checked);
                // sb collects user names for the server and showBuffer a readable list; each entry
                // shows its memo name, else display name, else user name, followed in parentheses
                // by its phone number when non-zero, else its email, else '--'. Example: two
                // contacts give 'userA,userB' and 'NameA(phone),NameB(--)'.
                StringBuilder sb = new StringBuilder();
                StringBuffer showBuffer = new StringBuffer();
                for (int i = 0; i < AddPhoneContactAdapter.getAllContacts().size(); i++)
                {
                    AddressNamePinYinBean contact = AddPhoneContactAdapter.getAllContacts().get(i);
                    if (contact != null)
                    {
                        String memoName =
                                !TextUtils.isEmpty(contact.getMemoName()) ? contact.getMemoName()
                                        : !TextUtils.isEmpty(contact.getDisplayName())
                                                ? contact.getDisplayName() : contact.getUserName();
                        String extra = 0L != contact.getPhoneNumber() ? contact.getPhoneNumber() + ""
                                : !TextUtils.isEmpty(contact.getEmail()) ? contact.getEmail() : "--";
                        showBuffer.append(memoName + "(" + extra + ")");
                        sb.append(contact.getUserName());
                        if (i < AddPhoneContactAdapter.getAllContacts().size() - 1)
                        {
                            showBuffer.append(",");
                            sb.append(",");
                        }
                    }
                }
                attendParameter.setAttendPeople(sb.toString());
                attendParameter.setAttendPeopleShow(showBuffer.toString());
                // Only a parcel flagged as modify mode updates the existing booking by its sys id,
                // with the original day and the single-occurrence flag; otherwise a new booking is
                // made.
                if (modifyParameter != null && modifyParameter.isModifyMode())
                {
                    attendParameter.setSysId(modifyParameter.getSysId());
                    presenter.scheduleMeeting(modifyDate, attendParameter, deleteOnlyThisTime);
                }
                else
                {
                    presenter.attendMeeting(attendParameter);
                }
            }
        });

        appBar = (CustomAppBar) findViewById(R.id.custom_app_bar);
        appBar.setOnAppBarCallback(new CustomAppBar.OnAppBarCallback() {
            @Override public void onBack()
            {
                finish();
            }

            @Override public void onConfirm()
            {

            }
        });

        initInvitees();
    }

    /**
     * Disposing stops pending network callbacks from reaching the destroyed screen, and the static
     * contact list is cleared so the next screen starts empty.
     */
    @Override protected void onDestroy()
    {
        super.onDestroy();
        disposables.dispose();
        LoadingUtil.popActivity();
        AddPhoneContactAdapter.clearAll();
    }

    /**
     * Maps the presenter's error code to a toast; unknown codes show the error_none text.
     */
    @Override
    public void showScheduleError(String errCode, String errInfo)
    {
        String errorString = getString(R.string.error_none);
        String log = "onScheduleMeetingError:errorCode =  " + errCode;
        switch (errCode)
        {
            case "1106":
                errorString = getString(R.string.error_code_meeting_id_frone);
                break;
            case "4001":
                errorString = getString(R.string.schedule_meeting_pwd_error);
                break;
            case "1107":
                errorString = getString(R.string.error_meeting_id_out_of_date);
                break;
            // For this code the display name is the text between the first '[' and the first ']'
            // of errInfo, so 'x [Name] y' gives 'Name'; the id dialog is shown instead of a toast.
            case "4007":
                String displayName = "";
                if (!TextUtils.isEmpty(errInfo))
                {
                    displayName = errInfo.subSequence(errInfo.indexOf("[")+1,errInfo.indexOf("]")).toString();
                }
                String log1 = "onScheduleMeetingError: displayName = "+displayName+" , errorMsgFromWeb = "+errInfo;
                showMeetingIdCrashDialog(meetingId,displayName);
                return;
            case "4000":
                errorString = getString(R.string.schedule_meeting_id_error);
                break;
            case "4006":
                errorString = getString(R.string.schedule_meeting_id_or_pwd_error);
                break;
            default:
                break;
        }
        ToastUtil.showToast(this, errorString);
    }

    /**
     * Opens the booking info screen with the submitted parameter and the signed-in user as
     * creator; in modify mode the original sponsor is copied onto the parameter first.
     */
    @Override
    public void showScheduleSuccess(AttendMeetingParameter parameter)
    {
        Intent intent = new Intent(ScheduleMeetingActivity.this, AttendInfoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (modifyParameter != null)
        {
            parameter.setSponsor(modifyParameter.getSponsor());
        }
        intent.putExtra(ATTEND_MEETING_INFO_KEY, parameter);
        intent.putExtra("MEETING_CREATE_BY",
                VPanelLoginSession.getUserId());
        startActivity(intent);

        // 清除通讯录临时数据
        AddPhoneContactAdapter.clearAll();

        // Two refresh events go out, one each for the schedule and host lists, and in modify mode
        // a third carries the new start time; the screen then closes.
        RefreshDataEvent scheduleRefreshEvent = new RefreshDataEvent();
        scheduleRefreshEvent.setFragmentType(RefreshDataEvent.FragmentType.SCHEDULE);
        EventBus.getDefault().post(scheduleRefreshEvent);

        RefreshDataEvent hostRefreshEvent = new RefreshDataEvent();
        hostRefreshEvent.setFragmentType(RefreshDataEvent.FragmentType.HOST);
        EventBus.getDefault().post(hostRefreshEvent);

        if (parameter.isModifyMode() && attendParameter != null)
        {
            RefreshModifyScheduleEvent modifyEvent = new RefreshModifyScheduleEvent();
            modifyEvent.setMeetingDate(attendParameter.getStartTime());
            EventBus.getDefault().post(modifyEvent);
        }
        finish();
    }

    /**
     * Reloads modify data when the running screen receives a new intent. If the new intent carries
     * no parcel, modifyParameter becomes null and the next submit creates a new booking, while the
     * form keeps its current values.
     */
    @Override protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        modifyParameter = intent.getParcelableExtra("MODIFY_SCHEDULE_MEETING");
        deleteOnlyThisTime = intent.getBooleanExtra(
                "MODIFY_DELETE_ONLY_THIS_TIME", false);

        if (modifyParameter != null)
        {
            meetingTitleEdit.setText(modifyParameter.getTheme());
            startTime = modifyParameter.getStartTime();
            durationMinutes = modifyParameter.getDuration();
            endTime = startTime;
            try
            {
                Date startDate = dateTimeFormat.parse(startTime);
                Calendar cal = Calendar.getInstance();
                cal.setTime(startDate);
                cal.add(Calendar.MINUTE, (int) durationMinutes);
                Date endDate = cal.getTime();
                endTime = dateTimeFormat.format(endDate);
                modifyDate = dateFormat.format(startDate);
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
            setTimeDisplay(startTime, endTime, durationMinutes);
            meetingIdBox.setBoxMsg(modifyParameter.getMeetingId());
            meetingPwdBox.setBoxMsg(modifyParameter.getPassword());
            if (deleteOnlyThisTime)
            {
                meetingToggleItem.setChecked(false);
            }
            else
            {
                meetingToggleItem.setChecked(modifyParameter.isWeek());
            }
        }
    }

    /**
     * Inverse of getDurationMinutes' minute switch: 15, 30 and 45 give 1, 2 and 3; anything else,
     * 0 included, gives 0.
     */
    private int durationToIndex(int duration)
    {
        int index = 0;
        switch (duration)
        {
            case 15:
                index = 1;
                break;
            case 30:
                index = 2;
                break;
            case 45:
                index = 3;
                break;
            default:
                index = 0;
                break;
        }
        return index;
    }

    /**
     * onSuccess runs only for a successful status with a non-null result; onError runs for an
     * error status the shared handler did not take, or for a thrown failure.
     */
    private interface OnGetMeetingListByMeetingIdCallback
    {
        void onSuccess(String meetingId, String password,String date,
                List<ResultBean.MeetingListBean> meetingList);

        void onError();
    }
}
