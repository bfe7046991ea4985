/*
 * Draws one calendar day cell: the day-of-month number, with a filled circle behind it when the
 * day is selected, or a small dot at its upper right when the day is marked. The owner sets the
 * date, the number, the mark lists and the selection. getIndexState computes whether the day is
 * marked lazily and caches the result until a setter sets stateDirty. A tap reports the day's
 * milliseconds and its yyyy-MM-dd text to the click callback.
 */
package com.drarerex.ralsalio.v3.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.drarerex.ralsalio.fragments.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * 会议日历，代表一天
 */

public class CalendarDayView extends View {

    private Paint circlePaint = new Paint();
    private Paint textPaint = new Paint();
    /**
     * Uses the default locale and time zone. setDay and isSameDay share it, so both compare the
     * same text form.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private long day;
    private String dayText = "";
    private int dayIndex;
    private List<Integer> dayIndexes;
    private List<String> dayMarks;
    private OnCalendarDayViewClickCallback clickCallback;
    private boolean selected;
    private boolean stateDirty;
    private boolean indexMarked;
    /**
     * Offset from the vertical centre to the text baseline; drawing at centre plus this value
     * centres the digits vertically.
     */
    private final float textBaseline;
    /**
     * Read from the dayOfWeekIndex attribute, with Calendar.SUNDAY (1) as the default;
     * getIndexState compares it against dayIndexes.
     */
    private final int weekStartIndex;
    private float indexTextWidth;

    public CalendarDayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        //画笔
        circlePaint.setColor(Color.parseColor("#ff9300"));
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);//画实心圆

        textPaint.setColor(Color.parseColor("#303336"));
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(28.0F);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Example: with top -30 and bottom 8, (8 - (-30)) / 2 - 8 = 11, so the baseline sits 11 px
        // below the centre.
        textBaseline = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CalendarDayView);
        weekStartIndex = array.getInt(R.styleable.CalendarDayView_dayOfWeekIndex, Calendar.SUNDAY);
        array.recycle();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickCallback != null) {
                    clickCallback.onDayClick(day, dayText);
                }
            }
        });
    }

    private void drawDayText(Canvas canvas) {
        float textHeight = (getBottom() - getTop()) / 2.0F + textBaseline;
        if (selected) {
            textPaint.setColor(Color.parseColor("#ffffff"));
        } else {
            textPaint.setColor(Color.parseColor("#303336"));
        }
        // x centres the text using the width measured in setDayIndex. If setDayIndex has not run,
        // the width is 0 and the text starts at the centre.
        canvas.drawText("" + dayIndex, (getRight() - getLeft() - indexTextWidth) / 2, textHeight, textPaint);
    }

    private void drawIndexDot(Canvas canvas) {
        // The dot sits 4 px right of the text's right edge and 8 px from the top, with a radius of
        // 4.
        float x = (getRight() - getLeft() + indexTextWidth) / 2 + 4;
        float y = 8;
        float r = 4;
        canvas.drawCircle(x, y, r, circlePaint);
    }

    private void drawSelectedCircle(Canvas canvas) {
        // The division is done in int before conversion to float, so an odd size rounds down; for
        // example, a width of 81 gives 40.
        float cx = (getRight() - getLeft()) / 2;
        float cy = (getBottom() - getTop()) / 2;
        float r = 20.0F;
        canvas.drawCircle(cx, cy, r, circlePaint);
    }

    /**
     * Returns the cached value unless a setter marked the state dirty. A day is marked if any
     * dayMarks entry contains this day's yyyy-MM-dd text, or failing that, if dayIndexes holds
     * weekStartIndex. Because contains is used, an entry with extra text after the date still
     * matches. While dayText is still "" before setDay, any entry contains it, so any non-empty
     * dayMarks marks the cell.
     */
    private boolean getIndexState() {
        if (!stateDirty) {
            return indexMarked;
        }

        if (dayMarks == null || dayMarks.size() == 0) {
            indexMarked = false;
        } else {
            indexMarked = false;
            for (int i = 0; i < dayMarks.size(); i++) {
                String dayStr = dayMarks.get(i);
                if (dayStr.contains(dayText)) {
                    indexMarked = true;
                    break;
                }
            }
        }

        if (!indexMarked && dayIndexes != null && dayIndexes.size() > 0) {
            for (int i = 0; i < dayIndexes.size(); i++) {
                if (dayIndexes.get(i) - weekStartIndex == 0) {
                    indexMarked = true;
                    break;
                }
            }
        }
        stateDirty = false;
        return indexMarked;
    }

    public boolean isSameDay(long day) {
        String target = dateFormat.format(day);
        return dayText.equalsIgnoreCase(target);
    }

    public String getDay() {
        return dayText;
    }

    public boolean isDaySelected() {
        return selected;
    }

    public void setDayIndexes(List<Integer> dayIndexes) {
        this.dayIndexes = dayIndexes;
        stateDirty = true;
    }

    public void setDayMarks(List<String> dayMarks) {
        this.dayMarks = dayMarks;
        stateDirty = true;
    }

    /**
     * Also sets stateDirty, which forces the mark to be recomputed on the next unselected draw.
     */
    public void setDaySelected(boolean selected) {
        this.selected = selected;
        stateDirty = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A selected day draws only the circle; the mark dot is skipped.
        if (selected) {
            drawSelectedCircle(canvas);
        } else {
            boolean indexState = getIndexState();
            if (indexState) {
                drawIndexDot(canvas);
            }
        }
        drawDayText(canvas);
    }

    /**
     * Does not invalidate; the caller must redraw the cell.
     */
    public void setDay(long day) {
        this.day = day;
        dayText = dateFormat.format(day);
    }

    public void setDayIndex(int dayOfMonth) {
        this.dayIndex = dayOfMonth;
        indexTextWidth = textPaint.measureText("" + dayOfMonth);
    }

    public void setOnCalendarDayViewClickCallback(OnCalendarDayViewClickCallback callback) {
        this.clickCallback = callback;
    }

    public interface OnCalendarDayViewClickCallback {
        void onDayClick(long day, String dayText);
    }
}
