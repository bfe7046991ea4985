/*
 * Shows one page of four VideoItemView tiles. updatePlayStream takes sessions pageIndex*4 through
 * pageIndex*4+3 from MeetingSessionManager and hands them to the tiles in order, leaving null for
 * slots past the end. The other methods pass refresh calls on to the tiles or match signal changes
 * to tiles by stream id. Each tile registers with EventBus itself, so unregisterAll must be called
 * when the page is discarded.
 */
package com.drarerex.ralsalio.video.custom;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.drarerex.ralsalio_phone.event.VideoSignalChangeEvent;
import com.drarerex.ralsalio_phone.utils.LogUtil;
import com.lorrito.datalayer.potocol.meetingProtocol.SessionData;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 封装的视频列表View，负责一个页面内视频四宫格的显示
 */
public class VideoListView extends FrameLayout {

    private View listContainer;
    /**
     * Zero-based page number; page 0 covers sessions 0 to 3 and page 2 covers 8 to 11.
     */
    private int pageIndex;
    // 包含四个视频项的数组
    private VideoItemView[] videoViews;
    private VideoItemView videoView1;
    private VideoItemView videoView2;
    private VideoItemView videoView3;
    private VideoItemView videoView4;

    public VideoListView(@NonNull Context context, int pageIndex) {
        super(context);
        LogUtil.printDebug("TAG", "VideoListView: init " + pageIndex);
        this.pageIndex = pageIndex;
        // 加载视频列表布局
        LayoutInflater.from(context).inflate(R.layout.video_list_view, this, true);
        listContainer = findViewById(R.id.fl_video_list_container);
        initViews();
        bindClickListener();
    }

    private void bindClickListener() {
        // A tap on the list area outside the tiles posts the same control-bar event as a single
        // tap on a tile.
        listContainer.setOnClickListener(new OnClickListener() { // 显示控制面板
            @Override
            public void onClick(View v) {
                UIEvent event = new UIEvent(UIEvent.EventBusMsgType.SHOW_MEETING_CONTROL_BAR);
                EventBus.getDefault().post(event);
            }
        });
    }

    private void initViews() {
        // 获取四路视频
        videoView1 = findViewById(R.id.video_view_1);
        videoView2 = findViewById(R.id.video_view_2);
        videoView3 = findViewById(R.id.video_view_3);
        videoView4 = findViewById(R.id.video_view_4);
        // Array order sets which session each tile shows: slot i gets session pageIndex*4+i.
        videoViews = new VideoItemView[4];
        videoViews[0] = videoView1;
        videoViews[1] = videoView2;
        videoViews[2] = videoView3;
        videoViews[3] = videoView4;
    }

    /**
     * 获取当前页各视频项的流id
     */
    private String[] getStreamIdList() {
        // Returns null only when the session array is missing; otherwise it returns four slots
        // with trailing nulls on a page that is not full. Example: 6 sessions and pageIndex 1 give
        // the ids of sessions 4 and 5, then null, null.
        SessionData[] sessions = MeetingSessionManager.getInstance().sessions; // 获取所有视频流
        if (sessions == null) {
            return null;
        }

        String[] streamIds = new String[4];
        int streamIdIndex = 0;
        // 获取视频流index
        for (int index = pageIndex * 4; index >= pageIndex * 4 && index < pageIndex * 4 + 4 && index < sessions.length; ++index) {
            streamIds[streamIdIndex] = sessions[index].sessionId;
            ++streamIdIndex;
        }

        return streamIds;
    }

    public void onVideoSignalChanged(List<VideoSignalChangeEvent.VideoSignalInfo> signalInfoList) {
        if (signalInfoList == null || this.videoViews == null) {
            // 未初始化成功或者没有过滤信息
            return;
        }

        // 找到对应流id的窗口，更新其无信号显示
        for (VideoSignalChangeEvent.VideoSignalInfo signalInfo : signalInfoList) {
            // 判断窗口
            for (VideoItemView videoView : videoViews) {
                if (videoView == null) {
                    continue;
                }

                if (!videoView.isDirty()) {
                    continue;
                }
                // A tile that has never been given an id through setStream cannot match.
                if (TextUtils.isEmpty(videoView.getStreamId())) {
                    continue;
                }
                // Stops at the first matching tile, so each signal entry updates at most one tile
                // on this page; ids are compared ignoring case.
                if (videoView.getStreamId().equalsIgnoreCase(signalInfo.getStreamId())) {
                    videoView.setNoSignalVisible(signalInfo.isNoSignal());
                    break;
                }
            }
        }
    }

    public void refreshResolution() {
        for (VideoItemView videoView : videoViews) {
            videoView.updateResolution();
        }
    }

    public void refreshUsrVideoIds() {
        for (int index = 0; index < videoViews.length; ++index) {
            VideoItemView videoView = videoViews[index];
            if (videoView == null) {
                continue;
            }
            // 重新加载id
            if (videoView.getStreamId() != null && videoView.getStreamId().equalsIgnoreCase(VPanelLoginSession.getUserId())) {
                videoView.bindVideoId();
            }
        }
    }

    public void refreshSoundLevels() {
        for (VideoItemView videoView : videoViews) {
            videoView.updateSoundLevel();
        }
    }

    /**
     * 注销eventBus
     */
    public void unregisterAll() {
        // Each tile registered itself when constructed, so every one of the four needs this.
        videoView1.unregister();
        videoView2.unregister();
        videoView3.unregister();
        videoView4.unregister();
    }

    /**
     * isDestroy goes unchanged to every tile; with true every tile ends up showing the dirty
     * background, whether or not its VideoInfo is found.
     */
    public void updatePlayStream(boolean isDestroy) {
        LogUtil.debug("dbg--测试loading闪现问题 =updatePlayStream: isDestroy=" + isDestroy);

        String streamIds[] = getStreamIdList(); // 各视频流

        if (streamIds == null || this.videoViews == null) {
            return;
        }
        // 四个视频流拉流
        for (int index = 0; index < videoViews.length; ++index) {
            VideoItemView videoView = videoViews[index];

            // getStreamIdList always returns four slots, so this guard matters only if the tile
            // count differs from four.
            String streamId = index >= streamIds.length
                ? null
                : streamIds[index];

            LogUtil.debug("dbg--测试loading问题 isDestroy = " + isDestroy);

            // Setting the bound id to the same value just before setStream means updateStream does
            // not see a tile losing its stream, so an empty id goes through the VideoInfo lookup
            // instead.
            videoView.setmStreamId(streamId);

            // 重新加载新的streamId
            videoView.setStream(streamId, isDestroy);
        }

    }

}
