/*
 * Draws a day timeline of half-hour labels from 00 : 00 to 24 : 00, shades existing meetings by
 * state, and lets the user pick a time range over the free slots. Times are kept as hour floats
 * (9.25 means 09:15), and each half hour takes one row of unitHeight + textHeight pixels.
 * ChooseTimeBean holds the selected range and its rectangle, and generateCeilAndFloor clamps that
 * range between the nearest meetings whenever meetings or the selection change. Call
 * setupMeetingSysId before setupMeetingList so the excluded meeting is known when the list is
 * built, and call initStartTimeAndEndTime to place the first selection. dispatchTouchEvent
 * creates, drags and resizes the selection in quarter-hour steps and reports the cancel and
 * confirm buttons through OnChooseTimeCallback.
 */
package com.drarerex.ralsalio.v3.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import androidx.core.widget.NestedScrollView;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.bean.MeetingListResultByMeetingId;
import com.drarerex.ralsalio.v3.bean.ChooseTimeBean;
import com.drarerex.ralsalio.v3.bean.MeetingStatus;
import com.drarerex.ralsalio_phone.utils.DensityUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.Nullable;

public class VerticalTimePickupView extends View {

    /**
     * Paint for the hour labels in the left column; its colour is switched per label so the start
     * and end times can be highlighted.
     */
    private Paint timeTextPaint;

    /**
     * Width of the left label column: the padding on each side plus the measured width of "00 :
     * 00". Meetings and the selection are drawn to the right of this x.
     */
    private int timeAreaWidth;

    /**
     * Left inset of the labels, 23 dp converted to pixels.
     */
    private final int leftPadding;

    //区域时间文本高度
    private final float textHeight;

    //间隔高度
    private final int unitHeight;

    //长按事件延迟
    private static final int LONG_PRESS_DELAY = 150;

    /**
     * Holds the selected start and end hours and produces the selection rectangle and
     * control-point areas from them; every change to the selected times goes through it.
     */
    private ChooseTimeBean chooseTimeBean = new ChooseTimeBean();

    /**
     * 所选时段的背景色画笔
     */
    private Paint selectionPaint;

    /**
     * 上一次触摸事件获取到的y轴坐标
     * 可作为 ACTION_MOVE 时 ACTION_DOWN 的y轴坐标
     */
    private float lastTouchY;

    /**
     * Hit areas of the two buttons, recomputed on each draw of the selection, so touch tests use
     * the positions from the last frame drawn.
     */
    private RectF cancelRectF = new RectF();
    private RectF confirmRectF = new RectF();

    /**
     * 触摸模式
     * 1: 开始时间控制点
     * 2: 结束时间控制点
     * 3: 所选范围框
     * 4: 取消按钮
     * 5: 确定按钮
     */
    private int touchMode;

    /**
     * 控制点画笔
     */
    private Paint circlePaint;

    /**
     * 取消、确认 按钮画笔
     */
    private Paint buttonPaint;

    /**
     * 会议文本画笔
     */
    private Paint meetingPaint;

    /**
     * 已有会议的状态列表
     */
    private List<MeetingStatus> meetingStatusList = new ArrayList<>();

    /**
     * 所选时段之后的会议的状态
     */
    private MeetingStatus floorStatus;

    /**
     * 天花板会议的状态
     */
    private MeetingStatus ceilStatus;


    /**
     * textView 的 baseline 调整
     */
    private final float textBaselineOffset;

    /**
     * Receiver for confirm and cancel; may stay null, in which case both buttons do nothing.
     */
    private OnChooseTimeCallback chooseTimeCallback;

    /**
     * Parent scroll container, found lazily by getScrollParentView; when it is null, taps create a
     * selection at once and drags are ignored.
     */
    private MyScrollView scrollParent;

    /**
     * 当前的日期状态 0表示今天 负数表示当前日期之前 正数表示当前日期之后
     */
    private long dayStatus;

    /**
     * y of the latest ACTION_DOWN, used to turn a button press into a box drag once the finger
     * moves more than 10 px.
     */
    private float touchDownY;

    /**
     * Copy of the latest ACTION_DOWN, read later by ScrollTask after the delay; a copy is needed
     * because the framework reuses the original event object.
     */
    @Nullable
    private MotionEvent lastDownEvent;

    /**
     * 监听长按事件
     */
    private Timer scrollTimer;

    /**
     * Scroll offset of the parent at ACTION_DOWN; ScrollTask compares it with the offset 150 ms
     * later to tell a press from the start of a scroll.
     */
    private int scrollYAtDown = 0;

    /**
     * 初始选择时段的起始时间
     */
    private float initialStartTime;

    /**
     * 起始时间的最小限制值
     */
    private float limitStartTime;

    /**
     * Whether a selection exists: it gates drawing of the box, buttons and control points, and
     * picks which branch ACTION_DOWN takes.
     */
    private boolean isTimeSelected;

    /**
     * sysId of the meeting being joined; setupMeetingList skips any meeting whose sysId matches
     * it, ignoring case.
     */
    private String meetingSysId;

