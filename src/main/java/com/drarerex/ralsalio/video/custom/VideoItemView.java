/*
 * Shows one participant tile: a CloudRoom VideoUIView in a container, with a name label, mic icon,
 * resolution text, dirty background and no-picture and no-signal views laid over it. updateStream,
 * usually reached through setStream, looks up the stream's VideoInfo through CloudRoomController
 * and records it as boundStreamId. It then either binds the stream's UsrVideoId to the VideoUIView
 * or shows the no-picture view, and the local user's stream follows JoinMeetingVideoState instead
 * of VideoInfo. Each instance registers with the default EventBus when constructed, so its owner
 * must call unregister. A double tap detaches the VideoUIView and posts it for the large-video
 * screen, and a BIG_VIDEO_TO_FOUR_SQUARES event carrying the same stream id puts it back in this
 * tile.
 */
package com.drarerex.ralsalio.video.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cloudroom.cloudroomvideosdk.VideoUIView;
import com.cloudroom.cloudroomvideosdk.model.UsrVideoId;
import com.drarerex.ralsalio.bean.video.VideoInfo;
import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.meetingV2.JoinMeetingVideoState;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.utility.StringUtil;
import com.drarerex.ralsalio.video.bean.VideoItemViewInfo;
import com.drarerex.ralsalio.video.util.SoundLevelUtil;
import com.drarerex.ralsalio.yyy.CloudRoomController;
import com.drarerex.ralsalio_phone.utils.LogUtil;
import com.drarerex.ralsalio_phone.utils.SpUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

/**
 * 视频列表中单个Item项的View，封装了视频显示控件VideoUIView
 */
public class VideoItemView extends FrameLayout {

    // 容器
    private FrameLayout textureViewContainer;
    // 视频显示控件
    private VideoUIView textureView;
    // 标签的容器
    private View containerView;
    // 无画面时显示的视图
    private View noSignView;
    // 变脏的背景
    private View dirtyBgView;
    //无信号时的容器和按钮
    private View noSignalContainer;
    // 麦克风状态
    private ImageView micStateIcon;
    // 用户姓名 即视频名
    private TextView labelView;
    // 加载视图
    private TextView loadingView;
    // 分辨率
    private TextView resolutionView;

    /**
     * Touch target for the gesture detector; it must be found in initViews before
     * setupGestureDetector attaches the listener.
     */
    private FrameLayout rootContainer;

    private GestureDetector gestureDetector;

    private Context context;
    // 即是否要简单化显示
    boolean smallLabel = false;
    /**
     * When true, setContainerVisible keeps the label container invisible whatever it is asked, and
     * this tile ignores BIG_VIDEO_TO_FOUR_SQUARES events.
     */
    private boolean absoluteHideLabel = false;
    //真正拉流的id
    private String boundStreamId;
    //轮询显示的id
    private String streamId;
    // 是否已变脏
    private boolean dirty;
    // 麦克风是否开启
    private boolean speaking;
    // 是否销毁
    private boolean destroyed = true;
    /**
     * Copied from the last VideoInfo that updateStream accepted; hasPublishStream decides whether
     * a remote stream is bound to the VideoUIView.
     */
    private boolean micOpen;
    private boolean cameraOpen;
    private boolean hasPublishStream;

    public VideoItemView(@NonNull Context context) {
        this(context, null);
    }

