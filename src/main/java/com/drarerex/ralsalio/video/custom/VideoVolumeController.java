/*
 * A volume bar with a speaker icon that toggles mute. Progress changes from dragging, from
 * setVolume and from the icon all pass through seekBarListener unless setVolume detaches it. The
 * listener shows the off icon at zero and the on icon otherwise, and forwards each value to the
 * OnVolumeChangedListener. Muting stores the current progress in savedVolume and moves the bar to
 * 0; unmuting restores that value, or 1 when it is 0.
 */
package com.drarerex.ralsalio.video.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.drarerex.ralsalio.fragments.R;

import org.jetbrains.annotations.Nullable;

/**
 * 自定义的视频音量控制条widget 基础View
 */
public class VideoVolumeController extends LinearLayout implements View.OnClickListener {

    // 音量图标
    private ImageView indicatorIcon;
    // 音量控制条
    private SeekBar volumeSeekBar;
    /**
     * Has a click listener, but onClick acts only on the indicator icon.
     */
    private LinearLayout controllerContainer;
    // 静音前保存的音量
    private int savedVolume = 0;

    /**
     * True after the icon has muted the bar; cleared by unmuting, by setVolume, or when the user
     * raises the bar above zero.
     */
    private boolean muted = false;
    /**
     * Set while the icon restores savedVolume so that the progress callback does not clear muted
     * itself; otherwise the callback would clear it and onClick's toggle would set it back to
     * true.
     */
    private boolean ignoreNextChange = false;

    private OnVolumeChangedListener volumeListener;

    public VideoVolumeController(Context context) {
        super(context, null);
    }

    /**
     * The layout must be inflated into this view before initViews looks up its children.
     */
    public VideoVolumeController(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // 将xml绑定到该view上
        LayoutInflater.from(context).inflate(R.layout.video_volume_controller_layout, this);
        initViews();
        bindListeners();
    }

    private void bindListeners() {
        controllerContainer.setOnClickListener(this);
        indicatorIcon.setOnClickListener(this);
        volumeSeekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    /**
     * 进度监听
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Reaching zero clears savedVolume unless the drop came from muting, which keeps the
            // value to restore. Muting at 7 restores 7 later, while dragging to 0 and then tapping
            // mute and unmute restores 1.
            if (progress == 0) {
                if (!muted) {
                    savedVolume = 0;
                }
                indicatorIcon.setImageResource(R.drawable.icon_speaker_off);
            } else {
                if (!ignoreNextChange) {
                    if (muted) {
                        muted = !muted;
                    }
                } else {
                    ignoreNextChange = false;
                }
                indicatorIcon.setImageResource(R.drawable.icon_speaker_on);
            }
            // Receives programmatic changes too, so muting reports 0 and unmuting reports the
            // restored value; SeekBar calls this only when progress actually changes.
            if (volumeListener != null) {
                volumeListener.onVolumeChanged(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    private void initViews() {
        volumeSeekBar = findViewById(R.id.sb_volume);
        indicatorIcon = findViewById(R.id.iv_volume_controller_indicator); // 音量控制器图标
        controllerContainer = findViewById(R.id.ll_video_controller_container);
    }

    public int getVolume() {
        return volumeSeekBar.getProgress();
    }

    /**
     * Sets max before progress so a value above the old max is not clamped; savedVolume and muted
     * are left as they were.
     */
    public void setVolumeRange(int savedVolume, int maxVolume) {
        volumeSeekBar.setMax(maxVolume);
        volumeSeekBar.setProgress(savedVolume);
    }

    /**
     * With suppressListener the listener is detached around setProgress, so neither the icon logic
     * nor the OnVolumeChangedListener runs; the icon is then set here, and the value becomes the
     * one to restore with muted cleared.
     */
    public void setVolume(int volume, boolean suppressListener) {
        if (suppressListener) {
            volumeSeekBar.setOnSeekBarChangeListener(null);
        }
        volumeSeekBar.setProgress(volume);
        if (suppressListener) {
            volumeSeekBar.setOnSeekBarChangeListener(seekBarListener);
        }

        if (volume == 0) {
            indicatorIcon.setImageResource(R.drawable.icon_speaker_off);
        } else {
            indicatorIcon.setImageResource(R.drawable.icon_speaker_on);
        }
        muted = false;
        savedVolume = volume;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.ll_video_controller_container && v.getId() == R.id.iv_volume_controller_indicator) {
            if (muted) { // 禁音变为有音量
                ignoreNextChange = true;
                // A saved volume of 0 becomes 1 so that unmuting always leaves the bar above zero.
                if (savedVolume == 0) {
                    savedVolume = 1;
                }
                volumeSeekBar.setProgress(savedVolume);
                muted = !muted;
            } else {
                savedVolume = getVolume(); // 有音量变为禁音
                muted = !muted;
                volumeSeekBar.setProgress(0);
            }
        }
    }

    /**
     * 展示后处理
     *
     * @param visibility
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Syncs the icon with progress again each time the window becomes visible.
        if (visibility == VISIBLE) {
            int currentVolume = getVolume();
            if (currentVolume == 0) {
                indicatorIcon.setImageResource(R.drawable.icon_speaker_off);
            } else {
                indicatorIcon.setImageResource(R.drawable.icon_speaker_on);
            }
        }
    }

    /**
     * 进度更新事件
     */
    public interface OnVolumeChangedListener {
        /**
         * Receives the bar's progress, from 0 up to the max set by setVolumeRange.
         */
        public void onVolumeChanged(int volume);
    }

    /**
     * 更进度的监听处理
     *
     * @param listener
     */
    public void setOnVolumeChangedListener(OnVolumeChangedListener listener) {
        // Replaces any previous listener; null stops notifications, because the progress callback
        // checks for it.
        this.volumeListener = listener;
    }

}
