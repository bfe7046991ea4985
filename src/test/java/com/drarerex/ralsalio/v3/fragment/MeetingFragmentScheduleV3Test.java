package com.drarerex.ralsalio.v3.fragment;

import static com.drarerex.ralsalio.v3.activity.MeetingTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.bean.MeetingListResult;
import com.drarerex.ralsalio.v3.activity.AttendInfoActivity;
import com.drarerex.ralsalio.v3.activity.ScheduleMeetingActivity;
import com.drarerex.ralsalio.v3.adapter.CalendarViewPagerAdapter;
import com.drarerex.ralsalio.v3.fragment.presenter.MeetingSchedulePresenter;
import com.drarerex.ralsalio.v3.widget.MeetingListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeetingFragmentScheduleV3Test {

    @Test
    public void todaysMeetingIsMarkedListedAndOpensItsDetails() throws Exception {
        String token = signIn(unique("tab"));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String hour = new SimpleDateFormat("HH").format(new Date());
        String meetingId = newMeetingId();
        post("vboard3/meeting/attendMeeting", token, "theme", "Now", "startTime", today + " " + hour + ":00",
                "duration", "90", "meetingId", meetingId, "password", "", "week", "false", "members", "");
        boolean afterMidnight = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) > 0;
        if (afterMidnight) {
            post("vboard3/meeting/attendMeeting", token, "theme", "Over", "startTime", today + " 00:00",
                    "duration", "15", "meetingId", newMeetingId(), "password", "", "week", "false", "members", "");
        }

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MeetingFragmentScheduleV3()).commitNow();
        MeetingListView list = host.findViewById(R.id.mMeetingListView);
        ViewPager pager = host.findViewById(R.id.calendar_view);
        waitFor(() -> list.getMeetingList() != null
                && ((CalendarViewPagerAdapter) pager.getAdapter()).getMarkedDates() != null
                && ((CalendarViewPagerAdapter) pager.getAdapter()).getMarkedDates().contains(today));
        assertEquals(1, list.getMeetingList().size());
        assertEquals(meetingId, list.getMeetingList().get(0).getMeetingId());
        assertTrue(list.getMeetingList().get(0).isCanJoin());

        // The history toggle adds the meeting that has ended.
        host.findViewById(R.id.tvCheckHistorySchedule).performClick();
        assertEquals(afterMidnight ? 2 : 1, list.getMeetingList().size());

        RecyclerView rows = list.findViewById(R.id.recycler_view);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        Intent details = nextStarted(i -> i.getComponent() != null
                && AttendInfoActivity.class.getName().equals(i.getComponent().getClassName()));
        assertEquals(today, details.getStringExtra("SCHEDULE_CUR_DATE"));
        assertEquals(list.getMeetingList().get(list.getMeetingList().size() - 1).getSysId() + "",
                details.getStringExtra("GET_SCHEDULE_INFO_SYSID"));

        host.findViewById(R.id.customAppBar).findViewById(R.id.tv_confirm).performClick();
        nextStarted(i -> i.getComponent() != null
                && ScheduleMeetingActivity.class.getName().equals(i.getComponent().getClassName()));
    }

    @Test
    public void meetingsLoadAgainAfterACancel() throws Exception {
        signIn(unique("cnl"));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        List<List<MeetingListResult.ResultBean.MeetingListBean>> loaded = new ArrayList<>();
        MeetingSchedulePresenter presenter = collectingInto(loaded);
        presenter.loadMeetingsByDate(today);
        presenter.cancel();
        presenter.loadMeetingsByDate(today);
        waitFor(() -> loaded.size() == 1);
    }

    @Test
    public void secondDatePickedWhileTheFirstLoadsGetsItsOwnMeetings() throws Exception {
        String token = signIn(unique("two"));
        Calendar calendar = Calendar.getInstance();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
        String meetingId = newMeetingId();
        post("vboard3/meeting/attendMeeting", token, "theme", "Tomorrow", "startTime", tomorrow + " 10:00",
                "duration", "60", "meetingId", meetingId, "password", "", "week", "false", "members", "");
        List<List<MeetingListResult.ResultBean.MeetingListBean>> loaded = new ArrayList<>();
        MeetingSchedulePresenter presenter = collectingInto(loaded);
        presenter.loadMeetingsByDate(today);
        presenter.loadMeetingsByDate(tomorrow);
        waitFor(() -> loaded.size() == 1);
        assertEquals(1, loaded.get(0).size());
        assertEquals(meetingId, loaded.get(0).get(0).getMeetingId());
    }

    /** A schedule presenter whose loaded meeting lists are added to loaded. */
    private static MeetingSchedulePresenter collectingInto(List<List<MeetingListResult.ResultBean.MeetingListBean>> loaded) {
        return new MeetingSchedulePresenter(new MeetingSchedulePresenter.OnMeetingScheduleCallback() {
            @Override
            public void onAttendDaysLoaded(List<String> attendDays) {
            }

            @Override
            public void onMeetingsLoaded(List<MeetingListResult.ResultBean.MeetingListBean> meetingList) {
                loaded.add(meetingList);
            }
        });
    }
}