    public VideoItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Registration comes before initViews, so the tile can receive UIEvents from the moment it
     * exists; initViews must run before setupGestureDetector because the latter uses
     * rootContainer.
     */
    public VideoItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // 注册关联的事件
        EventBus.getDefault().register(this);
        // 初始化Views
        initViews(context, attrs);
        // 手势识别
        setupGestureDetector();
    }

    private void setupGestureDetector() {
        GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown makes the touch listener consume the down event,
                // which keeps the rest of the gesture arriving so taps and double taps can be
                // recognised.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                LogUtil.printDebug(getClass().getName(), "onDoubleTap: ");
                // Only a full-size tile with a bound stream hands its video to the large view; the
                // VideoUIView is removed from this container first so it can take a new parent,
                // and the same instance travels in the event with the stream id.
                if (!TextUtils.isEmpty(boundStreamId) && !smallLabel) { // 有视频流, 标签非小标签
                    textureViewContainer.removeAllViews();
                    VideoItemViewInfo info = new VideoItemViewInfo(boundStreamId, textureView);
                    UIEvent event = new UIEvent(UIEvent.EventBusMsgType.START_BIG_VIDEO, info);
                    EventBus.getDefault().post(event);
                    return true;
                }
                // Without a bound stream, or on a small-label tile, the default handling returns
                // false.
                return super.onDoubleTap(e);
            }

            /**
             * 第二次按下
             */
            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return super.onDoubleTapEvent(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) { // 单击会触发
                // onSingleTapConfirmed fires only after the double-tap timeout passes, so a double
                // tap does not also show the control bar.
                UIEvent showControlBarEvent = new UIEvent(UIEvent.EventBusMsgType.SHOW_MEETING_CONTROL_BAR); // 展示控制按钮
                EventBus.getDefault().post(showControlBarEvent);
                return super.onSingleTapConfirmed(e);
            }
        };
        gestureDetector = new GestureDetector(context, simpleOnGestureListener);
        gestureDetector.setOnDoubleTapListener(simpleOnGestureListener);
        rootContainer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Whatever the detector consumes is consumed here; all other events return false
                // and go on to normal handling.
                if (gestureDetector.onTouchEvent(event)) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Inflates into this view, then chooses one of two label sets: the small-label attribute
     * selects the bottom-left container, name and mic icon, hides that icon and shrinks the
     * loading text; otherwise the default set is used. The choice is fixed at construction, and
     * later code uses containerView, micStateIcon and labelView without knowing which set they
     * hold.
     */
    private void initViews(Context context, AttributeSet attrs) {
        View root = LayoutInflater.from(context).inflate(R.layout.video_item_layout, this, true);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VideoItemView);
            smallLabel = typedArray.getBoolean(R.styleable.VideoItemView_VideoItemView_label_small, false);
            typedArray.recycle();
        }

        loadingView = (LoadingTextView) root.findViewById(R.id.tv_loading);

        if (smallLabel) { // 采用小标签显示
            containerView = root.findViewById(R.id.fl_video_container_left_bottom);
            micStateIcon = root.findViewById(R.id.iv_mic_state_left_bottom);
            labelView = root.findViewById(R.id.tv_label_left_bottom);
            loadingView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.text_size_6sp));
            micStateIcon.setVisibility(GONE);
        } else {
            containerView = root.findViewById(R.id.fl_video_container);
            micStateIcon = root.findViewById(R.id.iv_mic_state);
            labelView = root.findViewById(R.id.tv_label);
        }

        textureViewContainer = root.findViewById(R.id.texture_view_container);
        noSignView = root.findViewById(R.id.fl_no_sign);
        dirtyBgView = root.findViewById(R.id.dirty_bg);
        noSignalContainer = (findViewById(R.id.fl_video_no_signal_container));

        textureView = root.findViewById(R.id.texture_view);
        textureView.setScaleType(2);
        rootContainer = root.findViewById(R.id.root_container);

        resolutionView = root.findViewById(R.id.tv_resolution_ratio);
    }

    /**
     * Returns the id last passed to setStream, which is kept even when updateStream rejects it.
     */
    public String getStreamId() {
        return streamId;
    }

    /**
     * Returns the stream id updateStream accepted, or an empty string when none is bound.
     */
    public String getmStreamId() {
        return boundStreamId == null ? "" : boundStreamId;
    }

    public VideoUIView getmTextureView() {
        return textureView;
    }

    /**
     * Redraws the mic icon only while the mic is marked open, a stream is bound and the icon is
     * visible, so small-label tiles, whose icon is hidden, never update; a negative level from
     * SoundLevelUtil leaves the current icon as it is.
     */
    public void updateSoundLevel() {
        if (speaking && !TextUtils.isEmpty(boundStreamId) && micStateIcon.getVisibility() == VISIBLE) {
            float soundLevel = SoundLevelUtil.getSoundLevel(boundStreamId);
            if (soundLevel < 0) {
                return;
            }
            int audioLevelIcon = SoundLevelUtil.getIconResForLevel(soundLevel);
            micStateIcon.setImageResource(audioLevelIcon);
        }
    }

    /**
     * Sets the base icon, level 0 when on and the off icon otherwise; updateSoundLevel later swaps
     * the on icon for level icons.
     */
    public void setSpeaking(boolean speaking) {
        this.speaking = speaking;
        if (speaking) {
            micStateIcon.setImageResource(R.drawable.bar_icon_speak_on_0);
        } else {
            micStateIcon.setImageResource(R.drawable.window_speak_off);
        }
    }

    @Override
    public boolean isDirty() {
        return dirtyBgView == null || dirtyBgView.getVisibility() != VISIBLE;
    }

    /**
     * The stored flag is not what isDirty reads; isDirty looks at the visibility of dirtyBgView.
     */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
        if (dirty) {
            dirtyBgView.setVisibility(VISIBLE);
        } else {
            dirtyBgView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Hiding the no-picture view also hides the no-signal container, but showing it leaves the
     * no-signal container unchanged.
     */
    public void setNoSignVisible(boolean isNoSign) {
        if (isNoSign) {
            noSignView.setVisibility(VISIBLE);
        } else {
            noSignView.setVisibility(INVISIBLE);
            noSignalContainer.setVisibility(INVISIBLE);
        }
    }

    /**
     * 设置无信号显示
     */
    public void setNoSignalVisible(boolean isNoSignal) {
        // VideoListView.onVideoSignalChanged drives this for the tile whose setStream id matches a
        // signal entry.
        if (isNoSignal) {
            noSignalContainer.setVisibility(VISIBLE);
        } else {
            noSignalContainer.setVisibility(INVISIBLE);
        }
    }

    public void updateResolution() {
        // With no bound stream the previous resolution text stays on screen.
        if (!TextUtils.isEmpty(boundStreamId)) {
            String resolution = CloudRoomController.getInstance().getResolution(boundStreamId);
            resolutionView.setText(resolution);
        }
    }

    /**
     * Fetches the UsrVideoId for the bound stream again and sets it on whichever VideoUIView this
     * tile currently holds; VideoListView calls it only for the local user's tile.
     */
    public void bindVideoId() {
        if (this.textureView != null) {
            this.textureView.setUsrVideoId(CloudRoomController.getInstance().getUsrVideoId(boundStreamId));
        }
    }

    /**
     * 按圆角裁剪显示区域
     */
    public void setRoundedOutline() {
        // Clips the whole tile to an outline whose corner radius is the dimens_6 pixel offset.
        setClipToOutline(true);
        setOutlineProvider(new TextureVideoViewOutlineProvider(getContext().getResources()
                .getDimensionPixelOffset(R.dimen.dimens_6)));
    }

    public void setContainerVisible(boolean visible) {
        // absoluteHideLabel=true 时都不展示用户名
        if (absoluteHideLabel) {
            containerView.setVisibility(INVISIBLE);
            return;
        }

        containerView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    /**
     * 更新视频流
     *
     * @param streamId
     * @param isDestroy 是否显示为变脏的空白页面
     * @param isPull    是否拉流
     */
    public void updateStream(String streamId, boolean isDestroy, boolean isPull) {
        // The label is hidden first and shown again only by bindUserInfo, so every early return
        // below leaves it hidden.
        setContainerVisible(false);

        // A tile losing its stream, for example bound to "A" and given null, keeps boundStreamId
        // "A", shows the dirty background and re-attaches its current VideoUIView without querying
        // VideoInfo.
        if (!TextUtils.isEmpty(boundStreamId) && TextUtils.isEmpty(streamId)) {
            setDirty(true);
            textureView.destroyDrawingCache();
            attachTextureView(textureView);
            return;
        }

        // An empty id on a tile with nothing bound still reaches this lookup; a null result is
        // handled as bad data.
        VideoInfo videoInfo = CloudRoomController.getInstance().getVideoInfo(streamId);

        if (videoInfo == null) {
            // 视频数据异常
            setDirty(true);
            // Clearing boundStreamId makes double taps, mic and camera events, and sound and
            // resolution updates treat this tile as empty.
            boundStreamId = "";
            return;
        }

        // 缓存的数据----当前轮询显示的对象的数据
        boundStreamId = streamId;
        updateResolution();
        // Stored for the remote branch below; for the local user's tile isDestroy only sets the
        // dirty background.
        destroyed = isDestroy;
        // 当前视频数据
        micOpen = videoInfo.isMicOpen();
        cameraOpen = videoInfo.isCameraOpen();
        hasPublishStream = videoInfo.isHasPublishStream();

        LogUtil.debug("dbg--测试loading问题 info.toString() = " + videoInfo.toString() + "    isDestroy=" + isDestroy);
        // 是空白页面
        setDirty(isDestroy);
        // The local user's tile follows local meeting state rather than VideoInfo: with video off
        // it shows the no-picture view and closes local video; with video on it stores false for
        // the camera-mirror preference, opens the video and binds its UsrVideoId. isPull has no
        // effect here.
        if (boundStreamId.equalsIgnoreCase(VPanelLoginSession.getUserId())) {
            bindUserInfo(videoInfo, true);
            if (!JoinMeetingVideoState.isVideoOpen()) {
                setNoSignVisible(true);
                CloudRoomController.getInstance().closeVideo(VPanelLoginSession.getUserId());
            } else {
                setNoSignVisible(false);
                SpUtil.putBoolean3(getContext(), "is_open_camera_mirror", false);
                CloudRoomController.getInstance().openVideo(streamId);
                UsrVideoId usrVideoId = CloudRoomController.getInstance().getUsrVideoId(streamId);
                textureView.setUsrVideoId(usrVideoId);
            }
        } else {
            bindUserInfo(videoInfo, false);
            // A remote tile shows no picture when isDestroy is set or its camera is off. Otherwise
            // it binds the stream only when the participant publishes and isPull is true, so a
            // call with the camera on and isPull false hides the no-picture view but keeps the
            // VideoUIView's current id.
            if (destroyed || !videoInfo.isCameraOpen()) {
                // 空白页面或摄像头关闭时显示无画面视图
                setNoSignVisible(true);
                LogUtil.debug("dbg--测试loading问题-关闭-this.mStreamId=" + boundStreamId);
            } else {
                // 有摄像头
                setNoSignVisible(false);
                if (hasPublishStream && isPull) {
                    // 是否有视频流数据
                    textureView.setUsrVideoId(CloudRoomController.getInstance().getUsrVideoId(boundStreamId));
                    LogUtil.debug("dbg--测试loading问题-拉流-this.mStreamId=" + boundStreamId);
                }
            }
        }
    }

    /**
     * 设置播放的视频流
     *
     * @param streamId
     * @param isDestroy
     */
    public void setStream(String streamId, boolean isDestroy) {
        // Records the id before any checks, clears the no-signal indication and always asks
        // updateStream to pull.
        this.streamId = streamId;

        if (noSignalContainer != null) {
            // 隐藏无信号提示
            noSignalContainer.setVisibility(INVISIBLE);
        }
        updateStream(streamId, isDestroy, true);
    }

    /**
     * 强制设置boundStreamId
     *
     * @param boundStreamId
     */
    public void setmStreamId(String boundStreamId) {
        // Overwrites boundStreamId and does nothing else; label, dirty state and video are
        // untouched until the next updateStream.
        this.boundStreamId = boundStreamId;
    }

    /**
     * 设置是否绝对隐藏底部用户名的Label
     *
     * @param hide
     */
    public void setAbsoluteHideLabel(boolean hide) {
        // Takes effect on the next setContainerVisible call and on later BIG_VIDEO_TO_FOUR_SQUARES
        // events.
        absoluteHideLabel = hide;
    }

    /**
     * Checks registration first, so calls after the first unregister do nothing more.
     */
    public void unregister() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * A name wider than 10 as StringUtil measures it is cut to that width and ends with an
     * ellipsis; null shows as empty. The me string is appended when streamId equals the logged-in
     * user id, ignoring case.
     */
    public void setLabel(String streamId, String displayUserName) {
        String finalUserName = displayUserName != null ? displayUserName : "";
        int threshold = 10;
        int userNameWidth = StringUtil.measureWidth(finalUserName);
        if (userNameWidth > threshold) {
            finalUserName = StringUtil.truncateToWidth(finalUserName, threshold) + "…";
        }
        if (streamId.equalsIgnoreCase(VPanelLoginSession.getUserId())) {
            labelView.setText(finalUserName + getContext().getResources().getString(R.string.me));
        } else {
            labelView.setText(finalUserName);
        }
    }

    /**
     * The local user's mic icon follows JoinMeetingVideoState, a remote user's follows VideoInfo;
     * the label is then shown unless absoluteHideLabel is set.
     */
    private void bindUserInfo(VideoInfo info, boolean isMe) {
        setLabel(info.getStreamId(), info.getUserName());
        if (isMe) {
            setSpeaking(JoinMeetingVideoState.isMicOpen());
        } else {
            setSpeaking(info.isMicOpen());
        }
        setContainerVisible(true);
    }

    /**
     * Adopts the given VideoUIView: clears the container, removes the view from any other parent,
     * because a view may have only one, then adds it here. Null changes nothing.
     */
    public void attachTextureView(VideoUIView textureView) {
        if (textureView == null) {
            return;
        }
        this.textureView = textureView;
        textureViewContainer.removeAllViews();
        ViewParent parent = textureView.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(textureView);
        }
        textureViewContainer.addView(textureView);
    }

    /**
     * 操作管理相关事件
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUIEventHandler(UIEvent event) {
        UIEvent.EventBusMsgType type = event.getType();
        switch (type) {
            case BIG_VIDEO_TO_FOUR_SQUARES: {
                // Only a tile whose container is empty, meaning it gave its view to the large
                // screen, can take the view back; among those, the tile whose bound id matches the
                // event's id, ignoring case, takes it.
                if (textureViewContainer.getChildCount() != 0 || absoluteHideLabel) {
                    return;
                }

                VideoItemViewInfo info = (VideoItemViewInfo) event.getData();

                String targetId = info.getStreamId();
                if (boundStreamId.equalsIgnoreCase(targetId)) { // 当targetId 与 currentId匹配时, 添加
                    attachTextureView(info.getTextureView()); // 将大屏的视频转到四宫格中
                }
                break;
            }
            case CHANGE_VIDEO_MIC_STATE:
            case CHANGE_VIDEO_CAMERA_STATE: {
                // Only the local user's tile reacts, and only while its container holds a
                // VideoUIView; it replays setStream with the same id and isDestroy false, so
                // updateStream reapplies JoinMeetingVideoState.
                if (TextUtils.isEmpty(boundStreamId) ||
                        !boundStreamId.equalsIgnoreCase(VPanelLoginSession.getUserId()) ||
                        textureViewContainer.getChildCount() <= 0) {
                    return;
                }
                setStream(boundStreamId, false);
                break;
            }
        }

    }

}
