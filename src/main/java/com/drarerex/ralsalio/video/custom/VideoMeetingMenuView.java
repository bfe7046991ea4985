/*
 * Drives the in-meeting overlay: a top tool bar that slides in and out, a bottom control bar of
 * mic, camera, camera-switch, screen-share, volume, member and hang-up buttons, and a waiting-room
 * badge and lock icon. It subscribes to the default EventBus in its constructor, so UI,
 * data-layer, lock and waiting-room events update the icons and meeting text until
 * unregisterEventBus is called. The tool bar is moved by two reused translationY animators, and
 * the controlBarShown, controlBarShowing and controlBarHiding flags record where it is. Once the
 * show animation ends, a Timer schedules HideToolbarTimerTask five seconds out, and the task hops
 * to the main thread to start the hide animation unless the volume slider is open. Mic and camera
 * taps flip JoinMeetingVideoState, tell the RemoteClipManager and CloudRoomController, and post
 * CHANGE_* events, whose handlers update the icon and balance a Global counter.
 */
package com.drarerex.ralsalio.video.custom;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cloudroom.cloudroomvideosdk.CloudroomVideoMeeting;
import com.cloudroom.cloudroomvideosdk.model.UsrVideoId;
import com.cloudroom.cloudroomvideosdk.model.UsrVideoInfo;
import com.jakewharton.rxbinding2.view.RxView;
import com.drarerex.ralsalio.eventbus.MeetingLockStateEvent;
import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.eventbus.WaitingRoomNumberChangeEvent;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.meetingV2.JoinMeetingVideoState;
import com.drarerex.ralsalio.model.RemoteClipManager;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.utility.ExitCloseMeetingUtil;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.drarerex.ralsalio.utility.Rom;
import com.drarerex.ralsalio.v3.activity.MemberListActivity2;
import com.drarerex.ralsalio.view.ConfirmDialog;
import com.drarerex.ralsalio.view.CustomImageAndTextView;
import com.drarerex.ralsalio.view.ExitCloseMeetingDialog;
import com.drarerex.ralsalio.view.OnDialogButtonClickListener;
import com.drarerex.ralsalio.view.OnExitCloseMeetingDialogClickListener;
import com.drarerex.ralsalio.yyy.CloudRoomController;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.drarerex.ralsalio_phone.utils.LogUtil;
import com.drarerex.ralsalio_phone.utils.Logger4Board;
import com.drarerex.ralsalio_phone.utils.SpUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;
import com.lorrito.datalayer.eventbus.DataLayerEvent;
import com.lorrito.datalayer.eventbus.meetingserverevent.CloseSocketEvent;
import com.lorrito.datalayer.potocol.meetingProtocol.SessionData;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

/**
 * Taps on the control bar, member, hang-up and volume buttons come through the single onClick
 * below; the mic, camera, camera-switch and screen-share buttons use throttled RxView streams set
 * up in bindClickListeners.
 */
public class VideoMeetingMenuView extends FrameLayout implements View.OnClickListener {

    /**
     * Both animators are built on first use and then reused, so cancel and start always act on the
     * same instance and a running animation can be stopped from anywhere.
     */
    private AnimatorSet showAnimator;
    private AnimatorSet hideAnimator;
    /**
     * Set true only when the show animation ends and false only when the hide animation ends;
     * showing and hiding are true while the matching animation runs.
     */
    private boolean controlBarShown;
    private boolean controlBarHiding;
    private boolean controlBarShowing;
    private static final long ANIMATION_DURATION_MS = 500L;
    private static final long HIDE_DELAY_MS = 5000L;
    /**
     * Holds the last socket-close alert so dismissDialog can close it from outside.
     */
    private AlertDialog dialog;

    private View backButton;
    private View controlBar;
    private View toolBar;
    private View callButton;
    private CustomImageAndTextView micButton;

    private TextView meetingIdText;
    private CustomImageAndTextView cameraButton;
    private CustomImageAndTextView memberButton;
    private CustomImageAndTextView cameraSwitchButton;
    private CustomImageAndTextView volumeButton;
    private CustomImageAndTextView screenShareButton;
    private TextView badgeText;

    private View lockIcon;

