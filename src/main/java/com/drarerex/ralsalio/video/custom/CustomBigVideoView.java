/*
 * Shows one meeting video enlarged, plus a small window with the user's own video when the
 * enlarged one belongs to someone else. A START_BIG_VIDEO event hands over a texture view and
 * stream id; the view takes that surface, checks through CloudRoomController that the streams
 * still exist, and sets the name label and mic icon. Tapping the small window swaps the two
 * videos, a double tap or a rightward swipe of more than 200 px goes to the listener, and a single
 * tap asks for the meeting control bar. Closing posts BIG_VIDEO_TO_FOUR_SQUARES with the remote
 * party's surface and clears both stream ids.
 */
package com.drarerex.ralsalio.video.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.cloudroom.cloudroomvideosdk.VideoUIView;
import com.drarerex.ralsalio.bean.video.VideoInfo;
import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.meetingV2.JoinMeetingVideoState;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio.utility.StringUtil;
import com.drarerex.ralsalio.video.bean.VideoItemViewInfo;
import com.drarerex.ralsalio.video.util.SoundLevelUtil;
import com.drarerex.ralsalio.yyy.CloudRoomController;
import com.drarerex.ralsalio_phone.utils.LogUtil;
import com.drarerex.ralsalio_phone.utils.RingUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

public class CustomBigVideoView extends FrameLayout implements View.OnClickListener {

    private Context context;

    /**
     * Receives onExit for a double tap or a stream that has gone, and onSwipeClose for a long
     * rightward swipe.
     */
    private OnTouchEventListener touchListener;

    /**
     * 大视频部分
     */
    private VideoItemView bigVideoItem;

    /**
     * 自己视频
     */
    private CardView selfContainer;
    private VideoItemView selfVideoItem;

    /**
     * currentUserName is the remote party's name from the last successful stream check and is used
     * in the member-left toast; speaking holds the last setMicState value and gates
     * updateMicState.
     */
    private String currentUserName;
    private boolean speaking;

    /**
     * 麦克风状态
     */
    private ImageView micStateView;

    /**
     * 标签
     */
    private TextView labelView;

    /**
     * 中间
     */
    private View clickView;

    /**
     * 自己 按钮
     */
    private View selfClickView;

