package com.brivanex.ralsalio_phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brivanex.ralsalio_phone.presentation.MainPresentation;
import com.brivanex.ralsalio_phone.presentation.contract.MainContract;
import com.drarerex.ralsalio.eventbus.Back2MainActivityEvent;
import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.filemgt.FileChooseFragment;
import com.drarerex.ralsalio.grade.ScoreDialog;
import com.drarerex.ralsalio.meetingV2.JoinMeetingVideoState;
import com.drarerex.ralsalio.model.ClipManager;
import com.drarerex.ralsalio.model.Screen;
import com.drarerex.ralsalio.model.bean.Clip;
import com.drarerex.ralsalio.model.eventbus.ClipEvent;
import com.drarerex.ralsalio.model.eventbus.InitialEventData;
import com.drarerex.ralsalio.model.eventbus.WaitingRoomEvent;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.base.VPanelObserver;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.network.executors.IOExecutor;
import com.drarerex.ralsalio.network.executors.UIExecutor;
import com.drarerex.ralsalio.network.interactor.GetCloseMeetingInteractorImpl;
import com.drarerex.ralsalio.network.repository.GetCloseMeetingRepositoryImpl;
import com.drarerex.ralsalio.pagecontrol.PageControlFragment;
import com.drarerex.ralsalio.screenShare.ScreenShareFragment;
import com.drarerex.ralsalio.service.ScreenSharingFloatService;
import com.drarerex.ralsalio.thumbslist.ThumbsListFragment;
import com.drarerex.ralsalio.toolbar.ToolBarFragment;
import com.drarerex.ralsalio.utility.BoardBackgroundCreator;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.drarerex.ralsalio.v3.fragment.WaitingFragment;
import com.drarerex.ralsalio.video.custom.BoardAndVideoCallCustomView;
import com.drarerex.ralsalio.video.custom.VideoMeetingMenuView;
import com.drarerex.ralsalio.yyy.CloudRoomController;
import com.drarerex.ralsalio.yyy.eventbus.bean.CRMeetingCallbackEvent;
import com.drarerex.ralsalio_en_phone.R;
import com.drarerex.ralsalio_phone.event.ShowToastEvent;
import com.drarerex.ralsalio_phone.utils.ToastUtil;
import com.obsavel.meetmenu.ui.MeetingMenuControllerFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The board screen, started by action "ralsalio_en_phone.drarerex.com.board_activity" from every
 * join and create path. It hosts the board with its video pages, the tool bar, the page bar, the
 * thumbnail list, the "more" panel and the in-meeting parts. Outside a meeting the board works
 * alone.
 */
public class MainActivity extends AppCompatActivity implements MainContract.View {

    private static final String TAG_TOOL_BAR = "ToolBarFragment";
    private static final String TAG_PAGE_CONTROL = "PageControlFragment";
    private static final String TAG_WAITING = "WaitingFragment";
    private static final String TAG_SCREEN_SHARE = "ScreenShareFragment";
    private static final String TAG_SCORE = "ScoreDialog";

    /**
     * Identity the meeting server was last joined with and not left, so a join request seen twice
     * connects once and a new join leaves that meeting first.
     */
    private static String joinedIdentity;

    private MainContract.Presenter presenter;
    private BoardAndVideoCallCustomView boardAndVideoView;
    private VideoMeetingMenuView videoMeetingMenuView;
    private PageControlFragment pageControlFragment;
    private FileChooseFragment fileChooseFragment;
    private View topBar;
    private View toolBarContainer;
    private View fileChooseContainer;
    private View thumbsListContainer;
    private View boardRoot;
    private int backgroundType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        Screen.screenWidth = displayMetrics.widthPixels;
        Screen.screenHeight = displayMetrics.heightPixels;
        super.onCreate(savedInstanceState);
        // The board view reads the active page when it is built, so a page must exist first.
        activateFirstClip();
        setContentView(R.layout.activity_board);
        EventBus.getDefault().register(this);

        presenter = new MainPresentation();
        presenter.setView(this);
        presenter.requestPermissions(this);

