/*
 * A view that shows a day's meetings in a RecyclerView, under a title that states how many there
 * are. When the list is empty, an overlay view appears. setMeetingList copies the incoming list,
 * updates the adapter, switches between the list and the overlay, and rebuilds the colored count
 * in the title. Tapping a row opens the attend-info screen, passing the meeting id, the creator if
 * present and the date set through setCurDate. isJoinWindowOpen parses a start time with the
 * shared formatter and reports whether joining is already allowed.
 */
package com.drarerex.ralsalio.v3.widget;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarerex.ralsalio.FragmentGlobal;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.bean.MeetingListResult;
import com.drarerex.ralsalio.v3.activity.AttendInfoActivity;
import com.drarerex.ralsalio.v3.adapter.MeetingListAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class MeetingListView extends LinearLayout {
    private final TextView titleView;
    private final RecyclerView recyclerView;
    private final View emptyView;
    private final MeetingListAdapter adapter;
    private List<MeetingListResult.ResultBean.MeetingListBean> meetingList;
    /**
     * Start times must match this pattern exactly, for example 2020-01-02 09:00:00. Other text
     * fails to parse.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Optional. When it is empty, the row tap starts the screen without a date extra.
     */
    private String curDate;

    public MeetingListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View inflate = LayoutInflater.from(context).inflate(R.layout.meeting_list_view, this);

        titleView = inflate.findViewById(R.id.tv_meeting_list_title);
        recyclerView = inflate.findViewById(R.id.recycler_view);
        emptyView = inflate.findViewById(R.id.ll_no_meeting_view);
        // The empty click handler consumes taps on the empty view, so they do not reach the views
        // beneath it.
        emptyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 仅拦截点击
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MeetingListAdapter();
        adapter.setItemClickCallback(new MeetingListAdapter.OnMeetingListItemClickCallback() {
            @Override
            public void onItemClick(String uuidInfo) {
                // The tap string is split on spaces. The first token is always sent as the id, and
                // the second is sent as the creator only when there are exactly two tokens. For
                // example, "a1 bob" sends a1 and bob, while "a1" or "a1 b c" sends only a1.
                String[] split = uuidInfo.split(" ");

                Intent intent = new Intent(FragmentGlobal.appContext, AttendInfoActivity.class);
                // Needed because the activity is started from the application context rather than
                // from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (!TextUtils.isEmpty(curDate)) {
                    intent.putExtra("SCHEDULE_CUR_DATE", curDate);
                }
                intent.putExtra("GET_SCHEDULE_INFO_SYSID", split[0]);
                if (split.length == 2) {
                    intent.putExtra("MEETING_CREATE_BY", split[1]);
                }
                FragmentGlobal.appContext.startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);

        // meetingList is still null here, so the title first shows a count of 0.
        titleView.setText(Html.fromHtml(getHtmlFormatString()));
    }

    /**
     * Returns null when the text does not match the pattern, and callers must check for it.
     */
    private Date parseDate(String startTime) {
        Date date = null;
        try {
            date = dateFormat.parse(startTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * The count is wrapped in an orange font tag that Html.fromHtml turns into colored text. A
     * null list counts as 0.
     */
    private String getHtmlFormatString() {
        return meetingList == null
                ? String.format(getResources().getString(R.string.current_date_meeting_info), "<font color='#ff851a'>" + 0 + "</font>")
                : String.format(getResources().getString(R.string.current_date_meeting_info), "<font color='#ff851a'>" + meetingList.size() + "</font>");
    }

    public void hideTitle() {
        if (titleView != null) {
            titleView.setVisibility(GONE);
        }
    }

    /**
     * True once the current time is at or past the start time minus 30 minutes, and it stays true
     * after the start. For example, with a start of 10:00:00 it is false at 09:29 and true from
     * 09:30. An unparseable start time gives false.
     */
    public boolean isJoinWindowOpen(String startTime) {
        Date date = parseDate(startTime);
        if (date == null) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MINUTE, -30);
        long diffrence = calendar.getTime().getTime() - System.currentTimeMillis();
        return diffrence <= 0;
    }

    public void setMeetingList(List<MeetingListResult.ResultBean.MeetingListBean> meetingListNotify) {
        // A null or empty input clears the list to null, shows the empty view and hides the title.
        // The adapter then receives null.
        if (meetingListNotify == null || meetingListNotify.size() == 0) {
            emptyView.setVisibility(VISIBLE);
            meetingList = null;
            titleView.setVisibility(INVISIBLE);
        } else {
            emptyView.setVisibility(INVISIBLE);
            // A copy, so later changes to the caller's list do not reach this view or its adapter.
            meetingList = new ArrayList<>(meetingListNotify);
            titleView.setVisibility(VISIBLE);
        }
        adapter.setMeetings(meetingList);
        titleView.setText(Html.fromHtml(getHtmlFormatString()));
    }

    public String getCurDate() {
        return curDate;
    }

    /**
     * Returns the internal copy, or null when there are no meetings.
     */
    public List<MeetingListResult.ResultBean.MeetingListBean> getMeetingList() {
        return meetingList;
    }

    public void setCurDate(String curDate) {
        this.curDate = curDate;
    }
}
