/*
 * Shows a calendar pager and a list of scheduled meetings for the chosen day. On view creation it
 * wires the listeners and installs the pager adapter once. refreshData then asks the presenter for
 * the day's meetings and fetches which days in the current week have meetings, and the adapter
 * marks those days. Presenter results return through onMeetingsLoaded, which holds back state-2
 * meetings unless the history toggle is selected. Day clicks, page swipes, SCHEDULE refreshes and
 * event-bus messages about deleted or modified meetings all feed the same load paths, and
 * loadingAttendDays with attendDaysDisposable lets only one attend-days request run at a time.
 */
package com.drarerex.ralsalio.v3.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.drarerex.ralsalio.FragmentGlobal;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.api.VpanelHttpApiV3;
import com.drarerex.ralsalio.network.bean.BaseRequstResultBeanV3;
import com.drarerex.ralsalio.network.bean.MeetingListResult;
import com.drarerex.ralsalio.network.bean.MeetingScheduleAttendDayBean;
import com.drarerex.ralsalio.network.event.DeleteMeetingSucceedEvent;
import com.drarerex.ralsalio.v3.Event.RefreshDataEvent;
import com.drarerex.ralsalio.v3.Event.RefreshModifyScheduleEvent;
import com.drarerex.ralsalio.v3.activity.ScheduleMeetingActivity;
import com.drarerex.ralsalio.v3.adapter.CalendarViewPagerAdapter;
import com.drarerex.ralsalio.v3.fragment.presenter.MeetingSchedulePresenter;
import com.drarerex.ralsalio.v3.utils.VpanelHttpV3ErrorUtil;
import com.drarerex.ralsalio.v3.widget.CalendarDayView;
import com.drarerex.ralsalio.v3.widget.CustomAppBar;
import com.drarerex.ralsalio.v3.widget.LoadingV3Progressbar;
import com.drarerex.ralsalio.v3.widget.MeetingListView;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

/**
 * @Description: 预约会议界面
 */
public class MeetingFragmentScheduleV3 extends BaseFragment implements MeetingSchedulePresenter.OnMeetingScheduleCallback {
    /**
     * Its selected state is the history toggle: when selected, onMeetingsLoaded also lists
     * meetings whose state is 2.
     */
    private TextView checkHistoryView;
    private MeetingListView meetingListView;
    private CustomAppBar appBar;
    /**
     * Produces the yyyy-MM-dd strings sent to the presenter and the attend-days request, and the
     * strings removed from the adapter's marked dates in handleDeleteMeetingSucceedEvent.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private ViewPager calendarPager;
    private TextView yearMonthText;

    private CalendarViewPagerAdapter calendarAdapter;

    private MeetingSchedulePresenter presenter;
    private LoadingV3Progressbar loadingProgressbar;
    /**
     * Last list passed to onMeetingsLoaded, kept so the history toggle can re-filter it without a
     * new request; null until the first load arrives.
     */
    private List<MeetingListResult.ResultBean.MeetingListBean> meetingList;
    /**
     * In-flight attend-days subscription; disposed before being replaced and in onDestroy so its
     * callbacks stop running.
     */
    private Disposable attendDaysDisposable;
    /**
     * formatDate of the last clicked day; while null or empty, refreshData falls back to today's
     * date.
     */
    private String selectedDate;
    /**
     * Set when an attend-days request starts and cleared by both its success and error callbacks;
     * while it is true, further loadAttendDays calls return at once, so a swipe during a request
     * does not start a second one.
     */
    boolean loadingAttendDays = false;

