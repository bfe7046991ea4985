/*
 * Shows a shared screen, plus a side list of meeting sessions that slides in and out, and keeps
 * both in step with global meeting state and EventBus events. onViewCreated binds the views,
 * registers click and EventBus listeners, attaches an empty list adapter and then applies the
 * current share state. Each toggle of the list runs one of two cached AnimatorSets. The toggle
 * button is disabled on tap and re-enabled when the animation ends, so two toggles never overlap.
 * MediaEvent codes switch the audio-background and pause overlays, and UIEvents refresh the list
 * or re-apply the share state.
 */
package com.drarerex.ralsalio.screenShare;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cloudroom.cloudroomvideosdk.ScreenShareUIView;
import com.drarerex.ralsalio.eventbus.MediaEvent;
import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.service.ScreenSharingFloatService;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.lorrito.datalayer.potocol.meetingProtocol.SessionData;
import com.drarerex.ralsalio_phone.utils.LogUtil;
import com.drarerex.ralsalio_phone.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

/**
 * Shows the screen-share view with a slide-out meeting list. It subscribes to EventBus in
 * onViewCreated and unsubscribes in onDestroyView, so events arrive only while it is between those
 * two calls.
 */
public class ScreenShareFragment extends Fragment implements View.OnClickListener {

    private ScreenShareUIView screenShareView;//获取共享桌面的view
    private TextView selfScreenSharingText;// 您正在共享桌面的文字提示
    private RelativeLayout showMeetingListButton;// 展开收起会议列表的按钮
    private ImageView showMeetingListTopIcon;// 展开收起会议列表按钮的icon
    private TextView showMeetingListBottomText;// 展开收起会议列表按钮的文字
    private RecyclerView meetingListView;// 会议列表view
    private TextView leftBottomTip;// 同步x观看床共享桌面文字提示
    private ImageView audioBackground;// 该用户仅共享音频提示背景相关
    /**
     * Made visible only by a MediaEvent whose state is 2, and hidden again by resetViews.
     */
    private View pauseContainer;
    private ScreenShareMeetingListAdapter meetingListAdapter;//会议列表adapter
    private TextView mediaPauseText;
    private static final long animationDuration = 500;// 列表展开收起动画动画持续多少毫秒
    /**
     * For hide meeting list
     */
    private AnimatorSet hideAnimator;
    /**
     * For show meeting list
     */
    private AnimatorSet showAnimator;
    /**
     * 初始化会议列表logic
     */
    private void initMeetingList() {
        // 设置LayoutManager
        meetingListView.setLayoutManager(new LinearLayoutManager(getContext()));
        // 设置adapter
        meetingListAdapter = new ScreenShareMeetingListAdapter(null);
        // The adapter turns the null list into an empty one, so the list shows nothing until
        // refreshSharing passes it the sessions.
        meetingListView.setAdapter(meetingListAdapter);
    }

    /**
     * 监听事件绑定
     */
    private void registerListeners() {
        // 监听eventBus事件
        EventBus.getDefault().register(this);
        // 浏览屏幕字样点击事件监听
        selfScreenSharingText.setOnClickListener(this);
        // 共享view点击事件监听
        screenShareView.setOnClickListener(this);
        // 展开收起会议列表
        showMeetingListButton.setOnClickListener(this);
    }

    /**
     * 绑定控件id
     */
    private void bindViews(View view) {
        // Every field below must resolve in fragment_screen_share, because registerListeners, the
        // animators and the state methods dereference them without null checks.
        screenShareView = view.findViewById(R.id.screen_share_view);
        selfScreenSharingText = view.findViewById(R.id.tv_self_screen_sharing);
        showMeetingListButton = view.findViewById(R.id.rv_show_meeting_list_btn);
        showMeetingListTopIcon = view.findViewById(R.id.img_show_meeting_list_top);
        showMeetingListBottomText = view.findViewById(R.id.tv_show_meeting_list_bottom);
        meetingListView = view.findViewById(R.id.rc_meeting_list);
        leftBottomTip = view.findViewById(R.id.tv_left_bottom_tip);
        audioBackground = view.findViewById(R.id.iv_audio_bg);
        mediaPauseText = view.findViewById(R.id.tv_media_pause);
        pauseContainer = view.findViewById(R.id.ll_pause_container);
    }

