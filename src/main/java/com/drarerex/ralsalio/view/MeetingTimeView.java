/*
 * Single shared bar that shows how long the current meeting has run, together with a
 * network-quality icon. attachTo moves the one instance into whichever container needs it.
 * startTimer restarts the count from zero and ticks once a second, and stopTimer ends the ticking
 * and hides the bar. Each tick also counts down a remaining-time budget taken from
 * MeetingSessionManager, and posts a ShowHintSecondsEvent when that budget reaches
 * hintThresholdSeconds.
 */
package com.drarerex.ralsalio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarerex.ralsalio.eventbus.ShowHintSecondsEvent;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.drarerex.ralsalio.utility.TimeUtil;
import com.drarerex.ralsalio_phone.event.VideoSignalChangeEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.Nullable;

public class MeetingTimeView extends LinearLayout {
    private static MeetingTimeView instance;
    private TextView timeText;
    private long elapsedSeconds;
    private Disposable timerDisposable;
    private ImageView netStatusIcon;

    private int remainingSeconds;
    private List<VideoSignalChangeEvent.VideoSignalInfo> signalInfos = null;
    /**
     * Remaining seconds at which the hint event is posted; 300 seconds is five minutes.
     */
    private int hintThresholdSeconds = 300;


    /**
     * Only the first caller's application context is used. Later calls get the same view, whatever
     * context they pass.
     */
    public static MeetingTimeView getInstance(Context context) {
        if (instance == null) {
            synchronized (MeetingTimeView.class) {
                if (instance == null) {
                    instance = new MeetingTimeView(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * A view can have only one parent, so the old parent is emptied before the view is added. This
     * removes all of the old parent's children, not just this view. A null container leaves
     * everything unchanged.
     */
    public void attachTo(ViewGroup container) {
        if (container != null) {
            container.removeAllViews();
            ViewParent parent = getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeAllViews();
            }
            container.addView(this);
        }
    }

    public MeetingTimeView(Context context) {
        super(context, null);
        LayoutInflater.from(context).inflate(R.layout.meeting_time_view, this);
        timeText = findViewById(R.id.tv_meeting_time);
        netStatusIcon = findViewById(R.id.iv_net_status);
    }

    /**
     * This constructor does not look up netStatusIcon, so setNetworkLevel checks it for null.
     */
    public MeetingTimeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.meeting_time_view, this);
        timeText = findViewById(R.id.tv_meeting_time);
    }

    public void stopTimer() {
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
        // INVISIBLE hides the bar but keeps its space in the layout.
        setVisibility(View.INVISIBLE);
    }

    public void startTimer() {
        elapsedSeconds = 0;
        // The budget is read once per start, so later changes in MeetingSessionManager are not
        // seen until the next startTimer.
        remainingSeconds = MeetingSessionManager.getInstance().remainingSeconds;
        timeText.setText("00:00:00");
        setVisibility(View.VISIBLE);
        // Disposing any previous subscription keeps a single timer running, so the text is not
        // updated twice each second.
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }

        // The interval first emits after one second. The counters are updated in map, off the main
        // thread, and only the formatted string is set on the main thread.
        timerDisposable = Observable.interval(1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .map(new Function<Long, String>() {
                    @Override
                    public String apply(Long aLong) throws Exception {
                        remainingSeconds--;
                        // This is an equality test, so it fires at most once per start. Starting
                        // at 302, it matches on the second tick. Starting at 300 or below, it
                        // never matches.
                        if (remainingSeconds == hintThresholdSeconds) {
                            EventBus.getDefault().post(new ShowHintSecondsEvent());
                        }
                        // Pre-increment, so the first tick formats one second rather than zero.
                        return TimeUtil.formatDuration(++elapsedSeconds);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        timeText.setText(s);
                    }
                });
    }

    /**
     * Maps the level to one of four icons: 8 or more gives internet_01, 4 to 7 gives internet_02,
     * 1 to 3 gives internet_03, and 0 or a negative value keeps internet_04.
     */
    public void setNetworkLevel(int netLevel) {
        int resId = R.mipmap.internet_04;
        if (netLevel >= 8) {
            resId = R.mipmap.internet_01;
        } else if (netLevel >= 4) {
            resId = R.mipmap.internet_02;
        } else if (netLevel >= 1) {
            resId = R.mipmap.internet_03;
        }
        if (netStatusIcon != null) {
            netStatusIcon.setImageDrawable(getContext().getDrawable(resId));
        }
    }
}