    /**
     * Sets up the paints and fixed sizes; textHeight is truncated to whole pixels from the label
     * font metrics at text size 30.
     */
    public VerticalTimePickupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        timeTextPaint = new Paint();
        timeTextPaint.setAntiAlias(true);
        selectionPaint = new Paint();
        selectionPaint.setAntiAlias(true);
        selectionPaint.setColor(Color.parseColor("#C1BEFF"));
        selectionPaint.setTextSize(30);
        selectionPaint.setStyle(Paint.Style.FILL);
        timeTextPaint.setColor(Color.parseColor("#303336"));
        timeTextPaint.setTextSize(30);
        Paint.FontMetrics fontMetrics = timeTextPaint.getFontMetrics();
        // One half-hour row is unitHeight (60 px) of gap plus this text height, and every
        // time-to-y conversion depends on that sum.
        textHeight = (int) (fontMetrics.bottom - fontMetrics.top);
        leftPadding = DensityUtil.dpToPx(getContext(), 23);
        unitHeight = 60;

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setTextSize(10);

        buttonPaint = new Paint();
        buttonPaint.setAntiAlias(true);
        buttonPaint.setTextSize(24);
        buttonPaint.setTextAlign(Paint.Align.CENTER);

        meetingPaint = new Paint();
        meetingPaint.setAntiAlias(true);
        meetingPaint.setTextSize(30);
        meetingPaint.setColor(Color.parseColor("#303336"));

        timeAreaWidth = (int) (leftPadding + timeTextPaint.measureText("00 : 00") + leftPadding);


        Paint.FontMetrics fm = buttonPaint.getFontMetrics();
        // (bottom - top) / 2 - bottom 用于使文字在垂直方向居中
        textBaselineOffset = (fm.bottom - fm.top) / 2f - fm.bottom;