    /**
     * onDown returns true so the detector keeps getting the rest of each sequence through
     * clickView's touch listener, which lets it recognise taps. The single tap is reported only
     * after the double-tap timeout, so a double tap does not also raise the control bar.
     */
    private void setupGestures() {
        selfClickView.setOnClickListener(this);
        GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (touchListener != null) {
                    touchListener.onExit();
                }
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return super.onDoubleTapEvent(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.SHOW_MEETING_CONTROL_BAR));
                return super.onSingleTapConfirmed(e);
            }
        };
        gestureDetector = new GestureDetector(context, onGestureListener);
        gestureDetector.setOnDoubleTapListener((GestureDetector.OnDoubleTapListener) onGestureListener);
        clickView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * 手势
     */
    private GestureDetector gestureDetector;

    /**
     * downX is the raw screen X at ACTION_DOWN; swipeDistance restarts at -1 for each touch so
     * that a tap without movement counts as no swipe; maxSwipeDistance only grows from 20 to the
     * largest swipe seen.
     */
    private float downX = 0;
    private float swipeDistance = -1;
    private float maxSwipeDistance = 20;

    public CustomBigVideoView(@NonNull Context context) {
        this(context, null);
    }

    public CustomBigVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomBigVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // initViews has to come first, because setupGestures sets listeners on the views it looks
        // up.
        initViews();
        setupGestures();
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.custom_big_video_view, this, true);
        micStateView = rootView.findViewById(R.id.big_iv_mic_state);
        labelView = rootView.findViewById(R.id.big_tv_label);
        selfContainer = rootView.findViewById(R.id.big_self_texture_view_contain_ll);

        bigVideoItem = (VideoItemView) rootView.findViewById(R.id.big_texture_view);
        selfVideoItem = (VideoItemView) rootView.findViewById(R.id.big_self_texture_view);

        clickView = rootView.findViewById(R.id.big_click_view);
        selfClickView = rootView.findViewById(R.id.big_self_click_view);
        // The items' own labels are turned off, since this view shows its own label and mic icon.
        bigVideoItem.setAbsoluteHideLabel(true);
        selfVideoItem.setAbsoluteHideLabel(true);
    }

    public void setMicState(boolean micState) {
        speaking = micState;
        if (micState) {
            micStateView.setImageResource(R.drawable.bar_icon_speak_on_0);
        } else {
            micStateView.setImageResource(R.drawable.window_speak_off);
        }
    }

    /**
     * Hiding hands the remote party's surface back to the grid. With no small window, or with the
     * user's own stream in the small window, that is the big item's view. After a swap the remote
     * view sits in the small item, so that one is sent and the big item's view is put back into
     * the small item.
     */
    public void setBigVideoShown(boolean show) {
        if (show) {
            setVisibility(VISIBLE);
        } else {
            if (selfContainer.getVisibility() == GONE) {
                VideoItemViewInfo videoItemViewInfo = new VideoItemViewInfo(bigVideoItem.getmStreamId(), bigVideoItem.getmTextureView());
                UIEvent uiEvent = new UIEvent(UIEvent.EventBusMsgType.BIG_VIDEO_TO_FOUR_SQUARES, videoItemViewInfo);
                EventBus.getDefault().post(uiEvent);
            } else {
                if (selfVideoItem.getmStreamId().equalsIgnoreCase(VPanelLoginSession.getUserId())) {
                    VideoItemViewInfo videoItemViewInfo = new VideoItemViewInfo(bigVideoItem.getmStreamId(), bigVideoItem.getmTextureView());
                    UIEvent uiEvent = new UIEvent(UIEvent.EventBusMsgType.BIG_VIDEO_TO_FOUR_SQUARES, videoItemViewInfo);
                    EventBus.getDefault().post(uiEvent);
                } else {
                    VideoItemViewInfo videoItemViewInfo = new VideoItemViewInfo(selfVideoItem.getmStreamId(), selfVideoItem.getmTextureView());
                    UIEvent uiEvent = new UIEvent(UIEvent.EventBusMsgType.BIG_VIDEO_TO_FOUR_SQUARES, videoItemViewInfo);
                    EventBus.getDefault().post(uiEvent);
                    selfVideoItem.attachTextureView(bigVideoItem.getmTextureView());
                }
            }
            // Clearing both ids, the stored name and Global.meetingName leaves the view empty for
            // the next START_BIG_VIDEO.
            bigVideoItem.setmStreamId("");
            selfVideoItem.setmStreamId("");
            setVisibility(GONE);
            currentUserName = "";
            Global.meetingName = "";
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        LogUtil.debug("pj--dispatchTouchEvent: event");
        // A new touch closes any pop-up menus and starts measuring a swipe from the raw X.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.HIDE_ALL_POP_UP_MENU));
            downX = ev.getRawX();
            swipeDistance = -1;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float x = ev.getRawX();
            swipeDistance = x - downX;
            LogUtil.debug("pj--dispatchTouchEvent: x=" + x + "  oldX=" + downX + "  moveDistance=" + swipeDistance);
            if (swipeDistance > 0) {
                View parent = (View) this.getParent();
                parent.scrollTo((int) -swipeDistance, 0);
            }
            if (Math.abs(swipeDistance) > maxSwipeDistance) {
                maxSwipeDistance = Math.abs(swipeDistance);
            }
            return true;
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (swipeDistance > 200) {
                if (touchListener != null) {
                    touchListener.onSwipeClose();
                }
            }
            View parent = (View) this.getParent();
            parent.scrollTo(0, 0);
            if (Math.abs(swipeDistance) > 20) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void refreshItems() {
        bigVideoItem.updateResolution();
        selfVideoItem.updateResolution();
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both give false.
     */
    public boolean isBigVideoVisible() {
        if (getVisibility() == VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * Changes the icon only while the mic is marked open, picking it from the sound level of the
     * big item's stream.
     */
    public void updateMicState() {
        if (!speaking) {
            return;
        }
        int res = SoundLevelUtil.getIconRes(bigVideoItem.getmStreamId());
        micStateView.setImageResource(res);
    }

    /**
     * Checks registration first, so repeated calls unregister only once.
     */
    public void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Without a small window only the big stream is looked up; with one, both must exist. The
     * label always follows the big stream, while the remembered name comes from whichever stream
     * is not the user's own.
     */
    public void updatePlayStream() {
        VideoInfo shownVideoInfo = null;
        boolean isLeave = false;
        VideoInfo bigVideoInfo = null;
        VideoInfo selfVideoInfo = null;
        try {
            if (selfContainer.getVisibility() == GONE) {
                bigVideoInfo = CloudRoomController.getInstance().getVideoInfo(bigVideoItem.getmStreamId());
                if (bigVideoInfo == null) {
                    isLeave = true;
                } else {
                    shownVideoInfo = bigVideoInfo;
                    setVideoLabel(bigVideoInfo);
                }
            } else {
                bigVideoInfo = CloudRoomController.getInstance().getVideoInfo(bigVideoItem.getmStreamId());
                selfVideoInfo = CloudRoomController.getInstance().getVideoInfo(selfVideoItem.getmStreamId());
                if (bigVideoInfo == null || selfVideoInfo == null) {
                    isLeave = true;
                } else {
                    // 取对方（非自己）的视频信息
                    if (bigVideoInfo.getStreamId().equalsIgnoreCase(VPanelLoginSession.getUserId())) {
                        shownVideoInfo = selfVideoInfo;
                    } else {
                        shownVideoInfo = bigVideoInfo;
                    }
                    setVideoLabel(bigVideoInfo);
                }
            }

            // A missing stream means the member left. The exit sound and toast happen only when an
            // earlier successful check stored a name, and then the listener's onExit is called.
            // Any exception in this method is logged and swallowed by the catch below.
            if (isLeave) {
                if (!TextUtils.isEmpty(currentUserName)) {
                    RingUtil.getInstance().playMemberExit();
                    ToastUtil.showToast(getContext(), String.format(getContext().getResources().getString(R.string.member_exited_hint), currentUserName));
                }
                touchListener.onExit();
            } else {
                // Both streams are present: the name is remembered and each item gets its current
                // id again through setStream. The small item's id is empty while its window is
                // hidden.
                currentUserName = shownVideoInfo.getUserName();
                bigVideoItem.setStream(bigVideoItem.getmStreamId(), false);
                selfVideoItem.setStream(selfVideoItem.getmStreamId(), false);
            }
        } catch (Exception e) {
            LogUtil.debug("pj--big_updatePlayStream: e=" + e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.big_self_click_view) {
            VideoUIView textureView = selfVideoItem.getmTextureView();
            selfVideoItem.attachTextureView(bigVideoItem.getmTextureView());
            bigVideoItem.attachTextureView(textureView);
            String bigStreamId = selfVideoItem.getmStreamId();
            String smallStreamId = bigVideoItem.getmStreamId();
            selfVideoItem.setmStreamId(smallStreamId);
            bigVideoItem.setmStreamId(bigStreamId);
            updatePlayStream();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUIEventHandler(UIEvent eventType) {
        VideoItemViewInfo videoItemViewInfo;
        switch (eventType.getType()) {
            // Mic or camera changes only update the icon when the big item shows the user's own
            // stream, reading the state from JoinMeetingVideoState.
            case CHANGE_VIDEO_MIC_STATE:
            case CHANGE_VIDEO_CAMERA_STATE:
                if (!TextUtils.isEmpty(bigVideoItem.getmStreamId())) {
                    if (bigVideoItem.getmStreamId().equalsIgnoreCase(VPanelLoginSession.getUserId())) {
                        if (JoinMeetingVideoState.isMicOpen()) {
                            setMicState(true);
                        } else {
                            setMicState(false);
                        }
                    }
                }
                break;
            case START_BIG_VIDEO:
                setBigVideoShown(true);
                videoItemViewInfo = (VideoItemViewInfo) eventType.getData();
                String streamId = videoItemViewInfo.getStreamId();
                bigVideoItem.attachTextureView(videoItemViewInfo.getTextureView());
                bigVideoItem.setmStreamId(videoItemViewInfo.getStreamId());

                // The user's own stream shown large needs no small window, so the small id is
                // cleared. Any other stream puts the user's own video in the small window under
                // the lowercased user id and stores the remote id in Global.meetingName.
                if (streamId.equalsIgnoreCase(VPanelLoginSession.getUserId())) {
                    Global.meetingName = "";
                    selfContainer.setVisibility(GONE);
                    selfClickView.setVisibility(GONE);
                    selfVideoItem.setmStreamId("");
                } else {
                    Global.meetingName = streamId;
                    selfContainer.setVisibility(VISIBLE);
                    selfClickView.setVisibility(VISIBLE);
                    selfVideoItem.setmStreamId(VPanelLoginSession.getUserId().toLowerCase());
                }
                updatePlayStream();
                break;
            // A forced exit closes the view only if it is showing, which hands its surface back to
            // the grid.
            case FORCE_EXIT_MEETING:
                if (isBigVideoVisible()) {
                    setBigVideoShown(false);
                }
                break;
        }
    }

    public void setOnTouchEventListener(OnTouchEventListener listener) {
        this.touchListener = listener;
    }

    /**
     * onSwipeClose follows a rightward swipe over 200 px; onExit follows a double tap or a stream
     * that has gone.
     */
    public interface OnTouchEventListener {
        void onSwipeClose();

        void onExit();
    }

    /**
     * Sets the mic icon from the stream's state, then the name. A null name becomes empty, and a
     * name measuring wider than 10 by StringUtil.measureWidth is cut to that width with an
     * ellipsis. The "me" string is added when the big item shows the user's own stream.
     */
    public void setVideoLabel(VideoInfo videoInfo) {
        boolean bMicState = videoInfo.isMicOpen();
        setMicState(bMicState);
        String label = videoInfo.getUserName();
        if (label == null)
            label = "";
        int width = StringUtil.measureWidth(label);
        if (width > 10) {
            label = StringUtil.truncateToWidth(label, 10);
            label += "…";
        }

        if (bigVideoItem.getmStreamId().equalsIgnoreCase(VPanelLoginSession.getUserId())) {
            labelView.setText(label + this.getContext().getResources().getString(R.string.me));
        } else {
            labelView.setText(label);
        }
        LogUtil.debug("pj--setVideoLabel1:  mTvLabel=" + labelView.getText().toString() + "  --label=" + label);
    }
}