    private View contentView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter reports back through the OnMeetingScheduleCallback methods below, so it is
        // created before any view exists.
        presenter = new MeetingSchedulePresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is reused across onCreateView calls; it must be detached from its old
        // parent first, because a View can have only one parent and adding it again throws
        // IllegalStateException.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_meeting_schedule_v3, container, false);
        }
        ViewParent viewParent = contentView.getParent();
        if (viewParent instanceof ViewGroup) {
            ((ViewGroup)viewParent).removeView(contentView);
        }
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // The presenter is told to cancel and the direct attend-days subscription is disposed,
            // so the success and error consumers no longer touch the views after destruction.
            presenter.cancel();
        }
        if(attendDaysDisposable!=null&&!attendDaysDisposable.isDisposed()){
            attendDaysDisposable.dispose();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingProgressbar = view.findViewById(R.id.loading_v3_progressbar);
        checkHistoryView = view.findViewById(R.id.tvCheckHistorySchedule);
        calendarPager = view.findViewById(R.id.calendar_view);
        yearMonthText = view.findViewById(R.id.tv_time_year_month);
        Calendar calendar = Calendar.getInstance();
        Date curDate = new Date();
        calendar.setTime(curDate);
        long curMills = calendar.getTimeInMillis();
        // Runs after yearMonthText is found, because updateTitleFromMillis does nothing while that
        // field is null.
        updateTitleFromMillis(curMills);
        appBar = view.findViewById(R.id.customAppBar);
        meetingListView = view.findViewById(R.id.mMeetingListView);
        // ViewPager keeps this many pages alive on each side of the current one.
        calendarPager.setOffscreenPageLimit(3); // 预加载
        // Order matters: the listeners need appBar and checkHistoryView found, and refreshData
        // only loads attend days once initCalendarViews has created calendarAdapter.
        setupListeners();
        initCalendarViews();
        refreshData();
    }

    /***
     *
     * 英文月份缩写加年份，例如 Mar. 2025；无法识别的月份按 Jan. 处理
     * @param year 年份
     * @param month 两位月份，如 "03"
     * @return
     */
    private String formatMonthYear(String year,String month) {
        // Month keys must be two-digit strings: "03" yields "Mar. " plus the year, while "3"
        // matches no case and falls to "Jan.". "May" carries no period.
        String monthStr = "Jan.";
        switch (month) {
            case "02":
                monthStr = "Feb.";
                break;
            case "03":
                monthStr = "Mar.";
                break;
            case "04":
                monthStr = "Apr.";
                break;
            case "05":
                monthStr = "May";
                break;
            case "06":
                monthStr = "Jun.";
                break;
            case "07":
                monthStr = "Jul.";
                break;
            case "08":
                monthStr = "Aug.";
                break;
            case "09":
                monthStr = "Sep.";
                break;
            case "10":
                monthStr = "Oct.";
                break;
            case "11":
                monthStr = "Nov.";
                break;
            case "12":
                monthStr = "Dec.";
                break;
            case "01":
            default:
                break;
        }
        // 确保年份和月份之间有空格
        return monthStr + " " + year;
    }

    /**
     * 初始化日历视图
     */
    private void initCalendarViews() {
        setupCalendarPager();
    }

    private void setupListeners() {
        checkHistoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the toggle, then re-runs onMeetingsLoaded on the cached list without a
                // request; before any load, meetingList is null and is passed on as is.
                boolean selected = checkHistoryView.isSelected();
                checkHistoryView.setSelected(!selected);
                //已选中 查询到历史
                onMeetingsLoaded(meetingList);
            }
        });
        //预约会议
        appBar.setOnAppBarCallback(new CustomAppBar.OnAppBarCallback() {

            @Override
            public void onBack() {

            }

            @Override
            public void onConfirm() {
                Intent intent = new Intent(getContext(), ScheduleMeetingActivity.class);
                startActivity(intent);
            }
        });

    }

    private void setupCalendarPager() {
        // Keeps a reused view from getting a second adapter, which would reset the page position
        // and the marked and selected days.
        if (calendarPager.getAdapter() != null) return;

        calendarAdapter = new CalendarViewPagerAdapter(new Date().getTime());
        calendarPager.setAdapter(calendarAdapter);
        // The page listener is attached only further down, so this initial jump does not reach
        // onPageSelected; the first attend-days load comes from refreshData instead.
        calendarPager.setCurrentItem(1073741823);
        //更新标题
        updateTitleFromMillis(new Date().getTime());

        calendarAdapter.setDayClickCallback(new CalendarDayView.OnCalendarDayViewClickCallback() {
            @Override
            public void onDayClick(long date, String formatDate) {
                // 处理日期点击事件
                selectedDate = formatDate;
                calendarAdapter.setSelectedDate(date);
                // Null-checked although meetingListView is assigned before setupCalendarPager runs
                // in onViewCreated.
                if (meetingListView != null) {
                    meetingListView.setCurDate(formatDate);
                }

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(date);

                loadingProgressbar.setVisibility(View.VISIBLE);
                //获取该天的会议
                presenter.loadMeetingsByDate(formatDate);
                //更新标题
                updateTitleFromMillis(date);
            }
        });
        // 监听页面滑动
        calendarPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // 更新有会议的日期和月份标题
                String[] week = calendarAdapter.getWeekRange(position);
                if (week != null && week.length == 2) {
                    loadAttendDays(week[0], week[1]);
                    String[] date = week[0].split("-");
                    String message = "onPageSelected: date = " + Arrays.toString(date);
                    if (date.length == 3) {
                        updateTitle(date[0], date[1]);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @SuppressLint("SimpleDateFormat")
    private void refreshData() {
        // Uses the clicked day if there is one, else today, formatted as yyyy-MM-dd.
        String date = TextUtils.isEmpty(selectedDate) ? dateFormat.format(new Date()) : selectedDate;
        if (calendarAdapter != null) {
            // The range runs from the adapter's current week start to whatever addOneWeek returns
            // for that start; without an adapter, only the meetings are reloaded.
            long curStartWeek = calendarAdapter.getCurrentWeekStart();
            String start = dateFormat.format(new Date(curStartWeek));

            if (meetingListView != null) {
                meetingListView.setCurDate(date);
            }
            long initEndDay = calendarAdapter.addOneWeek(curStartWeek);
            String end = dateFormat.format(new Date(initEndDay));
            //更新有会议的日期
            loadAttendDays(start, end);
        }

        if (presenter != null) {
            // Meetings are always reloaded for the chosen date, even when the attend-days part is
            // skipped.
            presenter.loadMeetingsByDate(date);
        }

    }

    @SuppressLint("CheckResult")
    private void loadAttendDays(String start, String end) {
        // Returns before touching the progress bar or the old subscription, so a dropped call
        // changes nothing.
        if (loadingAttendDays) return;
        loadingAttendDays = true;
        loadingProgressbar.setVisibility(View.VISIBLE);
        String message = "updateAttendDays: startDate = " + start + " , endDate = " + end;
        if (attendDaysDisposable != null && !attendDaysDisposable.isDisposed()) {
            attendDaysDisposable.dispose();
        }
        // The request runs on the io scheduler and both consumers run on the main thread, where
        // they clear the guard flag and hide the progress bar.
        attendDaysDisposable = Network.getRetrofit()
                .create(VpanelHttpApiV3.class)
                .getAttendDays(VPanelLoginSession.getAccessToken(),
                        start,
                        end).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseRequstResultBeanV3<MeetingScheduleAttendDayBean>>() {
                    @Override
                    public void accept(BaseRequstResultBeanV3<MeetingScheduleAttendDayBean> meetingScheduleAttendDayBeanBaseRequstResultBeanV3) throws Exception {
                        loadingAttendDays = false;
                        String message = "accept: meetingScheduleAttendDayBeanBaseRequstResultBeanV3 = " + meetingScheduleAttendDayBeanBaseRequstResultBeanV3.toString();
                        loadingProgressbar.setVisibility(View.GONE);
                        // A failed status is passed to handleVpanelError; only when it reports the
                        // error as handled does the method stop. Otherwise it still reads the
                        // result below.
                        if (!meetingScheduleAttendDayBeanBaseRequstResultBeanV3.isStatus()) {
                            boolean handle = VpanelHttpV3ErrorUtil.handleVpanelError(getContext(), meetingScheduleAttendDayBeanBaseRequstResultBeanV3.getErrorCode(), meetingScheduleAttendDayBeanBaseRequstResultBeanV3.getError());
                            if (handle) {
                                loadingProgressbar.setVisibility(View.GONE);
                                return;
                            }
                        }
                        MeetingScheduleAttendDayBean result = meetingScheduleAttendDayBeanBaseRequstResultBeanV3.getResult();
                        // A null result leaves the dates already marked in the adapter unchanged.
                        if (result != null) {
                            List<String> attendDays = result.getAttendDays();
                            calendarAdapter.setMarkedDates(attendDays);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        loadingAttendDays = false;
                        loadingProgressbar.setVisibility(View.GONE);
                        // Network errors also dismiss the shared loading dialog and report the
                        // error with the application context.
                        LoadingUtil.dismissLoading();
                        VpanelHttpV3ErrorUtil.handleHttpError(throwable, FragmentGlobal.appContext);
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Calendar months are zero-based, so +1 gives 1 to 12. English pads to two digits to match
     * formatMonthYear's keys: index 2 becomes 3, then "03", then "Mar.". Other languages fill
     * str_year_month with the year and the unpadded month.
     */
    private void updateTitleFromMillis(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1; // 注意下，月份从0开始，需要+1

        String language = Locale.getDefault().getLanguage();
        if (!TextUtils.isEmpty(language) && language.equalsIgnoreCase("en")) {
            if (yearMonthText != null) {
                // 英文月份按两位数字匹配
                yearMonthText.setText(formatMonthYear(year + "", month < 10 ? "0" + month : month + ""));
            }

        } else {
            if (yearMonthText != null) {
                yearMonthText.setText(String.format(getString(R.string.str_year_month), year + "", month + ""));
            }
        }
    }

    /**
     * The values come straight from a split yyyy-MM-dd string, so month arrives as two digits (for
     * example "04"). For non-English locales the title keeps that zero, unlike
     * updateTitleFromMillis.
     */
    private void updateTitle(String year, String month) {
        String language = Locale.getDefault().getLanguage();
        if (!TextUtils.isEmpty(language) && language.equalsIgnoreCase("en")) {
            if (yearMonthText != null) {
                yearMonthText.setText(formatMonthYear(year,month));
            }
        } else {
            if (yearMonthText != null) {
                yearMonthText.setText(String.format(getString(R.string.str_year_month), "" + year, "" + month));
            }
        }
    }

    // 允许外部局部刷新
    @Override
    void refreshData(RefreshDataEvent.FragmentType fragmentType) {
        // Only SCHEDULE refreshes reach this fragment's reload; other types are ignored.
        if (fragmentType == RefreshDataEvent.FragmentType.SCHEDULE) {
            refreshData();
        }
    }


    @Override
    public void onAttendDaysLoaded(List<String> markedDates) {
        // Relies on calendarAdapter already existing, because it is dereferenced without a check.
        calendarAdapter.setMarkedDates(markedDates);
    }

    @Override
    public void onMeetingsLoaded(List<MeetingListResult.ResultBean.MeetingListBean> meetings) {
        // Each meeting's canJoin is recomputed from its start time and then forced false for state
        // 2. For example, [A state 0, B state 2, C state 1] shows [A, C] with the toggle off and
        // [B, A, C] with it on, because state-2 meetings go first and each group keeps its order.
        // A null or empty list is passed straight through.
        loadingProgressbar.setVisibility(View.GONE);
        meetingList = meetings;
        if (meetings != null && meetings.size() > 0) {
            List<MeetingListResult.ResultBean.MeetingListBean> timeoutCancel = new ArrayList<>();
            List<MeetingListResult.ResultBean.MeetingListBean> tmp = new ArrayList<>();
            for (int i = 0; i < meetings.size(); i++) {
                MeetingListResult.ResultBean.MeetingListBean bean = meetings.get(i);
                boolean isJoinOpen = meetingListView.isJoinWindowOpen(bean.getStartTime());
                bean.setCanJoin(isJoinOpen);
                if (bean.getState() == 2) {
                    bean.setCanJoin(false);
                    timeoutCancel.add(bean);
                }else{
                    tmp.add(bean);
                }

            }

            List<MeetingListResult.ResultBean.MeetingListBean> curMeeting = new ArrayList<>();
            if (checkHistoryView.isSelected()) {
                curMeeting.addAll(timeoutCancel);
            }
            curMeeting.addAll(tmp);
            meetingListView.setMeetingList(curMeeting);
        } else {
            meetingListView.setMeetingList(meetings);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDeleteMeetingSucceedEvent(DeleteMeetingSucceedEvent deleteMeetingSucceedEvent) {
        // Events without a delete time are ignored. When the list view is left empty, the selected
        // day is treated as having no meetings, so its yyyy-MM-dd string is removed from the
        // marked dates; a string that is not present leaves the list unchanged.
        if (!TextUtils.isEmpty(deleteMeetingSucceedEvent.getDeleteMeetingTime())) {
            if (meetingListView != null && calendarAdapter != null) {
                List<MeetingListResult.ResultBean.MeetingListBean> data = meetingListView.getMeetingList();
                List<String> mDates = calendarAdapter.getMarkedDates();
                if (mDates != null && data != null && data.size() == 0) {
                    //删除数据
                    long selectedTimeInMills = calendarAdapter.getSelectedDate();
                    mDates.remove(dateFormat.format(new Date(selectedTimeInMills)));
                    calendarAdapter.setMarkedDates(mDates);
                }
            }
        }
    }

    //修改预约后，刷新对应日期的会议
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRefreshModifyScheduleEvent(RefreshModifyScheduleEvent refreshModifyScheduleEvent) {
        String meetingTime = refreshModifyScheduleEvent.getMeetingDate();
        if (!TextUtils.isEmpty(meetingTime)) {
            String message = "handleRefreshModifyScheduleEvent: -------> date = " + meetingTime;
            //刷新的date
            String refreshDate = meetingTime.split(" ")[0];
            presenter.loadMeetingsByDate(refreshDate);
        }
    }
}