        // Runs once after the first layout: if the parent is a NestedScrollView it is kept as
        // scrollParent and the bean is sized to the width right of the label column. The listener
        // then removes itself.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewParent parent = getParent();
                if (parent instanceof NestedScrollView) {
                    scrollParent = (MyScrollView) parent;
                    chooseTimeBean.initParameters(getMeasuredWidth() - timeAreaWidth, textHeight, unitHeight, timeAreaWidth);
                    scrollParent.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                        @Override
                        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        }
                    });
                }
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * 将时间字符串转成小时的浮点值，例如 02:30 -> 2.5f
     *
     * @param time 时间字符串
     */
    private float timeStringToFloat(String time) {
        // Both parts start at 0, so a string that fails to parse yields 0.0, that is midnight.
        int hour = 0;
        float min = 0;
        try {
            // Uses the bean's format, so meeting strings must match that pattern; only the hour
            // and minute are read, and the date part is ignored.
            Date parse1 = chooseTimeBean.getFormat().parse(time);
            Calendar instance = Calendar.getInstance();
            instance.setTime(parse1);
            hour = instance.get(Calendar.HOUR_OF_DAY);
            min = instance.get(Calendar.MINUTE) / 60f;
            String show = "getTimeFloat: time = " + time + " , minute = " + instance.get(Calendar.MINUTE) + " , min = " + min;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // For example, 14:45 gives 14 + 45 / 60 = 14.75.
        return hour + min;
    }

    /**
     * 通过空闲时间初始化开始时间和结束时间值
     *
     * @param startTime 开始时间 yyyy-MM-dd HH:mm
     * @param endTime   结束时间 yyyy-MM-dd HH:mm
     */
    public void initStartTimeAndEndTime(String startTime, String endTime) {

        isTimeSelected = true;

        touchMode = 0;

        String[] newTimeArr = adjustTimeRange(startTime, endTime);

        String newStartTime = newTimeArr[0];

        String newEndTime = newTimeArr[1];

        // A zero width means layout has not run, and both the bean size and the scroll position
        // would be wrong, so the steps are deferred to a layout listener.
        if (getMeasuredWidth() == 0) {
            this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Kept so the nested listener below can remove this outer listener as well as
                    // itself.
                    final ViewTreeObserver.OnGlobalLayoutListener layoutListener = this;
                    if (getScrollParentView() != null) {
                        // The scroll parent must also be measured before scrollTo has any effect,
                        // so the steps wait one more layout pass when its width is still 0.
                        if (getScrollParentView().getMeasuredWidth() == 0) {
                            getScrollParentView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    chooseTimeBean.initParameters(getMeasuredWidth() - timeAreaWidth, textHeight, unitHeight, timeAreaWidth);
                                    // setStartTime parses the full date string and returns the day
                                    // offset kept in dayStatus: 0 for today, negative for past
                                    // days, positive for later days.
                                    dayStatus = chooseTimeBean.setStartTime(newStartTime);
                                    chooseTimeBean.setEndTime(newEndTime);
                                    RectF rectFs = chooseTimeBean.getChooseTimeRectF();
                                    // Scrolls so that the top edge of the selection is at the top
                                    // of the visible area.
                                    scrollParent.scrollTo(0, (int) rectFs.top);
                                    initialStartTime = limitStartTime = chooseTimeBean.getStartTime();
                                    if (dayStatus == 0) {
                                        //今天 时间限制为初始时间 显示选择区域
                                        isTimeSelected = true;
                                        chooseTimeBean.updateLimitStartTime(limitStartTime);
                                    } else if (dayStatus < 0) {
                                        //此天之前 禁止操作 不显示选择区域
                                        isTimeSelected = false;
                                    } else {
                                        //此天之后 时间限制为0 显示选择区域
                                        isTimeSelected = true;
                                        chooseTimeBean.updateLimitStartTime(0);
                                    }
                                    // Clamping runs after the times are set, so an initial slot
                                    // that overlaps a loaded meeting is shortened, or dropped if
                                    // less than 15 minutes remains.
                                    generateCeilAndFloor();
                                    invalidate();
                                    getScrollParentView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                                }
                            });
                        } else {
                            chooseTimeBean.initParameters(getMeasuredWidth() - timeAreaWidth, textHeight, unitHeight, timeAreaWidth);
                            dayStatus = chooseTimeBean.setStartTime(newStartTime);
                            chooseTimeBean.setEndTime(newEndTime);
                            RectF rectFs = chooseTimeBean.getChooseTimeRectF();
                            scrollParent.scrollTo(0, (int) rectFs.top);
                            initialStartTime = limitStartTime = chooseTimeBean.getStartTime();
                            if (dayStatus == 0) {
                                //今天 时间限制为初始时间 显示选择区域
                                isTimeSelected = true;
                                chooseTimeBean.updateLimitStartTime(limitStartTime);
                            } else if (dayStatus < 0) {
                                //此天之前 禁止操作 不显示选择区域
                                isTimeSelected = false;
                            } else {
                                //此天之后 时间限制为0 显示选择区域
                                isTimeSelected = true;
                                chooseTimeBean.updateLimitStartTime(0);
                            }
                            generateCeilAndFloor();
                            invalidate();
                            getScrollParentView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                }
            });
        } else {
            chooseTimeBean.initParameters(getMeasuredWidth() - timeAreaWidth, textHeight, unitHeight, timeAreaWidth);
            String show = "initStartTimeAndEndTime: newStartTime = " + newStartTime + " , newEndTime = " + newEndTime;
            dayStatus = chooseTimeBean.setStartTime(newStartTime);
            chooseTimeBean.setEndTime(newEndTime);
            RectF rectFs = chooseTimeBean.getChooseTimeRectF();
            scrollParent.scrollTo(0, (int) rectFs.top);
            initialStartTime = limitStartTime = chooseTimeBean.getStartTime();
            if (dayStatus == 0) {
                //今天 时间限制为初始时间 显示选择区域
                isTimeSelected = true;
                chooseTimeBean.updateLimitStartTime(limitStartTime);
            } else if (dayStatus < 0) {
                //此天之前 禁止操作 不显示选择区域
                isTimeSelected = false;
            } else {
                //此天之后 时间限制为0 显示选择区域
                isTimeSelected = true;
                chooseTimeBean.updateLimitStartTime(0);
            }
            generateCeilAndFloor();
            invalidate();
        }
    }

    /**
     * Converts sp to pixels with the system display metrics.
     */
    private float spToPx(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                sp, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * 获取当前时间（小时）的浮点表示值
     */
    private float getNowTime() {
        // For example, 14:30 gives 14.5; this is compared with tapped times so that past slots of
        // today cannot be chosen.
        Calendar instance = Calendar.getInstance();
        instance.setTime(new Date());
        int hour = instance.get(Calendar.HOUR_OF_DAY);
        return hour + instance.get(Calendar.MINUTE) / 60f;
    }

    /**
     * 获取scrollParent
     */
    private MyScrollView getScrollParentView() {
        // Resolves the parent on first use, and only when it is a MyScrollView; the bean is sized
        // at the same time because the width is known by then.
        if (scrollParent == null) {
            ViewParent parent = getParent();
            if (parent instanceof MyScrollView) {
                scrollParent = (MyScrollView) parent;
                chooseTimeBean.initParameters(getMeasuredWidth() - timeAreaWidth, textHeight, unitHeight, timeAreaWidth);
            }
        }
        return scrollParent;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Keeps the measured width but fixes the height to 48 half-hour rows plus two text
        // heights, which is enough for the 49 labels from 00 : 00 to 24 : 00.
        setMeasuredDimension(getMeasuredWidth(), (int) ((unitHeight + textHeight) * 48 + textHeight + textHeight));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw order gives the layering: labels, then meetings, then the selection box over them,
        // then the control points on its edges.
        drawTimeLabels(canvas);

        drawMeetings(canvas);

        drawChooseTimeRect(canvas);

        drawControlPoints(canvas);

    }

    /**
     * 绘制开始和结束时间的控制点
     *
     * @param canvas
     */
    private void drawControlPoints(Canvas canvas) {
        // Each point is a 16 px lilac disc with a 14 px white disc on top, giving a 2 px ring,
        // centred horizontally on the top and bottom edges of the box.
        if (isTimeSelected) {
            RectF rectF = chooseTimeBean.getChooseTimeRectF();
            circlePaint.setColor(Color.parseColor("#c1beff"));
            canvas.drawCircle((rectF.left + rectF.right) / 2, rectF.top, 16, circlePaint);
            canvas.drawCircle((rectF.left + rectF.right) / 2, rectF.bottom, 16, circlePaint);
            circlePaint.setColor(Color.WHITE);
            canvas.drawCircle((rectF.left + rectF.right) / 2, rectF.top, 14, circlePaint);
            canvas.drawCircle((rectF.left + rectF.right) / 2, rectF.bottom, 14, circlePaint);
        }
    }

    /**
     * 根据所选范围框计算取消、确认按钮的区域
     *
     * @param rectF
     */
    private void setupCancelConfirmBtnRectFs(RectF rectF) {
        // Both buttons are 100 x 48 px and centred vertically on the middle of the box; cancel's
        // left edge is at 31.4% of the box width and confirm's at 55.4%. For example, a box from x
        // 100 to 700 puts cancel at 288.4–388.4 and confirm at 432.4–532.4.
        cancelRectF.setEmpty();
        float width = rectF.right - rectF.left;
        float height = rectF.bottom - rectF.top;
        cancelRectF.set(rectF.left + 0.314f * width, rectF.top + height * 0.5f - 24, rectF.left + 0.314f * width + 100, rectF.top + height * 0.5f - 24 + 48);

        confirmRectF.setEmpty();
        confirmRectF.set(rectF.left + 0.554f * width, rectF.top + height * 0.5f - 24, rectF.left + 0.554f * width + 100, rectF.top + height * 0.5f - 24 + 48);
    }

    /**
     * 绘制会议及文字
     */
    private void drawMeetings(Canvas canvas) {
        // Each meeting is filled from the label column to the right edge between its stored startY
        // and endY. State 0, 1 and 2 pick the colour and text; any other state draws nothing.
        if (meetingStatusList.size() != 0) {
            for (MeetingStatus meeting : meetingStatusList) {
                //将baseline居中对齐
                float startY = (meeting.getStartY() + meeting.getEndY()) / 2;
                // The text is drawn starting at timeAreaWidth plus half of this span, with the
                // baseline shifted to centre it vertically on the block.
                float x = getRight() - timeAreaWidth;
                if (meeting.getState() == 0) {
                    meetingPaint.setColor(Color.parseColor("#6687ff73"));
                    canvas.drawRect(timeAreaWidth, meeting.getStartY(), getMeasuredWidth(), meeting.getEndY(), meetingPaint);
                    meetingPaint.setColor(Color.parseColor("#303336"));
                    canvas.drawText(getContext().getString(R.string.string_no_start), timeAreaWidth + x / 2, startY + textBaselineOffset, meetingPaint);
                } else if (meeting.getState() == 1) {
                    meetingPaint.setColor(Color.parseColor("#66fcff00"));
                    canvas.drawRect(timeAreaWidth, meeting.getStartY(), getMeasuredWidth(), meeting.getEndY(), meetingPaint);
                    meetingPaint.setColor(Color.parseColor("#303336"));
                    canvas.drawText(getContext().getString(R.string.string_performing), timeAreaWidth + x / 2, startY + textBaselineOffset, meetingPaint);
                } else if (meeting.getState() == 2) {
                    meetingPaint.setColor(Color.parseColor("#66e6e6e6"));
                    canvas.drawRect(timeAreaWidth, meeting.getStartY(), getMeasuredWidth(), meeting.getEndY(), meetingPaint);
                    meetingPaint.setColor(Color.parseColor("#303336"));
                    canvas.drawText(getContext().getString(R.string.string_is_end), timeAreaWidth + x / 2, startY + textBaselineOffset, meetingPaint);
                }
            }
        }
    }

    /**
     * Recomputes the button areas on every draw, so they follow the box as it is dragged. Cancel
     * is a white outline with dark text, and confirm is a filled blue rectangle with light text.
     */
    private void drawCancelConfirmButtons(RectF rectF, Canvas canvas) {
        setupCancelConfirmBtnRectFs(rectF);
        float startY1 = cancelRectF.centerY() + textBaselineOffset;
        buttonPaint.setColor(Color.WHITE);
        buttonPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(cancelRectF, 18, 18, buttonPaint);
        buttonPaint.setColor(Color.parseColor("#303336"));
        canvas.drawText(getContext().getString(R.string.cancel), cancelRectF.centerX(), startY1, buttonPaint);

        float startY2 = confirmRectF.centerY() + textBaselineOffset;
        buttonPaint.setColor(Color.parseColor("#006ee9"));
        buttonPaint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(confirmRectF, 18, 18, buttonPaint);
        buttonPaint.setColor(Color.parseColor("#feffff"));
        canvas.drawText(getContext().getString(R.string.confirm), confirmRectF.centerX(), startY2, buttonPaint);
    }

    /**
     * 绘制时间表的每一个时间文本
     *
     * @param canvas
     */
    private void drawTimeLabels(Canvas canvas) {
        //顶部间隔一个单位
        int y = unitHeight;
        // The selected times are read once; the loop below highlights a half-hour label only when
        // it matches a selected time exactly, which quarter-hour floats do (9.5 * 60 == 570).
        float startTime = chooseTimeBean.getStartTime();
        float endTime = chooseTimeBean.getEndTime();
        // Draws 49 labels, i being minutes 0, 30, ..., 1440, and moves each label one row of
        // unitHeight + textHeight down.
        for (int i = 0; i <= 1440; i = i + 30) {
            if ((startTime * 60 == i || 60 * endTime == i) && isTimeSelected) {
                timeTextPaint.setColor(Color.parseColor("#006ee9"));
                canvas.drawText("" + formatMinuteLabel(i), leftPadding, y, timeTextPaint);
            } else {
                timeTextPaint.setColor(Color.parseColor("#303336"));
                canvas.drawText("" + formatMinuteLabel(i), leftPadding, y, timeTextPaint);
            }
            y += unitHeight + textHeight;
        }

        // Quarter-hour times have no row label, so they get an extra highlighted label. For
        // example, a start of 9.25 gives 555 minutes, 555 % 30 = 15, and "09 : 15" is drawn at
        // startLabelY(9.25).
        if (isTimeSelected) {
            if (60 * startTime % 30 != 0) {
                timeTextPaint.setColor(Color.parseColor("#006ee9"));
                canvas.drawText("" + formatMinuteLabel((int) (startTime * 60)), leftPadding, startLabelY(startTime), timeTextPaint);
            }
            if (60 * endTime % 30 != 0) {
                timeTextPaint.setColor(Color.parseColor("#006ee9"));
                canvas.drawText("" + formatMinuteLabel((int) (endTime * 60)), leftPadding, endLabelY(endTime), timeTextPaint);
            }
        }
    }


    /**
     * 绘制所选范围框
     *
     * @param canvas
     */
    private void drawChooseTimeRect(Canvas canvas) {
        // Drawn only while a selection exists; the buttons are drawn inside the box and their hit
        // areas are refreshed at the same time.
        if (isTimeSelected) {
            RectF chooseRectF = chooseTimeBean.getChooseTimeRectF();
            selectionPaint.setColor(Color.parseColor("#c1beff"));
            canvas.drawRect(chooseRectF, selectionPaint);
            drawCancelConfirmButtons(chooseRectF, canvas);
        }
    }

    /**
     * 格式化时间 例如 2 -> 00 : 02  60 -> 01 : 00
     *
     * @param minute
     */
    private String formatMinuteLabel(int minute) {
        // Splits minutes into hours and remainder with two-digit padding, so 90 gives "01 : 30"
        // and 1440 gives "24 : 00".
        int hour = minute / 60;
        return String.format("%02d", hour) + " : " + String.format("%02d", minute - hour * 60);
    }

    /**
     * 调整所选时间范围，开始时间取下一个整点
     *
     * @param startTime
     * @param endTime
     */
    @SuppressLint("SimpleDateFormat")
    private String[] adjustTimeRange(String startTime, String endTime) {
        // If parsing fails, both strings are returned unchanged.
        String[] result = {startTime, endTime};

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date parse = format.parse(startTime);
            Calendar instance = Calendar.getInstance();
            instance.setTime(parse);
            // Truncates to the hour and then adds one, so both 09:10 and 09:00 become 10:00; a
            // start at 23:xx moves to 00:00 of the next day.
            instance.set(Calendar.MINUTE, 0);
            instance.set(Calendar.MILLISECOND, 0);
            instance.add(Calendar.HOUR_OF_DAY, 1);
            result[0] = format.format(instance.getTime());
            result[1] = endTime;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * 生成天花板与地表会议信息
     */
    private void generateCeilAndFloor() {
        // Finds the meetings just before (ceil) and just after (floor) the selection and trims the
        // selection so it does not overlap them. The selection is inserted as a temporary
        // MeetingStatus into a copy of the list, sorted by MeetingStatus's own ordering, and found
        // again by identity.
        floorStatus = null;
        ceilStatus = null;
        List<MeetingStatus> temp = new ArrayList<>(meetingStatusList);
        MeetingStatus meetingStatus = new MeetingStatus();
        meetingStatus.setStartTime(chooseTimeBean.getStartTime());
        meetingStatus.setEndTime(chooseTimeBean.getEndTime());
        temp.add(meetingStatus);
        String show = "generateCeilAndFloor: meetingStatus = " + meetingStatus.toString();
        // The neighbours depend on this sort order; the temporary entry is located by reference,
        // so an equal real meeting is never mistaken for it.
        Collections.sort(temp);
        floorStatus = null;
        ceilStatus = null;
        for (int i = 0; i < temp.size(); i++) {
            if (temp.get(i) == meetingStatus) {
                if (i != 0) {
                    ceilStatus = temp.get(i - 1);
                }
                if (i != temp.size() - 1) {
                    floorStatus = temp.get(i + 1);
                    // Clears floor when both neighbours are the same object, so one meeting is not
                    // used as both bounds.
                    if (ceilStatus == floorStatus) {
                        //避免同一个元素引用出现使得两个值相同的情况
                        floorStatus = null;
                    }
                }
                break;
            }
        }
        if (ceilStatus != null) {
            String show1 = "generateCeilAndFloor: ceil = " + ceilStatus.toString();
            // For example, a selection of 9 to 11 after a meeting ending at 9.5 starts at 9.5;
            // with a following meeting starting at 10, the end becomes 10.
            if (chooseTimeBean.getStartTime() < ceilStatus.getEndTime()) {
                //如果按键范围太大，覆盖了旧会议，需进行修正
                chooseTimeBean.setStartTime(ceilStatus.getEndTime());
            }
        }
        if (floorStatus != null) {
            String show1 = "generateCeilAndFloor: floor = " + floorStatus.toString();
            if (chooseTimeBean.getEndTime() > floorStatus.getStartTime()) {
                //如果按键范围太大，覆盖了旧会议，需进行修正
                chooseTimeBean.setEndTime(floorStatus.getStartTime());
            }
        }

        // Less than a quarter hour (0.25) left after trimming means no usable slot, so the
        // selection is hidden; the bean still receives the neighbours.
        if (chooseTimeBean.getEndTime() - chooseTimeBean.getStartTime() < 0.25) {
            isTimeSelected = false;
        }

        chooseTimeBean.updateCeilAndFloor(ceilStatus, floorStatus);
    }

    /**
     * 根据按下的位置生成所选时段框
     *
     * @param event
     */
    private void generateChooseTimeRectF(MotionEvent event) {

        // Past days cannot be edited, so a tap makes no selection.
        if (dayStatus < 0) {
            return;
        }
        // Converts the touch y to half-hour rows: the first textHeight is the top offset, and each
        // row is unitHeight + textHeight tall.
        float rowPosition = (event.getY() - textHeight) / (unitHeight + textHeight);
        // Rounds to hundredths and then to tenths, which can round up twice: 19.649 becomes 19.65
        // and then 19.7, where direct rounding to tenths would give 19.6.
        rowPosition = Math.round(rowPosition * 100) / 100f;

        rowPosition = Math.round(rowPosition * 10) / 10f;

        int p = (int) rowPosition;
        float m = rowPosition - p;

        // Each whole row is half an hour, so row 19 is 9.5.
        float curTime = p / 2f;

        float nowTime = getNowTime();

        String show1 = "generateChooseTimeRectF: nowTime = " + nowTime + " , curTime = " + curTime + " , dayStatus = " + dayStatus;

        // The past-time check uses the half-hour value before the quarter step below, so for today
        // a tap is refused only when the start of its row is earlier than now.
        if (dayStatus == 0 && curTime < nowTime) {
            //如果点击的时间已经过去则不生成时间框
            isTimeSelected = false;
            invalidate();
            return;
        }

        // A tap in the lower half of a row starts at the quarter hour: row 19.6 gives 9.5 + 0.25 =
        // 9.75.
        if (m >= 0.5f) {
            curTime = curTime + 0.25f;
        }

        // Only the start is set here; the end comes from the bean, and the range is then trimmed
        // against the neighbouring meetings.
        chooseTimeBean.setStartTime(curTime);

        isTimeSelected = true;

        generateCeilAndFloor();

        invalidate();
    }

    private int startLabelY(float startTime) {

        // Label baseline for an hour value: two rows per hour plus 1.5 text heights. With row
        // height R = 60 + textHeight, 9.5 gives 19R + 1.5 textHeight.
        return (int) (startTime * 2 * (unitHeight + textHeight) + textHeight * 1.5f);
    }

    private int endLabelY(float endTime) {

        return (int) (endTime * 2 * (unitHeight + textHeight) + textHeight * 1.5f);
    }

    /**
     * Same formula as startLabelY; it is used for the top edge of meeting blocks.
     */
    public int startMeetingY(float startTime) {

        return (int) (startTime * 2 * (unitHeight + textHeight) + textHeight * 1.5f);
    }

    /**
     * Uses one textHeight instead of 1.5, so a meeting block ends half a text height above where a
     * label for the same time would sit.
     */
    public int endMeetingY(float endTime) {

        return (int) (endTime * 2 * (unitHeight + textHeight) + textHeight);
    }

    private boolean isPointInBounds(float x, float y, float left, float top, float right, float bottom) {
        return left <= x && right >= x && top <= y && bottom >= y;
    }

    /**
     * Hit area of a meeting spans the right of the label column and its stored y range, with the
     * bottom extended by half a text height to reach the end-time label position.
     */
    private boolean isTouchOnMeeting(MotionEvent event) {
        if (meetingStatusList == null || meetingStatusList.size() == 0) {
            return false;
        }
        for (MeetingStatus status : meetingStatusList) {
            float x = event.getX();
            float y = event.getY();
            float left = timeAreaWidth;
            float top = status.getStartY();
            float right = getRight();
            float bottom = status.getEndY() + textHeight * 0.5f;
            if (isPointInBounds(x, y, left, top, right, bottom)) {
                return true;
            }
        }
        return false;
    }

    private boolean isPointInRect(float x, float y, RectF rect) {
        return rect.left <= x && rect.right >= x && rect.top <= y && rect.bottom >= y;
    }

    /**
     * 取消
     */
    private void notifyCancel() {
        if (chooseTimeCallback != null) {
            chooseTimeCallback.onCancel();
        }
    }

    /**
     * Handles every touch here and always returns true, so this view consumes the whole gesture.
     * ACTION_DOWN picks a touchMode, ACTION_MOVE changes times in quarter-hour steps when the
     * finger has moved at least unitHeight / 2 (30 px) since lastTouchY, and ACTION_UP fires the
     * button picked at DOWN and resets touchMode.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastDownEvent = MotionEvent.obtain(event);
                touchDownY = event.getY();
                if (getScrollParentView() != null) {
                    scrollYAtDown = getScrollParentView().getScrollY();
                }
                // With no selection, a press on a meeting does nothing. Elsewhere, when there is a
                // scroll parent, creation is delayed 150 ms so a press that turns into a scroll
                // creates nothing; any earlier pending timer is cancelled first.
                if (!isTimeSelected) {
                    //没有选择时间区域
                    if (isTouchOnMeeting(event)) {
                        break;
                    } else {
                        if (getScrollParentView() != null) {
                            if (scrollTimer != null) {
                                scrollTimer.cancel();
                            }
                            scrollTimer = new Timer();
                            scrollTimer.schedule(new ScrollTask(), LONG_PRESS_DELAY);
                        } else {
                            generateChooseTimeRectF(event);
                        }
                    }
                } else {
                    //已经选择了时间区域
                    RectF[] startAndEnd = chooseTimeBean.getControlPoints();
                    if (isPointInRect(event.getX(), event.getY(), startAndEnd[0])) {
                        //按下开始时间控制点
                        touchMode = 1;
                        lastTouchY = event.getY();
                    } else if (isPointInRect(event.getX(), event.getY(), startAndEnd[1])) {
                        //按下结束时间控制点
                        touchMode = 2;
                        lastTouchY = event.getY();
                    } else if (chooseTimeBean.isInRectF(event)) {
                        //按下所选范围框

                        if (isPointInRect(event.getX(), event.getY(), cancelRectF)) {
                            touchMode = 4;
                            lastTouchY = event.getY();
                        } else if (isPointInRect(event.getX(), event.getY(), confirmRectF)) {
                            touchMode = 5;
                            lastTouchY = event.getY();
                        } else {
                            touchMode = 3;
                            lastTouchY = event.getY();
                        }
                    } else {
                        isTimeSelected = false;
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (getScrollParentView() == null) {
                    break;
                }
                if (touchMode == 1) {
                    //按住开始时间控制点
                    if (lastTouchY - event.getY() <= 0) {
                        //向下滑动 时间增加
                        if (Math.abs(lastTouchY - event.getY()) >= unitHeight / 2f) {
                            float oldStart = chooseTimeBean.getStartTime();
                            chooseTimeBean.updateStartTime(0.25f);
                            if (oldStart != chooseTimeBean.getStartTime()) {
                                //时间发生变化才显示
                                lastTouchY = event.getY();
                                invalidate();
                            }
                        }
                    } else {
                        //向上滑动 时间减小
                        if (Math.abs(lastTouchY - event.getY()) >= unitHeight / 2f) {
                            float oldStart = chooseTimeBean.getStartTime();
                            chooseTimeBean.updateStartTime(-0.25f);
                            float newStart = chooseTimeBean.getStartTime();
                            RectF rectF = chooseTimeBean.getChooseTimeRectF();
                            //如果超出scroll顶部边界则自动滚屏
                            if (rectF.top < getScrollParentView().getScrollY()) {
                                lastTouchY = rectF.top;
                                getScrollParentView().scrollTo(0, (int) lastTouchY);
                                invalidate();
                            } else {
                                if (oldStart != newStart) {
                                    lastTouchY = event.getY();
                                    invalidate();
                                }
                            }
                        }
                    }


                } else if (touchMode == 2) {
                    //按住结束时间控制点
                    if (lastTouchY - event.getY() <= 0) {
                        //向下滑动 时间增加
                        if (Math.abs(lastTouchY - event.getY()) >= unitHeight / 2f) {
                            float oldEnd = chooseTimeBean.getEndTime();
                            chooseTimeBean.updateEndTime(0.25f);
                            float newEnd = chooseTimeBean.getEndTime();
                            RectF rectF = chooseTimeBean.getChooseTimeRectF();
                            //如果超出scroll底部边界则自动滚屏
                            if (getScrollParentView().getScrollY() + getScrollParentView().getHeight() <= rectF.bottom) {
                                lastTouchY = event.getY();
                                getScrollParentView().scrollTo(0, getScrollParentView().getScrollY() + unitHeight / 2);
                                invalidate();
                            } else {
                                if (oldEnd != newEnd) {
                                    lastTouchY = event.getY();
                                    invalidate();
                                }
                            }

                        } else {
                            //没有超出自动滚屏的范围时，而直接拉动时间条到达边界
                            if (Math.abs(event.getRawY() - getScrollParentView().getBottom()) < unitHeight / 2f) {
                                getScrollParentView().scrollTo(0, getScrollParentView().getScrollY() + unitHeight / 2);
                                lastTouchY -= unitHeight / 2;
                                invalidate();
                            }
                        }
                    } else {
                        //向上滑动 时间减小
                        if (Math.abs(lastTouchY - event.getY()) >= unitHeight / 2f) {
                            float oldEnd = chooseTimeBean.getEndTime();
                            chooseTimeBean.updateEndTime(-0.25f);
                            if (oldEnd != chooseTimeBean.getEndTime()) {
                                lastTouchY = event.getY();
                                invalidate();
                            }
                        }
                    }

                } else if (touchMode == 3) {
                    //按住所选范围框
                    if (lastTouchY - event.getY() <= 0) {
                        //向下滑动 时间增加
                        if (Math.abs(lastTouchY - event.getY()) >= unitHeight / 2f) {
                            chooseTimeBean.updateStartTimeAndEndTime(0.25f);
                            lastTouchY = event.getY();
                            invalidate();
                        }
                    } else {
                        //向上滑动 时间减小
                        if (chooseTimeBean.getStartTime() > 0 && Math.abs(lastTouchY - event.getY()) >= unitHeight / 2f) {
                            chooseTimeBean.updateStartTimeAndEndTime(-0.25f);
                            lastTouchY = event.getY();
                            invalidate();
                        }
                    }

                } else if (touchMode == 4 || touchMode == 5) {
                    // Moving more than 10 px after pressing a button turns the press into a box
                    // drag, so lifting the finger then fires neither button.
                    if (Math.abs(touchDownY - event.getY()) > 10) {
                        touchMode = 3;
                        lastTouchY = event.getY();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:

                if (touchMode == 4) {
                    //按下取消按钮
                    notifyCancel();
                } else if (touchMode == 5) {
                    //按下确定按钮
                    notifyConfirm();
                }
                // Ends the gesture; isTouching reports false from here on. A hidden selection also
                // drops its neighbours so the bean holds no stale bounds.
                touchMode = 0;
                if (!isTimeSelected) {
                    floorStatus = null;
                    ceilStatus = null;
                    chooseTimeBean.updateCeilAndFloor(null, null);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 确定
     */
    private void notifyConfirm() {
        if (chooseTimeCallback != null) {
            Calendar instance = Calendar.getInstance();
            instance.setTime(new Date());
            // Duration is in whole minutes, rounded like the times. For example, 9.25 to 10.75 gives 90.
            chooseTimeCallback.onConfirm(chooseTimeBean.getStartTime(instance), chooseTimeBean.getEndTime(instance), Math.round((chooseTimeBean.getEndTime() - chooseTimeBean.getStartTime()) * 60));
        }
    }

    /**
     * 复位选择区域
     */
    private void resetSelection() {
        // Hides the selection and moves its start to 0.
        isTimeSelected = false;
        chooseTimeBean.setStartTime(0);
    }

    /**
     * 清除选择的时间并重置界面
     */
    public void clearChooseTime() {
        isTimeSelected = false;
        floorStatus = null;
        ceilStatus = null;
        chooseTimeBean.updateCeilAndFloor(null, null);
        invalidate();
    }

    /**
     * Runs on the Timer's thread after LONG_PRESS_DELAY. The selection is created only when the
     * parent has scrolled at most 3 px since the press, and it is posted to the UI thread because
     * it changes view state and calls invalidate.
     */
    class ScrollTask extends TimerTask {

        @Override
        public void run() {
            if (getScrollParentView() != null) {
                if (Math.abs(scrollYAtDown - getScrollParentView().getScrollY()) <= 3) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            generateChooseTimeRectF(lastDownEvent);
                        }
                    });
                }
            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        generateChooseTimeRectF(lastDownEvent);
                    }
                });
            }
        }
    }

    public void setOnChooseTimeCallback(OnChooseTimeCallback callback) {
        chooseTimeCallback = callback;
    }

    public interface OnChooseTimeCallback {
        /**
         * 确认时间后回调
         *
         * @param startTime 开始时间
         * @param endTime   结束时间
         * @param duration  会议时长
         */
        void onConfirm(String startTime, String endTime, int duration);

        /**
         * 取消选择
         */
        void onCancel();
    }

    /**
     * Rebuilds the meeting blocks from server data: times are converted to hour floats and y
     * positions, the meeting being joined is skipped, and the selection is then trimmed against
     * the new list. A null list clears the meetings and the neighbour bounds.
     */
    public void setupMeetingList(List<MeetingListResultByMeetingId.ResultBean.MeetingListBean> meetingList) {
        meetingStatusList.clear();
        if (meetingList == null) {
            floorStatus = null;
            ceilStatus = null;
            chooseTimeBean.updateCeilAndFloor(null, null);
            return;
        }
        for (MeetingListResultByMeetingId.ResultBean.MeetingListBean meeting : meetingList) {
            String show = "setupMeetingList: meeting = " + meeting.toString();
            if (!TextUtils.isEmpty(meetingSysId) && meetingSysId.equalsIgnoreCase(meeting.getSysId() + "")) {
                //如果是要加入的会议则不做限制
                continue;
            }
            MeetingStatus status = new MeetingStatus();
            status.setStartTime(timeStringToFloat(meeting.getStartTime()));
            float endTime = timeStringToFloat(meeting.getEndTime());
            // An end of 00:00 is read as 24, so a meeting running to midnight fills the rest of
            // the day instead of ending at the top.
            if (endTime == 0) endTime = 24;
            status.setEndTime(endTime);
            status.setState(meeting.getState());
            // The pixel positions are stored once here, so they must be rebuilt if the row sizes
            // change.
            status.setStartY(startMeetingY(status.getStartTime()));
            status.setEndY(endMeetingY(status.getEndTime()));
            meetingStatusList.add(status);
        }
        generateCeilAndFloor();
    }

    public void setupMeetingSysId(String id) {
        meetingSysId = id;
    }

    /**
     * True only between an ACTION_DOWN that hits the selection (a control point, the box or a
     * button) and the next ACTION_UP.
     */
    public boolean isTouching() {
        return touchMode > 0;
    }

}