    /**
     * Upper bound passed to the volume slider and used to clamp values reported by it.
     */
    private int maxVolume = 255;

    /**
     * Starting level; JOIN_MEETING_SUCCESS resets it to 125 and pushes it to both the speaker and
     * the slider.
     */
    private int volume = 125;

    private VideoVolumeController volumeController;

    private boolean autoHideEnabled = true;
    /**
     * Written by SHOW_OR_HIDE_VIDEO_VIEW; while the camera is on, the camera-switch button is
     * shown only when this is true.
     */
    private boolean videoViewVisible = false;

    private Timer dataTimer;

    public VideoMeetingMenuView(@NonNull Context context) {
        this(context, null);
    }

    public VideoMeetingMenuView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Registration happens before inflation, and the instance stays subscribed until
     * unregisterEventBus is called by the owner.
     */
    public VideoMeetingMenuView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        EventBus.getDefault().register(this);
        // attachToRoot is true, so the inflated views become children of this layout and
        // findViewById on this finds them too.
        View contentView = LayoutInflater.from(context).inflate(R.layout.custom_video_menu_view, this, true);
        // Views must be bound before click listeners are attached, since bindClickListeners
        // dereferences every button.
        bindViews(contentView);
        bindClickListeners();
    }

    private void openMemberList() {
        Intent intent = new Intent(getContext(), MemberListActivity2.class);
        getContext().startActivity(intent);
    }

    private void bindViews(View contentView) {
        controlBar = contentView.findViewById(R.id.fl_control_bar);
        meetingIdText = contentView.findViewById(R.id.tv_meeting_id);
        memberButton = contentView.findViewById(R.id.iv_meeting_member);
        micButton = contentView.findViewById(R.id.iv_speaker);
        cameraButton = contentView.findViewById(R.id.iv_meeting_camera);
        lockIcon = contentView.findViewById(R.id.iv_lock);
        badgeText = contentView.findViewById(R.id.tv_badge);
        callButton = contentView.findViewById(R.id.iv_call);
        cameraSwitchButton = contentView.findViewById(R.id.iv_meeting_camera_switch);
        screenShareButton = contentView.findViewById(R.id.iv_meeting_screen_sharing);
        volumeButton = contentView.findViewById(R.id.iv_volume_controller);
        volumeController = contentView.findViewById(R.id.video_volume_controller);

        // Gives the slider a start of 125 on a scale of 0 to 255.
        volumeController.setVolumeRange(volume, maxVolume);

        toolBar = findViewById(R.id.fl_tool_bar);
        backButton = findViewById(R.id.ll_back);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 回到白板
                EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.END_BOARD));
            }
        });

        // Initial icons mirror whatever JoinMeetingVideoState holds when the view is created.
        updateMicIcon();
        updateCameraIcon();

    }

    // 判断 MIUI
    public static boolean isMiuiRom() {
        // Runs getprop for ro.miui.ui.version.name in a separate process and reads one line of its
        // output; the result is true when a line was read and false when reading threw
        // IOException.
        String line = null;
        BufferedReader input = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + "ro.miui.ui.version.name");
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            ex.toString();
            return false;
        } finally {
            // The reader is closed again in finally so it is released even when readLine throws.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.toString();
                }
            }
        }
        return line != null;
    }

    /**
     * With video closed the camera-switch button is always hidden; with video open it is shown
     * only if videoViewVisible, and otherwise its visibility is left as it was.
     */
    private void updateCameraIcon() {
        if (JoinMeetingVideoState.isVideoOpen()) {
            cameraButton.setImageResource(R.drawable.icon_camera_open);
            if (videoViewVisible) {
                cameraSwitchButton.setVisibility(VISIBLE);
            }
        } else {
            cameraButton.setImageResource(R.drawable.icon_camera_close);
            cameraSwitchButton.setVisibility(INVISIBLE);
        }
    }

    private void updateMicIcon() {
        if (JoinMeetingVideoState.isMicOpen()) {
            micButton.setImageResource(R.drawable.icon_mic_open);
        } else {
            micButton.setImageResource(R.drawable.icon_mic_close);
        }
    }

    /**
     * Moves the local default camera to one after the current one. While scanning, the first entry
     * after the match becomes nextVideoId, so the next entry after the current one wins. If the
     * current id is last or not found, the first entry is used. With ids [1,2] this toggles:
     * current 1 gives 2, and current 2 gives 1.
     */
    private void switchDefaultVideo() {
        String selfId = VPanelLoginSession.getUserId();
        short curDefaultVideoId = CloudroomVideoMeeting.getInstance().getDefaultVideo(selfId);
        ArrayList<UsrVideoInfo> selfInfoList = CloudroomVideoMeeting.getInstance().getAllVideoInfo(selfId);
        // With zero or one camera there is nothing to switch to, so the default stays unchanged.
        if (selfInfoList.size() > 1) {

            // Defaulting to the first entry covers both the current camera being last and it being
            // absent from the list.
            UsrVideoId nextVideoId = selfInfoList.get(0);
            boolean foundCurrent = false;
            for (UsrVideoId selfInfo : selfInfoList) {
                if (foundCurrent) {
                    nextVideoId = selfInfo;
                    break;
                }
                if (selfInfo.videoID == curDefaultVideoId) {
                    foundCurrent = true;
                }
            }
            // The new default is set for the userId carried by the chosen entry.
            CloudroomVideoMeeting.getInstance().setDefaultVideo(nextVideoId.userId, nextVideoId.videoID);
        }
    }

    /**
     * Does nothing unless this view is visible, which is why JOIN_MEETING_SUCCESS sets visibility
     * before calling it.
     */
    public void showControlBar() {
        if (getVisibility() != VISIBLE) {
            return;
        }
        // A hide in progress is cancelled so the bar is not pulled away while it is being asked to
        // show.
        if (controlBarHiding) {
            getHideMeetingControlBarAnimator().cancel();
        }
        // Already shown: only the auto-hide countdown is restarted, giving another five seconds.
        if (controlBarShown) {
            if (hideTimer != null) {
                hideTimer.cancel();
            }
            // A cancelled Timer cannot schedule again, so a fresh one is created each time.
            hideTimer = new Timer();
            hideTimer.schedule(new HideToolbarTimerTask(), HIDE_DELAY_MS);
        } else {
            // Not shown and not already sliding in: start the show animation, whose end listener
            // marks it shown and arms the hide timer.
            if (!controlBarShowing) {
                getHideMeetingControlBarAnimator().cancel();
                getShowMeetingControlBarAnimator().start();
            }
        }
    }

    private Context context;

    /**
     * Slides the tool bar up by dimens_60; with a single value, ObjectAnimator animates from the
     * current translationY, so it also works from a half-shown position.
     */
    private AnimatorSet getHideMeetingControlBarAnimator() {
        if (hideAnimator != null) {
            return hideAnimator;
        }
        hideAnimator = new AnimatorSet();
        ObjectAnimator anim = ObjectAnimator.ofFloat(toolBar, "translationY",
                -getResources().getDimensionPixelSize(R.dimen.dimens_60));
        hideAnimator.setDuration(ANIMATION_DURATION_MS);
        hideAnimator.playTogether(anim);
        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Lets other paths tell a hide in progress apart from a bar that is fully shown.
                controlBarHiding = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                controlBarHiding = false;
                controlBarShown = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return hideAnimator;
    }

    /**
     * Board mode shows only the back button and leaves the control bar laid out but invisible;
     * meeting mode does the reverse.
     */
    public void setBoardMode(boolean isBoard) {
        if (isBoard) {
            backButton.setVisibility(VISIBLE);
            controlBar.setVisibility(INVISIBLE);
        } else {
            backButton.setVisibility(INVISIBLE);
            controlBar.setVisibility(VISIBLE);
        }
    }

    /**
     * Checked first because EventBus throws when unregistering a subscriber that is not
     * registered.
     */
    public void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * The badge counts waiting-room sessions only for a host with the waiting room enabled; a null
     * list counts as zero. Example: three waiting sessions show "3", none hides the badge.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handWaitingRoomChange(WaitingRoomNumberChangeEvent event) {
        if (MeetingSessionManager.getInstance().waitingRoomEnabled &&
                MeetingSessionManager.getInstance().isHost()) {
            int size = 0;

            if (MeetingSessionManager.getInstance().waitingRoomSessions != null) {
                size = MeetingSessionManager.getInstance().waitingRoomSessions.length;
            }
            if (size > 0) {
                badgeText.setText(String.valueOf(size));
                badgeText.setVisibility(VISIBLE);
            } else {
                badgeText.setText("0");
                badgeText.setVisibility(GONE);
            }
        } else {
            badgeText.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMeetingLockStateEvent(MeetingLockStateEvent event) {
        // The lock icon follows MeetingSessionManager.locked, not any field of the event.
        lockIcon.setVisibility(MeetingSessionManager.getInstance().locked ? VISIBLE : GONE);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUIEvent(UIEvent event) {
        // Every handler runs on the main thread, so each branch may touch views directly.
        switch (event.getType()) {
            case SHOW_MEETING_CONTROL_BAR:
                // 先隐藏音量条
                hideVolumeController();
                // A hidden or hiding bar is shown; a bar that is fully shown and not hiding is
                // hidden instead, so this event toggles the bar. Example: shown=true, hiding=false
                // goes to the hide branch.
                if (!controlBarShown || controlBarHiding) {
                    showControlBar();
                } else {
                    // The hide animator is cancelled before start so a restart begins from a known
                    // state.
                    getHideMeetingControlBarAnimator().cancel();
                    getHideMeetingControlBarAnimator().start();
                }
                break;
            case HIDE_ALL_POP_UP_MENU:
                hideVolumeController();
                break;
            case MEETING_DATA_UPDATED:
                if (dataTimer != null) {
                    dataTimer.cancel();
                }
                // Count is sessions plus, for a host with the waiting room on, waiting-room
                // sessions. Example: 4 sessions and 2 waiting give 6, formatted with the meeting
                // id into board_meeting_id.
                SessionData[] sessionData = MeetingSessionManager.getInstance().sessions;
                int totalCount = sessionData == null ? 0 : sessionData.length;
                if (MeetingSessionManager.getInstance().isHost() && MeetingSessionManager.getInstance().waitingRoomEnabled) {
                    totalCount += MeetingSessionManager.getInstance().waitingRoomSessions.length;
                }
                // The text is only refreshed when the session list exists; a null list leaves the
                // old text.
                if (sessionData != null) {
                    meetingIdText.setText(
                            String.format(context.getString(R.string.board_meeting_id),
                                    MeetingSessionManager.getInstance().getMeetingId(), totalCount));
                }
                break;
            // Button selection and label both follow Global.isVideoEnabled: selected with the
            // end-sharing label when true, the screen-sharing label otherwise.
            case SHOW_OR_HIDE_SCREEN_SHARING:
                screenShareButton.setSelected(Global.isVideoEnabled());
                screenShareButton.setmTextViewContent(
                        Global.isVideoEnabled() ?
                                getContext().getResources().getString(R.string.string_end_sharing)
                                : getContext().getResources().getString(R.string.string_screen_sharing));
                break;
            // A mic tap increments the loading count before posting this event, so this decrement
            // normally brings it back to zero. Example: tap gives 0 to 1, event gives 1 to 0,
            // nothing more. An event with no matching tap gives -1, so the count is clamped to 0
            // and the mic is re-applied from JoinMeetingVideoState.
            case CHANGE_VIDEO_MIC_STATE:
                updateMicIcon();
                Global.decrementLoadingCount();
                if (Global.getLoadingCount() < 0) {
                    Global.setLoadingCount(0);
                    if (JoinMeetingVideoState.isMicOpen()) {
                        CloudRoomController.getInstance().openMic(VPanelLoginSession.getUserId());
                    } else {
                        CloudRoomController.getInstance().closeMic(VPanelLoginSession.getUserId());
                    }
                }
                break;
            // Same balancing as the mic branch, using the blocking count and the video state.
            case CHANGE_VIDEO_CAMERA_STATE:
                updateCameraIcon();
                Global.decrementBlockingCount();
                if (Global.getBlockingCount() < 0) {
                    Global.setBlockingCount(0);
                    if (JoinMeetingVideoState.isVideoOpen()) {
                        CloudRoomController.getInstance().openVideo(VPanelLoginSession.getUserId());
                    } else {
                        CloudRoomController.getInstance().closeVideo(VPanelLoginSession.getUserId());
                    }
                }
                break;
            case JOIN_MEETING_SUCCESS:
                LoadingUtil.showLoading(getContext());
                // Visibility must be set before showControlBar, which returns early when the view
                // is not visible.
                setVisibility(VISIBLE);
                showControlBar();
                // Volume is reset to 125 on join and applied to the icon, the speaker and the
                // slider so all three agree.
                volume = 125;
                updateVolumeIcon(volume, false);
                CloudRoomController.getInstance().setSpeakerVolume(volume);
                volumeController.setVolume(volume, true);
                updateMicIcon();
                updateCameraIcon();
                LoadingUtil.dismissLoading();
                break;
            case SHOW_OR_HIDE_VIDEO_VIEW:
                // Data that is not a Boolean, including null, is treated as the video view being
                // visible.
                Object data = event.getData();
                if (data instanceof Boolean) {
                    videoViewVisible = ((Boolean) data);
                } else {
                    videoViewVisible = true;
                }

                if (!JoinMeetingVideoState.isVideoOpen()) {
                    cameraSwitchButton.setVisibility(INVISIBLE);
                } else {
                    if (videoViewVisible) {
                        cameraSwitchButton.setVisibility(VISIBLE);
                    } else {
                        cameraSwitchButton.setVisibility(INVISIBLE);
                    }
                }
                break;
            case ROLE_CHANGED:
                // Host status affects the badge, so it is recomputed; null is fine because the
                // handler never reads its event.
                handWaitingRoomChange(null);
                break;
            case CHANGE_SCREEN_SHARE_MENU_VIEW_STATUE:
                screenShareButton.setSelected(Global.isVideoEnabled());
                screenShareButton.setmTextViewContent(
                        Global.isVideoEnabled() ?
                                getContext().getResources().getString(R.string.string_end_sharing)
                                : getContext().getResources().getString(R.string.string_screen_sharing));
                break;
            // Any running show animation is cancelled so the hide animation is not overridden by
            // it.
            case FORCE_EXIT_MEETING:
                if (controlBarShowing) {
                    getShowMeetingControlBarAnimator().cancel();
                }
                getHideMeetingControlBarAnimator().start();
                break;
        }
    }

    /**
     * Only the socket-close alert stored in dialog is affected; the exit dialog created in onClick
     * is a separate local object.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    @Override
    public void onClick(View v) {
        // A control bar tap first closes an open volume slider and stops there; only a tap with no
        // slider open hides the tool bar.
        if (v.getId() == R.id.fl_control_bar) {
            if (hideVolumeController()) {
                return;
            }
            getHideMeetingControlBarAnimator().start();
        } else if (v.getId() == R.id.iv_meeting_member) {
            // The slider is closed and the hide countdown restarted before the member list
            // activity is opened.
            if (volumeController.getVisibility() == VISIBLE) {
                volumeController.setVisibility(GONE);
                updateVolumeIcon(volumeController.getVolume(), false);
                resetHideTimer();
            }
            openMemberList();
        } else if (v.getId() == R.id.iv_volume_controller) {
            // Toggles the volume slider. Opening it cancels the hide timer and any hide animation
            // so the bar stays up while the slider is used; closing it restarts the countdown.
            if (volumeController.getVisibility() == VISIBLE) {
                updateVolumeIcon(volumeController.getVolume(), false);
                volumeController.setVisibility(GONE);
                resetHideTimer();
            } else {
                updateVolumeIcon(volumeController.getVolume(), true);
                volumeController.setVisibility(VISIBLE);
                if (hideTimer != null) {
                    hideTimer.cancel();
                }
                getHideMeetingControlBarAnimator().cancel();
            }
        } else if (v.getId() == R.id.iv_call) {
            // The dialog only posts events: FORCE_EXIT_MEETING for leaving, which this view also
            // handles by hiding its tool bar, and CLOSE_MEETING for ending.
            hideVolumeController();

            ExitCloseMeetingDialog dialog = ExitCloseMeetingUtil.createExitDialog(getContext());
            dialog.setClickListener(new OnExitCloseMeetingDialogClickListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onExitMeeting() {
                    // 离开会议
                    EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.FORCE_EXIT_MEETING));
                }

                @Override
                public void onCloseMeeting() {
                    // 结束会议
                    EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.CLOSE_MEETING));
                }
            });
            dialog.show();
        }
    }

    /**
     * On a socket close, the protocol's reason code picks an alert message; codes with no branch
     * show no alert.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataEventHandler(DataLayerEvent event) {
        switch (event.getEventType()) {
            case SOCKET_CLOSE:

                Logger4Board.getInstance().writeDebugLog("SOCKET_CLOSE >>>>>>> ");

                CloseSocketEvent closeSocketEvent = (CloseSocketEvent) event;
                String message = "";
                if (closeSocketEvent.getProtocol().reason == 9) {
                    message = getContext().getString(R.string.kick_out_meeting);
                } else if (closeSocketEvent.getProtocol().reason == 11) {
                    ToastUtil.showToast(getContext(), getContext().getString(R.string.login_shift));
                    VPanelLoginSession.logout(getContext());
                    EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.END_BOARD));
                } else if (closeSocketEvent.getProtocol().reason == 3
                        || closeSocketEvent.getProtocol().reason == 12) {
                    message = getContext().getString(R.string.server_closing);
                } else if (closeSocketEvent.getProtocol().reason == 13) {
                    message = getContext().getString(R.string.meeting_ended_by_host);
                } else if (closeSocketEvent.getProtocol().reason == 14) {
                    message = getContext().getString(R.string.toast_end_meeting_no_member);
                } else if (closeSocketEvent.getProtocol().reason == 15) {
                    message = getContext().getString(R.string.toast_end_meeting);
                }
                // Non-cancellable with a null positive listener, so the alert is dismissed only by
                // its confirm button.
                if (!TextUtils.isEmpty(message)) {
                    dialog = new AlertDialog.Builder(getContext())
                            .setTitle(R.string.string_hint)
                            .setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.confirm, null).show();
                }
                // Posted for every socket close, whatever the reason, so the tool bar always
                // starts hiding.
                EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.FORCE_EXIT_MEETING));
                break;
        }
    }

    /**
     * Unlike the hide animator, both ends are given, so showing always starts from fully
     * off-screen at -dimens_60 and ends at 0.
     */
    private AnimatorSet getShowMeetingControlBarAnimator() {
        if (showAnimator != null) {
            return showAnimator;
        }
        showAnimator = new AnimatorSet();
        ObjectAnimator anim = ObjectAnimator.ofFloat(toolBar, "translationY",
                -context.getResources().getDimension(R.dimen.dimens_60), 0);
        showAnimator.setDuration(ANIMATION_DURATION_MS);
        showAnimator.playTogether(anim);
        showAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                controlBarShowing = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                controlBarShown = true;
                controlBarShowing = false;
                // Arms the five-second auto-hide as soon as the bar is fully in.
                resetHideTimer();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return showAnimator;
    }

    private Timer hideTimer;

    /**
     * Only acts while the bar is showing or shown; a hidden bar gets no timer. The old Timer is
     * cancelled and replaced because a cancelled Timer cannot schedule new tasks.
     */
    public void resetHideTimer() {
        if (controlBarShowing || controlBarShown) {
            if (hideTimer != null) {
                hideTimer.cancel();
            }
            hideTimer = new Timer();
            hideTimer.schedule(new HideToolbarTimerTask(), HIDE_DELAY_MS);
        }
    }

    /**
     * The icon depends only on whether volume is zero: the muted icon at 0 and the speaker icon
     * otherwise.
     */
    private void updateVolumeIcon(int volume, boolean isFromUser) {
        if (isFromUser) {
            if (volume == 0) {
                volumeButton.setImageResource(R.drawable.icon_speak_close);
            } else {
                volumeButton.setImageResource(R.drawable.icon_speaker);
            }
        } else {
            if (volume == 0) {
                volumeButton.setImageResource(R.drawable.icon_speak_close);
            } else {
                volumeButton.setImageResource(R.drawable.icon_speaker);
            }
        }

    }

    /**
     * Returns true when it actually closed the slider, letting onClick treat that tap as consumed.
     * INVISIBLE and GONE both count as closed, since only VISIBLE counts as shown.
     */
    private boolean hideVolumeController() {
        if (isVolumeControllerShown()) {
            volumeController.setVisibility(INVISIBLE);
            updateVolumeIcon(volumeController.getVolume(), false);
            resetHideTimer();
            return true;
        }
        return false;
    }

    public boolean isVolumeControllerShown() {
        return volumeController.getVisibility() == VISIBLE;
    }

    @SuppressLint("CheckResult")
    private void bindClickListeners() {

        controlBar.setOnClickListener(this);
        memberButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        volumeButton.setOnClickListener(this);
        volumeController.setOnVolumeChangedListener(new VideoVolumeController.OnVolumeChangedListener() {
            @Override
            public void onVolumeChanged(int volume) {

                // Values above maxVolume are clamped. Example: 300 becomes 255; 0 also sets the
                // speaker to mute.
                VideoMeetingMenuView.this.volume = volume;
                if (VideoMeetingMenuView.this.volume > VideoMeetingMenuView.this.maxVolume) {
                    VideoMeetingMenuView.this.volume = VideoMeetingMenuView.this.maxVolume;
                }
                String tag = "onVolumeChanged: " + VideoMeetingMenuView.this.volume;

                CloudRoomController.getInstance().setSpeakerVolume(VideoMeetingMenuView.this.volume);
                CloudRoomController.getInstance().setSpeakerMute(VideoMeetingMenuView.this.volume == 0);
                updateVolumeIcon(VideoMeetingMenuView.this.volume, true);
            }

        });

        // throttleFirst passes the first tap and drops any others within the next two seconds.
        RxView.clicks(screenShareButton).throttleFirst(2000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        hideVolumeController();
                        // While Global.isScreenShareEnabled is true, a toast is shown and no
                        // sharing change is made.
                        if (Global.isScreenShareEnabled()) {
                            ToastUtil.showToast(getContext(),
                                    getContext().getString(R.string.string_share_fail_other_is_sharing_toast));
                            return;
                        }
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            // 如果版本是 5.0以下
                            ToastUtil.showToast(getContext(), getContext().getString(R.string.string_need_android_5));
                            return;
                        }

                        // When sharing is on, it is stopped, both screen-share ids are cleared,
                        // and SHOW_OR_HIDE_SCREEN_SHARING is posted so the button's label and
                        // selection update.
                        if (Global.isVideoEnabled()) {//视频共享
                            Global.setVideoEnabled(false);
                            MeetingSessionManager.getInstance().screenShareSessionId = "";
                            MeetingSessionManager.getInstance().setLocalScreenShareId("");
                            CloudRoomController.getInstance().stopScreenShare();
                            EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.SHOW_OR_HIDE_SCREEN_SHARING));
                        } else {//不是视频共享
                            // On MIUI, OPPO or VIVO, the first tap only shows a permission hint
                            // and never starts sharing. The flag is cleared only on confirm, so
                            // cancelling means the hint appears again on the next tap.
                            boolean isFirstShareScreen = SpUtil.getBoolean3(context, "dialog_first_open_permission", true);
                            if (isFirstShareScreen && (Rom.check("MIUI") || Rom.check("OPPO") || Rom.check("VIVO"))) {
                                // 1、首次共享时弹窗提示
                                ConfirmDialog confirmDialog = new ConfirmDialog(context,
                                        context.getString(R.string.share_tip_background_open_premission));
                                confirmDialog.setOnDialogButtonClickListener(new OnDialogButtonClickListener() {
                                    @Override
                                    public void onCancel() {
                                    }

                                    @Override
                                    public void onConfirm() {
                                        // 消费提示
                                        SpUtil.putBoolean3(context, "dialog_first_open_permission", false);
                                    }
                                });
                                confirmDialog.show();
                                return;
                            } else {
                                CloudRoomController.getInstance().startScreenShare(getContext());
                            }
                        }
                        // Early returns above skip this, so a refused tap does not restart the
                        // hide countdown.
                        resetHideTimer();
                    }
                });

        RxView.clicks(cameraSwitchButton).throttleFirst(2000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        hideVolumeController();
                        switchDefaultVideo();
                        // Posted after the default camera changes so listeners refresh against the
                        // new camera.
                        EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.REFRESH_CAMERA_STATE));
                        resetHideTimer();
                    }
                });

        // Uses a 600 ms throttle. Its loading-count increment is matched by the decrement in the
        // CHANGE_VIDEO_MIC_STATE handler.
        RxView.clicks(micButton).throttleFirst(600, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        Global.incrementLoadingCount();
                        hideVolumeController();
                        // The new state is stored first, and the clip manager, the posted event
                        // and the controller call all read it back from JoinMeetingVideoState.
                        boolean isMicOpen = !JoinMeetingVideoState.isMicOpen();
                        JoinMeetingVideoState.setMicOpen(isMicOpen);
                        if (JoinMeetingVideoState.isMicOpen()) {
                            ((RemoteClipManager) Global.getActiveClipManager())
                                    .changeAudioState(VPanelLoginSession.getUserId(), true);
                        } else {
                            ((RemoteClipManager) Global.getActiveClipManager())
                                    .changeAudioState(VPanelLoginSession.getUserId(), false);
                        }
                        // The event is posted before the controller opens or closes the mic, so
                        // the icon updates first.
                        EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.CHANGE_VIDEO_MIC_STATE));
                        if (JoinMeetingVideoState.isMicOpen()) {
                            CloudRoomController.getInstance().openMic(VPanelLoginSession.getUserId());
                        } else {
                            CloudRoomController.getInstance().closeMic(VPanelLoginSession.getUserId());
                        }
                        resetHideTimer();
                    }
                });
        RxView.clicks(cameraButton).throttleFirst(600, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Mirrors the mic handler for the camera, pairing this increment with the
                        // decrement in CHANGE_VIDEO_CAMERA_STATE.
                        Global.incrementBlockingCount();
                        hideVolumeController();
                        boolean isCameraOpen = !JoinMeetingVideoState.isVideoOpen();
                        JoinMeetingVideoState.setVideoOpen(isCameraOpen);
                        if (JoinMeetingVideoState.isVideoOpen()) {
                            ((RemoteClipManager) Global.getActiveClipManager())
                                    .changeVideoState(VPanelLoginSession.getUserId(), true);
                        } else {
                            ((RemoteClipManager) Global.getActiveClipManager())
                                    .changeVideoState(VPanelLoginSession.getUserId(), false);
                        }
                        EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.CHANGE_VIDEO_CAMERA_STATE));
                        if (JoinMeetingVideoState.isVideoOpen()) {
                            CloudRoomController.getInstance().openVideo(VPanelLoginSession.getUserId());
                        } else {
                            CloudRoomController.getInstance().closeVideo(VPanelLoginSession.getUserId());
                        }
                        resetHideTimer();
                    }
                });

    }


    /**
     * Runs on the Timer's own thread; the zero-delay Observable observed on the main thread moves
     * the work onto the UI thread, where views and animators can be touched.
     */
    private class HideToolbarTimerTask extends TimerTask {

        @Override
        public void run() {
            try {
                Observable<Long> observable = Observable.timer(0, TimeUnit.MICROSECONDS);
                observable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {

                        // The checks run when the task fires, not when it was scheduled, so
                        // opening the slider in the meantime still keeps the bar up.
                        if (isVolumeControllerShown()) {
                            return;
                        }
                        // The hide starts only from a fully shown bar that is not already hiding.
                        if (controlBarShown && !controlBarHiding) {
                            getHideMeetingControlBarAnimator().cancel();
                            getHideMeetingControlBarAnimator().start();
                        }

                    }
                });
            } catch (Exception e) {
                LogUtil.debug("pj--videoMeetiingMenuView: HideToolbarTimerTask-e=" + e.getMessage());
            }
        }

    }

    public void onShown() {

    }

    public void onHidden() {

    }

    /**
     * Recomputes the badge from MeetingSessionManager; the result does not depend on the argument.
     */
    public void refreshWaitingRoom(boolean isShow) {
        handWaitingRoomChange(null);
    }


}
