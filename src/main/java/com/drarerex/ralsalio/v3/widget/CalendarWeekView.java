/*
 * Row of day cells for one week, inflated from calendar_week_view. The cells are the
 * CalendarDayView children of the first LinearLayout child. On the first global layout,
 * refreshDays fills each cell with its date counted from startDay, plus the shared mark lists, the
 * click callback and the selection. After that, setDayIndexes, setDayMarks and refreshSelectedDay
 * push changes into the existing cells directly. setStartDay and setSelectedDay only store a value
 * and invalidate, which does not rerun refreshDays, so they shape the cells only if called before
 * that first layout.
 */
package com.drarerex.ralsalio.v3.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.drarerex.ralsalio.fragments.R;

import java.util.Calendar;
import java.util.List;

/**
 * 会议日历view，一周的时间
 */

public class CalendarWeekView extends LinearLayout {

    private long startDay;
    private CalendarDayView.OnCalendarDayViewClickCallback clickCallback;
    private List<Integer> dayIndexes;
    private List<String> dayMarks;
    private long selectedDay;

    public CalendarWeekView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.calendar_week_view, this);

        // The listener removes itself after its first run, so the cells are filled once.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                refreshDays();
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Cell i gets startDay plus i days, and Calendar.add carries over month ends. Example:
     * starting on the 30th of a 31-day month, the cells read 30, 31, 1, 2 and onward.
     */
    private void refreshDays() {
        Calendar mCalendarHelper = Calendar.getInstance();
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            if (child instanceof LinearLayout) {
                LinearLayout day = (LinearLayout) child;
                for (int i = 0; i < day.getChildCount(); i++) {
                    View childAt = day.getChildAt(i);
                    if (childAt instanceof CalendarDayView) {
                        CalendarDayView dayView = (CalendarDayView) childAt;
                        dayView.setOnCalendarDayViewClickCallback(clickCallback);

                        // The calendar is reset on each pass, so every offset counts from startDay
                        // instead of adding up.
                        mCalendarHelper.setTimeInMillis(startDay);
                        mCalendarHelper.add(Calendar.DAY_OF_MONTH, i);
                        int dayOfMonth = mCalendarHelper.get(Calendar.DAY_OF_MONTH);

                        dayView.setDay(mCalendarHelper.getTimeInMillis());
                        dayView.setDayIndex(dayOfMonth);

                        dayView.setDayIndexes(dayIndexes);
                        dayView.setDayMarks(dayMarks);
                        // Selection compares the yyyy-MM-dd text, so any time of day within the
                        // selected date matches.
                        dayView.setDaySelected(dayView.isSameDay(selectedDay));
                        childAt.invalidate();
                    }
                }
            }
        }
    }

    /**
     * Stores the list for refreshDays and forwards it to existing cells. Each cell marks its state
     * dirty, so its dot is recomputed when it redraws.
     */
    public void setDayIndexes(List<Integer> dayIndexes) {
        this.dayIndexes = dayIndexes;
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            if (child instanceof LinearLayout) {
                LinearLayout day = (LinearLayout) child;
                for (int i = 0; i < day.getChildCount(); i++) {
                    View childAt = day.getChildAt(i);
                    if (childAt instanceof CalendarDayView) {
                        CalendarDayView dayView = (CalendarDayView) childAt;
                        dayView.setDayIndexes(dayIndexes);
                        childAt.invalidate();
                    }
                }
            }
        }
    }

    public void setDayMarks(List<String> dayMarks) {
        this.dayMarks = dayMarks;
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            if (child instanceof LinearLayout) {
                LinearLayout day = (LinearLayout) child;
                for (int i = 0; i < day.getChildCount(); i++) {
                    View childAt = day.getChildAt(i);
                    if (childAt instanceof CalendarDayView) {
                        CalendarDayView dayView = (CalendarDayView) childAt;
                        dayView.setDayMarks(dayMarks);
                        childAt.invalidate();
                    }
                }
            }
        }
    }

    /**
     * Only cells whose selection actually changes are updated and redrawn; matching uses the
     * yyyy-MM-dd text.
     */
    public void refreshSelectedDay(long selected) {
        selectedDay = selected;
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            if (child instanceof LinearLayout) {
                LinearLayout day = (LinearLayout) child;
                for (int i = 0; i < day.getChildCount(); i++) {
                    View childAt = day.getChildAt(i);
                    if (childAt instanceof CalendarDayView) {
                        CalendarDayView dayView = (CalendarDayView) childAt;
                        boolean selected1 = dayView.isDaySelected();
                        if (dayView.isSameDay(selected)) {
                            if (!selected1) {
                                dayView.setDaySelected(true);
                                childAt.invalidate();
                            }
                        } else if (selected1) {
                            dayView.setDaySelected(false);
                            childAt.invalidate();
                        }
                    }
                }
            }
        }
    }

    public long getSelectedDay() {
        return selectedDay;
    }

    /**
     * Returns the texts of the first and last cells, in that order, whatever weekday startDay
     * falls on. It returns null when there are fewer than two cells or when either text is empty,
     * for example before refreshDays has set the days.
     */
    public String[] getSundayAndSaturday() {
        String[] string = null;
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            if (child instanceof LinearLayout) {
                LinearLayout day = (LinearLayout) child;
                if (day.getChildCount() > 1) {
                    View firstChild = day.getChildAt(0);
                    View lastChild = day.getChildAt(day.getChildCount() - 1);

                    String sunday = null;
                    String saturday = null;

                    if (firstChild instanceof CalendarDayView) {
                        CalendarDayView calendarDayView = (CalendarDayView) firstChild;
                        sunday = calendarDayView.getDay();
                    }

                    if (lastChild instanceof CalendarDayView) {
                        CalendarDayView calendarDayView = (CalendarDayView) lastChild;
                        saturday = calendarDayView.getDay();
                    }

                    if (!TextUtils.isEmpty(sunday) && !TextUtils.isEmpty(saturday)) {
                        string = new String[]{sunday, saturday};
                    }
                }
            }
        }
        return string;
    }

    /**
     * Only refreshDays hands this to the cells, so it must be set before the first layout.
     */
    public void setOnCalendarDayViewClickCallback(CalendarDayView.OnCalendarDayViewClickCallback callback) {
        this.clickCallback = callback;
    }

    /**
     * Only stores the value; use refreshSelectedDay to update cells that are already filled.
     */
    public void setSelectedDay(long day) {
        this.selectedDay = day;
        invalidate();
    }

    public void setStartDay(long ms) {
        this.startDay = ms;
        invalidate();
    }
}