    /**
     * Returns both overlays to their idle state. stopScreenShare calls this after the share view
     * is hidden.
     */
    private void resetViews() {
        setAudioBackgroundVisible(false);
        pauseContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * 展开收起会议列表
     *
     * @param targetHide true 收起，false，展开
     */
    private void toggleMeetingList(boolean targetHide) {
        // onClick passes true when the list is currently VISIBLE, so each tap reverses the current
        // state.
        if (targetHide) {
            getHideAnimator().start();
        } else {
            getShowAnimator().start();
        }
    }

    /**
     * 获取看桌面的动画
     */
    public AnimatorSet getHideAnimator() {
        // Built on first use and then reused, so every later hide replays the same target values.
        if (hideAnimator != null) {
            return hideAnimator;
        }

        hideAnimator = new AnimatorSet();
        List<Animator> animators = new ArrayList<>();

        // Target 0 moves the list and the button back to their layout position while the list
        // fades to alpha 0.
        ObjectAnimator listTranslateX = ObjectAnimator.ofFloat(meetingListView, "translationX", 0);
        ObjectAnimator iconTranslateX = ObjectAnimator.ofFloat(showMeetingListButton, "translationX", 0);
        ObjectAnimator listHideAlpha = ObjectAnimator.ofFloat(meetingListView, "alpha", 0);

        animators.add(listTranslateX);
        animators.add(iconTranslateX);
        animators.add(listHideAlpha);

        hideAnimator.setDuration(animationDuration);
        hideAnimator.playTogether(animators);
        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The arrow is swapped at the start, so it points the new way for the whole slide.
                showMeetingListTopIcon.setImageResource(R.drawable.icon_zuojiantou);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The list becomes INVISIBLE only here, after the fade, so a visibility check
                // during the hide still reads VISIBLE. This line also re-enables the button that
                // onClick disabled.
                showMeetingListButton.setEnabled(true);
                meetingListView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        return hideAnimator;
    }

    /**
     * 获取收起桌面的动画
     */
    public AnimatorSet getShowAnimator() {
        // Cached like the hide set, so the slide distance is the list width read when the set is
        // first built.
        if (showAnimator != null) {
            return showAnimator;
        }
        showAnimator = new AnimatorSet();
        List<Animator> animators = new ArrayList<>();
        LogUtil.error("pj--showAnimator:width=" + meetingListView.getWidth());

        // Both views move left by the list's width. For example, a 300 px list moves the list and
        // the button to translationX -300 together, so the button stays at the list's edge.
        ObjectAnimator listTranslateX = ObjectAnimator.ofFloat(meetingListView, "translationX", -(meetingListView.getWidth()));
        ObjectAnimator iconTranslateX = ObjectAnimator.ofFloat(showMeetingListButton, "translationX", -(meetingListView.getWidth()));
        ObjectAnimator listShowAlpha = ObjectAnimator.ofFloat(meetingListView, "alpha", 1);

        animators.add(listTranslateX);
        animators.add(iconTranslateX);
        animators.add(listShowAlpha);

        showAnimator.setDuration(animationDuration);
        showAnimator.playTogether(animators);
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Made visible at the start so the fade-in can be seen, and so onClick reads
                // VISIBLE on the next tap.
                meetingListView.setVisibility(View.VISIBLE);
                showMeetingListTopIcon.setImageResource(R.drawable.icon_youjiantou);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                showMeetingListButton.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        return showAnimator;
    }

    /**
     * 关闭屏幕共享
     */
    public void stopScreenShare() {
        // A static flag on the service tells whether its floating window is shown, so the window
        // is closed only when it exists.
        boolean isFloatViewShown = ScreenSharingFloatService.floatViewShown;
        if (isFloatViewShown) {
            SystemUtil.closeFloatWindow(getContext());
        }
        screenShareView.setVisibility(View.GONE);
        // Clearing both global flags makes later calls to updateScreenShareState and
        // updateSharingUserName take their "not sharing" branches.
        Global.setVideoEnabled(false);
        Global.setScreenShareEnabled(false);
        MeetingSessionManager.getInstance().screenShareSessionId = "";

        showMeetingListTopIcon.setImageResource(R.drawable.icon_zuojiantou);
        resetViews();
        // Other subscribers receive this menu-state message. handleUIEvent here sends that type to
        // its default branch, which does nothing.
        EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.CHANGE_SCREEN_SHARE_MENU_VIEW_STATUE));
    }

    // 更新同步XXX观看的共享桌面名字
    public void updateSharingUserName() {
        // When sharing is off the tip text is left as it was.
        if (Global.isScreenShareEnabled()) {
            // 显示XXX正在共享桌面的文字提示
            String userName = MeetingSessionManager.getInstance().getDisplayName(MeetingSessionManager.getInstance().screenShareSessionId);
            LogUtil.error("pj--userName=" + userName);
            // The sharer's display name, looked up from the session id stored in
            // MeetingSessionManager, is put into the string_witch_screen format.
            leftBottomTip.setText(String.format(getContext().getResources().getString(R.string.string_witch_screen), userName));
        }
    }

    // 更新黑色屏幕背景样式
    public void updateScreenShareState() {
        // When the global video flag is set, the share view and its tip are hidden and only the
        // self-sharing text shows. Otherwise the reverse, and the tip gets the sharer's name.
        if (Global.isVideoEnabled()) {
            screenShareView.setVisibility(View.GONE);
            leftBottomTip.setVisibility(View.GONE);
            selfScreenSharingText.setVisibility(View.VISIBLE);
        } else {
            screenShareView.setVisibility(View.VISIBLE);
            leftBottomTip.setVisibility(View.VISIBLE);
            selfScreenSharingText.setVisibility(View.GONE);
            // 通过sessionId获取共享者名字，显示XXX正在共享桌面的文字提示
            String userName = MeetingSessionManager.getInstance().getDisplayName(MeetingSessionManager.getInstance().screenShareSessionId);
            LogUtil.error("pj--userName=" + userName);
            leftBottomTip.setText(String.format(getContext().getResources().getString(R.string.string_witch_screen), userName));
        }
        // Runs in both branches so the side list always matches the current sessions after a state
        // change.
        refreshSharing();
    }

    /**
     * 分享桌面时 默认显示黑色屏幕 是否显示分享信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMediaEvent(MediaEvent event) {
        // Type 1 with state 1 shows the audio background and hides the pause box. Type 1 with
        // state 2 shows both. Type 1 with any other state changes nothing. Type 2 sets the pause
        // box from the state and hides the background. Other types are ignored.
        int type = event.getType();
        int state = event.getState();
        if (type == 1) {
            if (state == 1 || state == 2) {
                setAudioBackgroundVisible(true);
                updatePauseContainer(event);
            }
        } else if (type == 2) {
            if (state == 2) {
                updatePauseContainer(event);
            }
            updatePauseContainer(event);
            setAudioBackgroundVisible(false);
        }
    }

    private void setAudioBackgroundVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the layout space the same whether the background shows
        // or not.
        audioBackground.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void updatePauseContainer(MediaEvent event) {
        // State 2 is the only value that shows the pause box. Every other state hides it.
        pauseContainer.setVisibility(event.getState() == 2 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * UI事件响应
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUIEvent(UIEvent event) {
        // Both data-update types only reload the list. SHOW_OR_HIDE_SCREEN_SHARING re-applies the
        // whole share state, which also reloads the list.
        switch (event.getType()) {
            case MEETING_DATA_UPDATED:
            case MEETING_DATA_UPDATED_REFRESH_SHARING:
                refreshSharing();
                break;
            case SHOW_OR_HIDE_SCREEN_SHARING:
                updateScreenShareState();
                break;
            default:
                break;
        }
    }

    private void refreshSharing() {
        // A null sessions array is passed on as null, which makes the adapter clear its list and
        // rebind.
        SessionData[] sessions = MeetingSessionManager.getInstance().sessions;
        if (meetingListAdapter != null) {
            // The adapter copies the wrapped array into its own list, so later changes to the
            // manager's array do not reach it until the next refresh.
            meetingListAdapter.updateSessions(sessions == null ? null : java.util.Arrays.asList(sessions));
        }
    }

    /**
     * 点击事件响应
     */
    @Override
    public void onClick(View view) {
        if (view == showMeetingListButton) {
            // Disabled until the animation's end listener re-enables it, so a second tap cannot
            // start the opposite animation mid-slide.
            showMeetingListButton.setEnabled(false);
            boolean isMeetingListVisible = (meetingListView.getVisibility() == View.VISIBLE);
            toggleMeetingList(isMeetingListVisible);
        } else if (view == selfScreenSharingText || view == screenShareView) {
            // A tap on the self-sharing text or on the share view asks, over EventBus, for the
            // meeting control bar to be shown.
            EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.SHOW_MEETING_CONTROL_BAR));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_screen_share, container, false);
    }

    @Override
    public void onDestroyView() {
        // Registration happens in onViewCreated. Because onDestroy also unregisters, the
        // isRegistered check lets both run in either order without a second unregister.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 绑定控件ID
        bindViews(view);
        // 监听事件
        registerListeners();
        initMeetingList();
        // Applies the current global state right away, so the screen is correct before any event
        // arrives.
        updateScreenShareState();
    }
}
