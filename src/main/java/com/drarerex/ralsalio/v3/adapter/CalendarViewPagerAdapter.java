/*
 * Provides a practically endless pager of week views. The page count is Integer.MAX_VALUE - 1, and
 * position Integer.MAX_VALUE / 2 shows the week that contained today when the adapter was built;
 * every other position is shifted by whole weeks from there. Live pages are tracked in weekViews
 * and weekViewsByPosition until destroyItem removes them. setWeekdays, setMarkedDates and
 * setSelectedDate push new values to every live page and also store them for pages created later.
 * The day click callback reaches a page only in instantiateItem, so it must be set before pages
 * are created.
 */
package com.drarerex.ralsalio.v3.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.drarerex.ralsalio.v3.widget.CalendarDayView;
import com.drarerex.ralsalio.v3.widget.CalendarWeekView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarViewPagerAdapter extends PagerAdapter {

    private List<CalendarWeekView> weekViews = new ArrayList<>();
    private List<Integer> weekdays = new ArrayList<>();
    /**
     * Null until setMarkedDates is called; passed to pages as it is.
     */
    private List<String> markedDates;
    private long baseWeekStart;
    private int centerPosition;
    private long selectedDate;
    private SparseArray<CalendarWeekView> weekViewsByPosition = new SparseArray<>();
    private CalendarDayView.OnCalendarDayViewClickCallback dayClickCallback;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Moves by offset * 7 days through Calendar, which carries across month and year boundaries.
     * Example: offset -2 gives a time 14 days earlier.
     */
    private long shiftWeeks(long time, int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.add(Calendar.DAY_OF_MONTH, offset * 7);
        return calendar.getTimeInMillis();
    }

    private String formatDate(long time) {
        return dateFormat.format(time);
    }

    public CalendarViewPagerAdapter(long selectedDate) {
        this.selectedDate = selectedDate;
        // Computed once, so every page offset is relative to the week that was current when the
        // adapter was built.
        this.baseWeekStart = getCurrentWeekStart();
        // Integer.MAX_VALUE / 2 is 1073741823, leaving about a billion weeks of room in each
        // direction.
        this.centerPosition = Integer.MAX_VALUE / 2;
    }

    public long addOneWeek(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.add(Calendar.DAY_OF_MONTH, 7);
        time = calendar.getTimeInMillis();
        return time;
    }

    /**
     * DAY_OF_WEEK counts Sunday as 1, so going back dayOfWeek - 1 days reaches Sunday. Example:
     * Wednesday (4) moves back 3 days. The time of day is kept; only the date moves.
     */
    public long getCurrentWeekStart() {
        //Get the current week.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek != Calendar.SUNDAY) {
            calendar.add(Calendar.DAY_OF_MONTH, -dayOfWeek + 1);
        }
        return calendar.getTimeInMillis();
    }

    public List<String> getMarkedDates() {
        return markedDates;
    }

    public long getSelectedDate() {
        return selectedDate;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (object instanceof CalendarWeekView) {
            CalendarWeekView weekView = (CalendarWeekView) object;
            weekView.setOnCalendarDayViewClickCallback(null);
            container.removeView(weekView);
            // Both tracking structures are cleared, so later setter calls and getWeekRange do not
            // reach destroyed pages.
            weekViews.remove(object);
            weekViewsByPosition.remove(position);
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * Returns null for any position whose page is not currently instantiated.
     */
    public String[] getWeekRange(int position) {
        CalendarWeekView weekView = weekViewsByPosition.get(position);
        if (weekView == null) {
            return null;
        }

        return weekView.getSundayAndSaturday();
    }

    public void setCenterPosition(int centerPosition) {
        this.centerPosition = centerPosition;
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE - 1;
    }

    public void setDayClickCallback(CalendarDayView.OnCalendarDayViewClickCallback callback) {
        this.dayClickCallback = callback;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        CalendarWeekView weekView = new CalendarWeekView(container.getContext());
        weekView.setOnCalendarDayViewClickCallback(dayClickCallback);
        weekViewsByPosition.put(position, weekView);

        // Only the page at centerPosition gets the stored selected day applied at creation. Other
        // pages get it only through a later setSelectedDate.
        if (position == centerPosition) {
            weekView.refreshSelectedDay(selectedDate);
        }

        // The offset is always measured from Integer.MAX_VALUE / 2, regardless of centerPosition.
        // Example: position 1073741825 gives offset 2, the week two after the base week.
        int offset = position - Integer.MAX_VALUE / 2;
        long start = shiftWeeks(baseWeekStart, offset);

        weekView.setStartDay(start);
        weekView.setDayMarks(markedDates);
        weekView.setDayIndexes(weekdays);
        weekViews.add(weekView);
        container.addView(weekView);
        return weekView;
    }

    /**
     * Replaces the stored list and pushes the same list reference to every live page.
     */
    public void setWeekdays(List<Integer> weekdays) {
        this.weekdays = weekdays;

        for (CalendarWeekView item : weekViews) {
            item.setDayIndexes(weekdays);
        }
    }

    public void setMarkedDates(List<String> markedDates) {
        this.markedDates = markedDates;

        for (CalendarWeekView item : weekViews) {
            item.setDayMarks(markedDates);
        }
    }

    /**
     * Live pages are updated, and the stored selectedDate is replaced so pages created later use
     * the new value.
     */
    public void setSelectedDate(long time) {
        this.selectedDate = time;
        for (CalendarWeekView item : weekViews) {
            item.refreshSelectedDay(time);
        }
    }
}