        boardRoot = findViewById(R.id.board_root);
        showClipBackground();
        topBar = findViewById(R.id.ll_board_top_bar);
        toolBarContainer = findViewById(R.id.tool_bar_container);
        fileChooseContainer = findViewById(R.id.file_choose_container);
        thumbsListContainer = findViewById(R.id.thumbs_list_container);
        videoMeetingMenuView = findViewById(R.id.video_meeting_menu_view);
        boardAndVideoView = findViewById(R.id.board_and_video_view);
        boardAndVideoView.attachActivity(this);
        // The board listens before the tool bar posts the pen colour for the page background.
        getSupportFragmentManager().executePendingTransactions();
        findViewById(R.id.btn_thumbs_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.SWITCH_THUMB_LIST_STATE));
            }
        });

        FragmentManager manager = getSupportFragmentManager();
        if (savedInstanceState == null) {
            pageControlFragment = new PageControlFragment();
            fileChooseFragment = new FileChooseFragment();
            manager.beginTransaction()
                    .replace(R.id.tool_bar_container, new ToolBarFragment(), TAG_TOOL_BAR)
                    .replace(R.id.page_control_container, pageControlFragment, TAG_PAGE_CONTROL)
                    .replace(R.id.thumbs_list_container, new ThumbsListFragment(), ThumbsListFragment.class.getSimpleName())
                    .replace(R.id.file_choose_container, fileChooseFragment, FileChooseFragment.TAG)
                    .commitNow();
        } else {
            pageControlFragment = (PageControlFragment) manager.findFragmentByTag(TAG_PAGE_CONTROL);
            fileChooseFragment = (FileChooseFragment) manager.findFragmentByTag(FileChooseFragment.TAG);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The meeting is joined once the board's views are built: they read the active page when
        // they are built, and the meeting's first status may still change it.
        joinMeetingIfRequested();
    }

    /**
     * Makes a page active, creating the first one when the group is empty.
     */
    private void activateFirstClip() {
        ClipManager clipManager = Global.getActiveClipManager();
        if (clipManager.getActiveClip() != null) {
            return;
        }
        if (clipManager.getClipCount() == 0) {
            clipManager.addClipLimited(new Clip(clipManager.getClipGroup()));
        }
        clipManager.setActiveClip(clipManager.getClipAt(0).getId());
    }

    /**
     * A join path stores the meeting server's address and identity, then starts this screen and
     * posts JOIN_MEETING_FROM_WEB, which may arrive before this screen exists. Both ways lead here.
     */
    private void joinMeetingIfRequested() {
        if (!MeetingSessionManager.getInstance().isInMeeting() || Global.netAddressInfo == null
                || TextUtils.equals(joinedIdentity, Global.sessionToken)) {
            return;
        }
        if (joinedIdentity != null) {
            // The meeting joined before was not left (its board was closed): it is left as Exit
            // leaves it, its state cleared and its connection closed, while the id that this join
            // has stored stays and no leave is announced.
            MeetingSessionManager session = MeetingSessionManager.getInstance();
            String meetingId = session.meetingId;
            session.meetingId = null;
            session.reset();
            session.meetingId = meetingId;
            Global.getRemoteClipManager().disconnect();
            CloudRoomController.getInstance().exitMeeting();
        }
        joinedIdentity = Global.sessionToken;
        // The floating meeting menu lives only in a meeting; it waits for JOIN_MEETING_SUCCESS.
        showFragment(R.id.meeting_menu_container, new MeetingMenuControllerFragment(), MeetingMenuControllerFragment.TAG_MEETING_MENU, true);
        Global.getRemoteClipManager().joinMeeting(Global.netAddressInfo, Global.sessionToken, JoinMeetingVideoState.isHost());
    }

    /**
     * The board itself is transparent; the active page's background is drawn behind it.
     */
    private void showClipBackground() {
        Clip clip = Global.getActiveClipManager().getActiveClip();
        int type = clip != null ? clip.getBackgroundType() : 0;
        if (type == backgroundType) {
            return;
        }
        backgroundType = type;
        boardRoot.setBackground(BoardBackgroundCreator.createBoardBackgroundDrawable(this, Screen.screenWidth, Screen.screenHeight, type));
    }

    private void setBoardToolsVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        topBar.setVisibility(visibility);
        toolBarContainer.setVisibility(visibility);
        fileChooseContainer.setVisibility(visibility);
        thumbsListContainer.setVisibility(visibility);
    }

    private void showFragment(int containerId, Fragment fragment, String tag, boolean show) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment added = manager.findFragmentByTag(tag);
        View container = findViewById(containerId);
        if (show) {
            if (added == null) {
                manager.beginTransaction().replace(containerId, fragment, tag).commitAllowingStateLoss();
            }
            container.setVisibility(View.VISIBLE);
        } else {
            if (added != null) {
                manager.beginTransaction().remove(added).commitAllowingStateLoss();
            }
            container.setVisibility(View.GONE);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Another screen (page grid, page compare) asks to come back to the board: the screens above
     * this one are closed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBack2MainActivityEvent(Back2MainActivityEvent event) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * The meeting server took this member in. Posted on the receiving thread so the menu
     * hears JOIN_MEETING_SUCCESS before the first meeting status; then the video meeting follows.
     */
    @Subscribe
    public void onMeetingInitialized(ClipEvent event) {
        if (event.getMsgType() == ClipEvent.EventBusMsgType.INITIALIZE_SUCCEED
                && ((InitialEventData) event.getData()).isFirstInit()) {
            EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.JOIN_MEETING_SUCCESS));
            CloudRoomController.getInstance().loginRoom(JoinMeetingVideoState.isMicOpen());
        }
    }

    /**
     * The video meeting id comes with the join; a host without one makes a new video meeting,
     * which createMeetingSuccess enters.
     */
    private void enterVideoMeeting() {
        int videoMeetingId = MeetingSessionManager.getInstance().getVideoMeetingId();
        if (videoMeetingId > 0) {
            CloudRoomController.getInstance().enterMeeting(videoMeetingId, "");
        } else if (JoinMeetingVideoState.isHost()) {
            CloudRoomController.getInstance().createMeeting();
        }
    }

    /**
     * Hang up with "close" (host) ends the meeting for everyone on the server, which then closes
     * each member's connection (reason 13); others leave when their connection is closed.
     */
    private void closeMeeting() {
        if (!MeetingSessionManager.getInstance().isHost()) {
            return;
        }
        new GetCloseMeetingInteractorImpl(new IOExecutor(), new UIExecutor(), new GetCloseMeetingRepositoryImpl())
                .execute(MeetingSessionManager.getInstance().getMeetingId(), new VPanelObserver<Boolean>() {
                    @Override
                    public void onError(VPanelThrowable e) {
                        ToastUtil.showText(MainActivity.this, e.getErrorMessage(MainActivity.this));
                    }

                    @Override
                    public void onNext(Boolean result) {
                    }
                });
    }

    /**
     * After a meeting ends the video meeting is left and the meeting can be rated, once.
     */
    private void onMeetingLeft() {
        CloudRoomController.getInstance().exitMeeting();
        joinedIdentity = null;
        if (getSupportFragmentManager().findFragmentByTag(TAG_SCORE) == null && !isFinishing()) {
            new ScoreDialog().show(getSupportFragmentManager(), TAG_SCORE);
        }
    }

    /**
     * This member's screen share started: the floating stop button stays over other apps.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCRMeetingCallbackEvent(CRMeetingCallbackEvent event) {
        if (event.getType() == CRMeetingCallbackEvent.CRMeetingCallbackType.START_SCREEN_SHARE_RSLT) {
            startService(new Intent(this, ScreenSharingFloatService.class));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClipEvent(ClipEvent event) {
        switch (event.getMsgType()) {
            case CHANGE_ACTIVE_CLIP:
            case CHANGE_CLIP_BACKGROUND_TYPE:
            case NEW_CLIP:
            case DELETE_CLIP:
            case CLEAR_CLIP_GROUP:
            case RELOAD_CLIP:
                showClipBackground();
                break;
            default:
                break;
        }
    }

    /**
     * The results SaveFileService reports while the board is saved.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowToastEvent(ShowToastEvent event) {
        switch (event.getMsgType()) {
            case SaveFileS:
                ToastUtil.showText(this, getString(R.string.str_save_succeed));
                break;
            case SaveFileF:
                ToastUtil.showText(this, getString(R.string.str_save_failed));
                break;
            case SaveFileCancel:
                ToastUtil.showText(this, getString(R.string.str_save_cancelled));
                break;
            case SaveFileFolderNotExist:
                ToastUtil.showText(this, getString(R.string.str_save_folder_not_exist));
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWaitingRoomEvent(WaitingRoomEvent event) {
        showFragment(R.id.waiting_container, WaitingFragment.newInstance(), TAG_WAITING, event.isWaiting());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUIEvent(UIEvent event) {
        switch (event.getType()) {
            case JOIN_MEETING_FROM_WEB:
                joinMeetingIfRequested();
                break;
            case LOGIN_UIN_ROOM_SUCCEED:
                if (MeetingSessionManager.getInstance().isInMeeting()) {
                    enterVideoMeeting();
                }
                break;
            case LOGIN_ROOM_FAILED:
                ToastUtil.showText(this, getString(R.string.string_unknown_error, String.valueOf(event.getData())));
                break;
            case PUBLISH_STREAM_SUCCEED:
                // the others see this member's tile once it publishes
                if (MeetingSessionManager.getInstance().isInMeeting()) {
                    Global.getRemoteClipManager().changeStreamState(VPanelLoginSession.getUserId(), true);
                }
                break;
            case CLOSE_MEETING:
                closeMeeting();
                break;
            case EXITED_MEETING:
                onMeetingLeft();
                break;
            case SHOW_VIDEO_FRAGMENT:
                setBoardToolsVisible(false);
                videoMeetingMenuView.setBoardMode(true);
                break;
            case RETURN_BOARD:
                setBoardToolsVisible(true);
                videoMeetingMenuView.setBoardMode(false);
                break;
            case END_BOARD:
                boardAndVideoView.setVideoVisible(false);
                break;
            case SWITCH_DISPLAY_MODE:
                // Mode 0 keeps the "more" buttons and the new-page button on the left, mode 1
                // mirrors them to the right.
                Global.setDisplayMode(Global.getDisplayMode() == 0 ? 1 : 0);
                if (Global.getDisplayMode() == 0) {
                    fileChooseFragment.layoutButtonsLeft();
                    pageControlFragment.layoutButtonsFromLeft();
                } else {
                    fileChooseFragment.layoutButtonsRight();
                    pageControlFragment.layoutButtonsFromRight();
                }
                break;
            case SHOW_OR_HIDE_SCREEN_SHARING:
                showFragment(R.id.screen_share_container, new ScreenShareFragment(), TAG_SCREEN_SHARE, Global.isScreenShareEnabled());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Both views register themselves when they are built.
        if (EventBus.getDefault().isRegistered(boardAndVideoView)) {
            EventBus.getDefault().unregister(boardAndVideoView);
        }
        videoMeetingMenuView.unregisterEventBus();
        presenter.onDestroy();
    }
}
