/*
 * Models one selected time span on a vertical 24-hour timeline, with times as float hours (9.5 is
 * 09:30), and keeps the rectangle drawn for it. Each setter or update method moves start or end,
 * clamps the result against 0..24, the preceding meeting (ceil), the following meeting (floor),
 * limitStartTime and a minimum length, and then rebuilds chooseTimeRectF. initParameters must run
 * before any time is set, or the rectangle is built from zero sizes. updateCeilAndFloor and
 * updateLimitStartTime set the bounds the drag methods check. The String methods convert between
 * "yyyy-MM-dd HH:mm" text and float hours through the shared format.
 */
package com.drarerex.ralsalio.v3.bean;

import android.graphics.RectF;
import android.view.MotionEvent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ChooseTimeBean {

    /**
     * Allocated once and overwritten in place by generateChooseTimeRectF, so anything holding the
     * getter's result sees each later change.
     */
    private RectF chooseTimeRectF;
    /**
     * The two drag handles, top and bottom, allocated lazily by getControlPoints and reused after
     * that.
     */
    private RectF[] mControlPoints;
    //当前选项开始时间  和结束时间，如果是24小时制，每小时/格，此处 1 即为1小时，0.5即为30分，按照比例计算
    private float startTime;
    private float endTime;
    /**
     * One SimpleDateFormat parses and formats for this bean; SimpleDateFormat is not thread-safe,
     * so each bean should be used from one thread.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * textHeight, textMargin, widgetWidth and timeLineLeft are set only by initParameters and stay
     * 0 until it is called.
     */
    private float textHeight;
    private int textMargin;
    private int widgetWidth;
    private int timeLineLeft;
    //保存前一个会议的状态
    private MeetingStatus ceil;
    //保存后一个会议的状态
    private MeetingStatus floor;
    /**
     * 开始时间的下限，开始时间不能早于此值
     */
    private float limitStartTime;

    /**
     * The rectangle is empty until a time is set; the handle array starts with two null slots.
     */
    public ChooseTimeBean() {
        this.chooseTimeRectF = new RectF();
        mControlPoints = new RectF[2];
    }


    public RectF getChooseTimeRectF() {
        return chooseTimeRectF;
    }

    /**
     * Inclusive on all four edges, so a point exactly on a border counts as inside.
     */
    public boolean isInRectF(float x, float y) {
        RectF rectChooseTime = getChooseTimeRectF();
        return (rectChooseTime.left <= x && rectChooseTime.right >= x && rectChooseTime.top <= y && rectChooseTime.bottom >= y);
    }

    /**
     * Tests only the vertical range: a touch at any x inside the rectangle's top-to-bottom span
     * counts.
     */
    public boolean isInRectF(MotionEvent e) {
        RectF rectChooseTime = getChooseTimeRectF();
        return (rectChooseTime.top <= e.getY() && rectChooseTime.bottom >= e.getY());
    }

    /**
     * Left is timeLineLeft and the width is widgetWidth; top and bottom come from the Y mappers,
     * so the rectangle depends on both the times and initParameters.
     */
    private void generateChooseTimeRectF() {
        chooseTimeRectF.setEmpty();
        chooseTimeRectF.left = timeLineLeft;
        chooseTimeRectF.top = getYByStartTime(startTime);
        chooseTimeRectF.right = chooseTimeRectF.left + widgetWidth;
        chooseTimeRectF.bottom = getYByEndTime(endTime);
    }

    public float getEndTime() {
        return endTime;
    }

    public float getStartTime() {
        return startTime;
    }

    public SimpleDateFormat getFormat() {
        return format;
    }

    public void initParameters(int widgetWidth, float textHeight, int textMargin, int timeLineLeft) {
        this.widgetWidth = widgetWidth;
        this.textHeight = textHeight;
        this.textMargin = textMargin;
        this.timeLineLeft = timeLineLeft;
    }

    /**
     * Jumps to a new 0.5-hour span. Below 0.25 it snaps to 0–0.5, and at or after 23.75 it snaps
     * to 23.5–24. floor and limitStartTime are not checked here.
     */
    public void setStartTime(float startTime) {
        if (startTime < 0.25f) {
            this.startTime = 0;
            this.endTime = 0.5f;
        } else if (startTime >= (24 - 0.25f)) {
            this.startTime = 24 - 0.5f;
            this.endTime = 24;
        } else {
            // If the old end is at or before the requested start, the span is placed at the
            // request with no ceil check.
            if (this.endTime <= startTime) {
                this.startTime = startTime;
                this.endTime = this.startTime + 0.5f;
            } else {
                // Example: the old end is 11, ceil ends at 9.5, and the request is 9.25. The start
                // is pushed to 9.5 while the end stays at 9.25+0.5 = 9.75.
                if (this.ceil != null && this.ceil.getEndTime() >= startTime) {
                    this.startTime = this.ceil.getEndTime();
                    this.endTime = startTime + 0.5f;
                } else {
                    this.startTime = startTime;
                    this.endTime = this.startTime + 0.5f;
                }
            }
        }
        generateChooseTimeRectF();
    }


    /**
     * Drags the top edge. Example: start 9, end 10, delta -0.5, ceil ends at 8.75. The new start
     * of 8.5 overlaps ceil, so it goes back to 9.
     */
    public void updateStartTime(float delta) {
        float oldStartTime = this.startTime;
        this.startTime += delta;
        // Clamping to 0 happens before the ceil and limit checks, so those checks compare against
        // the clamped value.
        if (this.startTime < 0) {
            this.startTime = 0;
        }
        // An overlap restores the whole old start rather than stopping at ceil's end, so a fast
        // drag past the boundary leaves the start where it was.
        if (this.ceil != null && this.ceil.getEndTime() > this.startTime) {
            this.startTime = oldStartTime;
        }
        if (this.startTime < this.limitStartTime) {
            this.startTime = oldStartTime;
        }
        // Applied last, so the span is at least 0.25 hours. Example: start 9.9 with end 10 becomes
        // 9.75.
        if (endTime - this.startTime < 0.25f) {
            this.startTime = endTime - 0.25f;
        }
        generateChooseTimeRectF();
    }

    /**
     * Shifts the whole span by a delta. Nothing happens when the span already touches ceil and the
     * move is earlier, or touches floor and the move is later. These touch tests use exact float
     * equality; a span near but not touching them is moved, and the move is undone if the span
     * would then overlap ceil or floor or start before limitStartTime.
     */
    public void updateStartTimeAndEndTime(float delta) {
        if (null != this.ceil) {
            if (this.ceil.getEndTime() == this.startTime && delta < 0) {
                return;
            }
        }
        if (null != this.floor) {
            if (this.floor.getStartTime() == this.endTime && delta > 0) {
                return;
            }
        }

        this.startTime += delta;
        this.endTime += delta;
        // The shift is fully undone on any violation, and the start and end move back together so
        // the length is kept.
        if (this.startTime < limitStartTime
                || this.ceil != null && this.ceil.getEndTime() > this.startTime
                || this.floor != null && this.floor.getStartTime() < this.endTime) {
            this.startTime = this.startTime - delta;
            this.endTime = this.endTime - delta;
        }
        if (this.startTime < 0) {
            this.endTime -= this.startTime;
            this.startTime = 0;
        }
        // Pulls a span that ran past midnight back while keeping its length. Example: 23.4–23.9
        // with delta 0.3 becomes 23.7–24.2 and then 23.5–24.
        if (this.endTime > 24) {
            this.startTime -= this.endTime - 24;
            this.endTime = 24;
        }
        generateChooseTimeRectF();
    }

    /**
     * Drags the bottom edge. An overlap with floor undoes the delta, the end is capped at 24, and
     * the 0.25-hour minimum is applied last.
     */
    public void updateEndTime(float delta) {
        this.endTime += delta;
        if (this.floor != null && this.floor.getStartTime() < this.endTime) {
            this.endTime = this.endTime - delta;
        }
        if (this.endTime > 24.0f) {
            this.endTime = 24.0f;

        }
        if (this.endTime - this.startTime < 0.25f) {
            this.endTime = this.startTime + 0.25f;
        }
        generateChooseTimeRectF();
    }

    /**
     * An end at or before the start becomes start+0.5; any other value is kept as given, with no
     * floor or 24 check.
     */
    public void setEndTime(float endTime) {
        if (this.startTime >= endTime) {
            this.endTime = this.startTime + 0.5f;
        } else {
            this.endTime = endTime;
        }
        generateChooseTimeRectF();
    }

    /**
     * Each hour spans 2*(textMargin+textHeight) pixels below a textHeight offset. Example:
     * textHeight 20 and textMargin 10 map 9.5 to 20+9.5*60 = 590. The value is truncated to int.
     */
    private int getYByStartTime(float startTime) {
        return (int) (textHeight + startTime * 2 * (textMargin + textHeight));
    }

    /**
     * The offset is textHeight*1.5 instead of textHeight. With the same numbers, an end of 10 maps
     * to 30+600 = 630.
     */
    private int getYByEndTime(float endTime) {
        return (int) (textHeight * 1.5f + endTime * 2 * (textMargin + textHeight));
    }

    /**
     * This changes the caller's calendar and keeps its date. Minutes are rounded, so 9.75
     * becomes 09:45. An end of 24 sets HOUR_OF_DAY to 24, which a lenient Calendar rolls into
     * 00:00 of the next day.
     */
    public String getEndTime(Calendar calendar) {
        int hour = (int) this.endTime;
        float min = this.endTime - hour;
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, Math.round(min * 60));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return format.format(calendar.getTime());
    }

    /**
     * Works like getEndTime(Calendar): it writes the hour and rounded minutes into the caller's
     * calendar, keeps its date, and formats it.
     */
    public String getStartTime(Calendar calendar) {
        int hour = (int) this.startTime;
        float min = this.startTime - hour;
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, Math.round(min * 60));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return format.format(calendar.getTime());
    }

    /**
     * Builds 50×50 handles centred on the middle of the top and bottom edges, using the same RectF
     * objects on every call. Example: a rectangle from left 100 to right 300 with top 590 gives
     * handle 0 at x 175..225 and y 565..615.
     */
    public RectF[] getControlPoints() {
        if (mControlPoints[0] == null) {
            mControlPoints[0] = new RectF();
        } else {
            mControlPoints[0].setEmpty();
        }

        if (mControlPoints[1] == null) {
            mControlPoints[1] = new RectF();
        } else {
            mControlPoints[1].setEmpty();
        }
        int halfSize = 25;
        int w = halfSize;
        int top2Bottom = halfSize;

        RectF chooseTimeRect = this.chooseTimeRectF;
        RectF rectF = mControlPoints[0];

        rectF.left = (chooseTimeRect.left + chooseTimeRect.right) / 2 - w;
        rectF.right = (chooseTimeRect.right + chooseTimeRect.left) / 2 + w;
        rectF.top = chooseTimeRect.top - top2Bottom;
        rectF.bottom = chooseTimeRect.top + top2Bottom;

        rectF = mControlPoints[1];
        rectF.left = (chooseTimeRect.left + chooseTimeRect.right) / 2 - w;
        rectF.right = (chooseTimeRect.left + chooseTimeRect.right) / 2 + w;
        rectF.top = chooseTimeRect.bottom - top2Bottom;
        rectF.bottom = chooseTimeRect.bottom + top2Bottom;
        return mControlPoints;
    }

    @Override
    public String toString() {
        return "ChooseTimeBean{" +
                "chooseTimeRectF=" + chooseTimeRectF +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", format=" + format +
                '}';
    }


    /**
     * Returns the whole-hour difference between midnight of the parsed day and today's midnight,
     * for example 24 for tomorrow and 0 for today. It then applies hour+minute through
     * setStartTime(float), so 10:30 becomes 10.5.
     */
    public long setStartTime(String startTimeStr) {


        int hour = 0;
        float min = 0;

        long dayStatus = 0;
        try {
            Date date = format.parse(startTimeStr);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            min = calendar.get(Calendar.MINUTE) / 60.0f;

            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long startDayTime = calendar.getTimeInMillis();
            calendar.setTime(new Date());
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long nowTime = calendar.getTimeInMillis();
            // Long division truncates toward zero.
            dayStatus = (startDayTime - nowTime) / (1000 * 60 * 60);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        setStartTime(hour + min);
        return dayStatus;
    }

    /**
     * Parses the text to float hours, so 10:45 becomes 10.75, and applies them through
     * setEndTime(float).
     */
    public void setEndTime(String endTimeStr) {
        int hour = 0;
        float min = 0;
        boolean isError = false;
        try {
            Date date = format.parse(endTimeStr);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            min = calendar.get(Calendar.MINUTE) / 60.0f;
        } catch (ParseException e) {
            // On a parse failure min is reused to hold startTime+0.5, so the end becomes half an
            // hour after the start.
            isError = true;
            min = this.startTime + 0.5f;
            e.printStackTrace();
        }
        if (isError) {
            setEndTime(min);
        } else {
            setEndTime(hour + min);
        }
    }


    /**
     * Checked only by updateStartTime and updateStartTimeAndEndTime; the default of 0 allows any
     * non-negative start.
     */
    public void updateLimitStartTime(float limitStartTime) {
        this.limitStartTime = limitStartTime;
    }

    /**
     * Either may be null to turn off that side's check. The references are kept, so later changes
     * to those objects change the bounds.
     */
    public void updateCeilAndFloor(MeetingStatus ceil, MeetingStatus floor) {
        this.ceil = ceil;
        this.floor = floor;
    }
}
