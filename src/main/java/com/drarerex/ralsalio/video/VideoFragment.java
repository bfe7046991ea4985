/*
 * Drives the meeting video area: a ViewPager of video-list pages fed by VideoListAdapter, and a
 * full-screen CustomBigVideoView laid over it. Meeting updates arrive as EventBus events and as
 * CloudroomVideoMeeting callbacks, and both paths refresh the adapter's pages or the big view,
 * whichever is showing. On each meeting data update, the session array held by
 * MeetingSessionManager is turned into VideoInfo entries for CloudRoomController. That pass also
 * keeps the controller's publish-stream map in step, which is how joins and exits are detected and
 * announced with toasts and rings. It then syncs the local mic and camera with the server's view
 * of this user and resizes the pager to one page per four sessions plus a leading page. The event
 * bus and the SDK callback are registered in onCreate and dropped in onDestroy, while the views
 * they touch are built in onViewCreated.
 */
package com.drarerex.ralsalio.video;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.cloudroom.cloudroomvideosdk.CloudroomVideoMeeting;
import com.cloudroom.cloudroomvideosdk.model.ASTATUS;
import com.cloudroom.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.cloudroom.cloudroomvideosdk.model.DiskSummary;
import com.cloudroom.cloudroomvideosdk.model.FileInfo;
import com.cloudroom.cloudroomvideosdk.model.MAIN_PAGE;
import com.cloudroom.cloudroomvideosdk.model.MEDIA_STOP_REASON;
import com.cloudroom.cloudroomvideosdk.model.MIXER_STATE;
import com.cloudroom.cloudroomvideosdk.model.MixerOutputInfo;
import com.cloudroom.cloudroomvideosdk.model.NetDiskDocDir;
import com.cloudroom.cloudroomvideosdk.model.NetDiskDocFilePageInfo;
import com.cloudroom.cloudroomvideosdk.model.RECORD_FILE_STATE;
import com.cloudroom.cloudroomvideosdk.model.RECORD_STATE;
import com.cloudroom.cloudroomvideosdk.model.ScreenMarkData;
import com.cloudroom.cloudroomvideosdk.model.Size;
import com.cloudroom.cloudroomvideosdk.model.SubPage;
import com.cloudroom.cloudroomvideosdk.model.SubPageInfo;
import com.cloudroom.cloudroomvideosdk.model.UsrVideoId;
import com.cloudroom.cloudroomvideosdk.model.VIDEO_WALL_MODE;
import com.cloudroom.cloudroomvideosdk.model.VSTATUS;
import com.drarerex.ralsalio.bean.video.VideoInfo;
import com.drarerex.ralsalio.eventbus.SoundLevelEvent;
import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.eventbus.VideoSizeChangedEvent;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.meetingV2.JoinMeetingVideoState;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.drarerex.ralsalio.video.adapter.VideoListAdapter;
import com.drarerex.ralsalio.video.custom.CustomBigVideoView;
import com.drarerex.ralsalio.video.custom.VideoListView;
import com.drarerex.ralsalio.view.MeetingTimeView;
import com.drarerex.ralsalio.yyy.CloudRoomController;
import com.drarerex.ralsalio_phone.base.BaseFragment;
import com.drarerex.ralsalio_phone.event.NetWorkStateChangedEvent;
import com.drarerex.ralsalio_phone.event.VideoSignalChangeEvent;
import com.drarerex.ralsalio_phone.utils.RingUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;
import com.lorrito.datalayer.potocol.meetingProtocol.SessionData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

public class VideoFragment extends BaseFragment {

    /**
     * Clickable container behind the pager; a tap posts SHOW_MEETING_CONTROL_BAR so the control
     * bar can appear.
     */
    private View videoContainer;
    /**
     * Pager whose item 0 is the first video page and whose later items are list pages of up to
     * four sessions each.
     */
    private ViewPager viewPager;
    /**
     * Adapter owning the pager's pages; every refresh path (callbacks, events, page changes) goes
     * through it to resume, pause, show or release pages.
     */
    private VideoListAdapter videoListAdapter;
    /**
     * Full-screen video overlay; while it reports isBigVideoVisible, several handlers update it
     * instead of the pager.
     */
    private CustomBigVideoView bigVideoView;
    // 页面滑动监听器
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * SDK callback registered in onCreate and unregistered in onDestroy; only the default-video
     * and video-device notifications act, and both touch videoListAdapter and viewPager, which
     * exist only once initViews has run.
     */
    CloudroomVideoMeeting.CloudroomVideoCallback cloudroomCallback = new CloudroomVideoMeeting.CloudroomVideoCallback() {
        @Override
        public void notifyModifyBoardElement(SubPage page, int elementId, String type, String data) {

        }

        @Override
        public void notifyAddBoardElement(SubPage page, int elementId, String type, String data) {

        }

        @Override
        public void notifyDelBoardElement(SubPage page, int elementId, ArrayList<String> padId, String type) {

        }

        @Override
        public void notifyInitBoardPageDat(SubPage page, int elementId, String type, String data, String extra) {

        }

        @Override
        public void notifyBoardCurPageNo(SubPage page, int elementId, int pageno, int totalpage, String type) {

        }

        @Override
        public void notifyMouseHotSpot(SubPage page, int elementId, int x, int y, String type) {

        }

        @Override
        public void notifyInitBoards(ArrayList<SubPageInfo> subPageInfos) {

        }

        @Override
        public void notifyCloseBoard(SubPage page, String type) {

        }

        @Override
        public void notifyCreateBoard(SubPageInfo subPageInfo, String type) {

        }

        @Override
        public void enterMeetingRslt(CRVIDEOSDK_ERR_DEF crvideosdk_errDef) {

        }

        @Override
        public void stopMeetingRslt(CRVIDEOSDK_ERR_DEF crvideosdk_errDef) {

        }

        @Override
        public void meetingDropped() {

        }

        @Override
        public void meetingStopped() {

        }

        @Override
        public void userEnterMeeting(String userId) {

        }

        @Override
        public void userLeftMeeting(String userId) {

        }

        @Override
        public void notifyAllAudioClose(String userId) {

        }

        @Override
        public void setNickNameRsp(CRVIDEOSDK_ERR_DEF crvideosdk_errDef, String s, String s1) {

        }

        @Override
        public void notifyNickNameChanged(String userId, String displayName, String previousDisplayName) {

        }

        @Override
        public void videoStatusChanged(String userId, VSTATUS previousVideoStatus, VSTATUS videoStatus) {

        }

        @Override
        public void audioStatusChanged(String userId, ASTATUS previousAudioStatus, ASTATUS audioStatus) {

        }

        @Override
        public void netStateChanged(int netState) {

        }

        @Override
        public void recordStateChanged(int recordStatus) {

        }

        @Override
        public void defVideoChanged(String userId, short enableOtherMark) {
            // Resuming and then pausing every page resets all pages to one state before the
            // current page alone is marked visible again, so only the shown page plays after the
            // default video changes.
            videoListAdapter.resumeAllPages();
            videoListAdapter.pauseAllPages();
            videoListAdapter.setPageVisibility(viewPager.getCurrentItem(), true);
            videoListAdapter.updatePageVisibility(viewPager.getCurrentItem());
            videoListAdapter.notifyDataSetChanged();
        }

        @Override
        public void videoDevChanged(String userId) {
            // Same reset as defVideoChanged: every page is paused, then only the current item is
            // made visible and the adapter redraws, so a device change never leaves an off-screen
            // page playing.
            videoListAdapter.resumeAllPages();
            videoListAdapter.pauseAllPages();
            videoListAdapter.setPageVisibility(viewPager.getCurrentItem(), true);
            videoListAdapter.updatePageVisibility(viewPager.getCurrentItem());
            videoListAdapter.notifyDataSetChanged();
        }

        @Override
        public void audioDevChanged() {

        }

        @Override
        public void micEnergyUpdate(String userId, int energy, int duration) {

        }

        @Override
        public void notifyScreenMarkStopped() {

        }

        @Override
        public void notifyScreenMarkStarted() {

        }

        @Override
        public void notifyScreenShareStarted() {

        }

        @Override
        public void notifyScreenShareStopped() {

        }

        @Override
        public void notifyRoomStateChanged(boolean lockState) {

        }

        @Override
        public void notifyLockRoomFail(boolean lockState) {

        }

        @Override
        public void notifySwitchToPage(MAIN_PAGE currentPage, SubPage subPage) {

        }

        @Override
        public void notifySpeakerChanged(int speakerType) {

        }

        @Override
        public void startScreenMarkRslt(CRVIDEOSDK_ERR_DEF startResult) {

        }

        @Override
        public void stopScreenMarkRslt(CRVIDEOSDK_ERR_DEF stopResult) {

        }

        @Override
        public void enableOtherMark(boolean value) {

        }

        @Override
        public void startScreenShareRslt(CRVIDEOSDK_ERR_DEF startResult) {

        }

        @Override
        public void stopScreenShareRslt(CRVIDEOSDK_ERR_DEF stopResult) {

        }

        @Override
        public void notifyScreenShareData(String aShareID, Rect dirtyRect, Size size) {

        }

        @Override
        public void clearAllMarks() {

        }

        @Override
        public void svrRecordStateChanged(RECORD_STATE recordState, CRVIDEOSDK_ERR_DEF errDef) {

        }

        @Override
        public void svrRecContentsChanged() {

        }

        @Override
        public void recordErr(CRVIDEOSDK_ERR_DEF recordErr) {

        }

        @Override
        public void notifyRecordFileUploadProgress(String filePath, int progress) {

        }

        @Override
        public void uploadRecordFileSuccess(String filePath, String uploadUrl) {

        }

        @Override
        public void uploadRecordFileErr(String filePath, int uploadErr) {

        }

        @Override
        public void cancelUploadRecordFileErr(int errCode) {

        }

        @Override
        public void notifyRecordFileStateChanged(String recordFileName, RECORD_FILE_STATE fileState) {

        }

        @Override
        public void sendIMmsgRlst(String userID, CRVIDEOSDK_ERR_DEF errCode, String userData) {

        }

        @Override
        public void notifyIMmsg(String userID, String userData, int group) {

        }

        @Override
        public void sendMarkData(ScreenMarkData markData) {

        }

        @Override
        public void sendAllMarkData(ArrayList<ScreenMarkData> all_markData) {

        }

        @Override
        public void notifyVideoData(UsrVideoId usrVideoId, long timestamp) {

        }

        @Override
        public void notifyAudioPCMData(int dwTimestamp, byte[] data) {

        }

        @Override
        public void delMarkData(List<String> dellist, String del_markData) {

        }

        @Override
        public void openVideoRslt(String userId, boolean opened) {

        }

        @Override
        public void svrMixerStateChanged(String peerUserID, MIXER_STATE state, CRVIDEOSDK_ERR_DEF err) {

        }

        @Override
        public void locMixerStateChanged(String mixerID, MIXER_STATE state) {

        }

        @Override
        public void locMixerOutputInfo(String mixerID, String outputPeerID, MixerOutputInfo info) {

        }

        @Override
        public void svrMixerOutputInfo(MixerOutputInfo info) {

        }

        @Override
        public void svrMixerCfgChanged() {

        }

        @Override
        public void notifyMeetingCustomMsg(String peerUserID, String customData) {

        }

        @Override
        public void notifyMediaData(String mediaID, int dataLen) {

        }

        @Override
        public void notifyMediaOpened(int dataMediaId, Size size) {

        }

        @Override
        public void notifyMediaStart(String mediaID) {

        }

        @Override
        public void notifyMediaStop(String mediaId, MEDIA_STOP_REASON media_stop_reason) {

        }

        @Override
        public void notifyMediaPause(String mediaID, boolean toBuffer) {

        }

        @Override
        public void getNetDiskSummaryRslt(DiskSummary diskSummary) {

        }

        @Override
        public void getNetDiskFileListRslt(ArrayList<FileInfo> fileInfo) {

        }

        @Override
        public void notifyNetDiskTransforProgress(String cusFileId, int progress, boolean isUploadFile) {

        }

        @Override
        public void notifyNetDiskFileDeleteRslt(String cusFileId, boolean ok) {

        }

        @Override
        public void sendMeetingCustomMsgRslt(CRVIDEOSDK_ERR_DEF errCode, String customData) {

        }

        @Override
        public void deleteNetDiskDocFileRslt(String fileId, CRVIDEOSDK_ERR_DEF errDef) {

        }

        @Override
        public void listNetDiskDocFileRslt(String fileId, CRVIDEOSDK_ERR_DEF errDef, NetDiskDocDir docDirs) {

        }

        @Override
        public void getNetDiskDocFilePageInfoRslt(String fileId, CRVIDEOSDK_ERR_DEF errDef, NetDiskDocFilePageInfo pageInfo) {

        }

        @Override
        public void notifyNetDiskDocFileTrsfProgress(String fileId, int progress) {

        }

        @Override
        public void notifyVideoWallMode(VIDEO_WALL_MODE videowallMode) {

        }

        @Override
        public void notifyMainVideoChanged() {

        }
    };

    /**
     * Stops the shared MeetingTimeView singleton obtained for this fragment's context.
     */
    public void stopMeetingTimer() {
        MeetingTimeView.getInstance(getContext()).stopTimer();
    }

    public void scrollToPage(int position) {
        // Passes position as the pager's horizontal scroll offset in pixels with a zero y offset;
        // the current item index and its listeners are not changed by this call.
        viewPager.scrollTo(position, 0);
    }

    public void pauseMeetingTimer() {
        // Calls the same stopTimer as stopMeetingTimer on the shared MeetingTimeView.
        MeetingTimeView.getInstance(getContext()).stopTimer();
    }

    /**
     * 设置页面滑动监听器
     */
    public void setPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
        // The stored listener receives a copy of every pager callback from the internal listener
        // added in setUpListeners; null means nothing is forwarded.
        this.pageChangeListener = pageChangeListener;
    }

    /**
     * 设置当前页数
     */
    public void setCurrentPage(int currentPosition, boolean isSmooth) {
        // Moves to the given item, then posts CHANGE_BOTTOM_INSTRUCTION_ICON with the position
        // even if the item did not change; onPageSelected posts the same event when the page
        // really changes.
        viewPager.setCurrentItem(currentPosition, isSmooth);
        UIEvent event = new UIEvent(UIEvent.EventBusMsgType.CHANGE_BOTTOM_INSTRUCTION_ICON, currentPosition);
        EventBus.getDefault().post(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleNetWorkStateChanged(NetWorkStateChangedEvent event) {
        // Maps connectivity to the global logged-in flag: either Wi-Fi or mobile data sets it
        // true, no connection sets it false, and any other state leaves it as it was.
        switch (event.getNetState()) {
            case TYPE_WIFI_CONNECTED:
            case TYPE_MOBILE_DATA_CONNECTED:
                Global.setLoggedIn(true);
                break;
            case TYPE_NONE_CONNECTED:
                Global.setLoggedIn(false);
                break;
            default:
                break;
        }
    }

    /**
     * 处理网络强度变化的消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSignalChangeEvent(VideoSignalChangeEvent event) {
        // Guards against a null event or a null signal list so the adapter only ever receives a
        // real list.
        if (event == null || event.getSignalInfos() == null) {
            return;
        }
        videoListAdapter.updateVideoSignals(event.getSignalInfos());
    }

    /**
     * 处理声音变化的消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSoundLevelEvent(SoundLevelEvent soundLevelEvent) {
        // A sound-level change refreshes the mic indicator on the big video when it is shown;
        // otherwise it calls stopPage on the pager's current item.
        if (bigVideoView.isBigVideoVisible()) {
            bigVideoView.updateMicState();
        } else {
            videoListAdapter.stopPage(viewPager.getCurrentItem());
        }
    }

    /**
     * 处理界面事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUIEvent(UIEvent event) {
        // Refresh camera state resumes all pages; meeting data updates rebuild session state;
        // exiting the meeting sends the pager back to item 0. Other types are ignored.
        switch (event.getType()) {
            case REFRESH_CAMERA_STATE:
                videoListAdapter.resumeAllPages();
                break;
            case MEETING_DATA_UPDATED_SHARING_BACK:
            case MEETING_DATA_UPDATED:
                // Order matters: updateSessionVideos rebuilds the video info map and
                // publish-stream states first, then this user's devices follow the self session,
                // and only then is the page count recomputed from the same session array.
                updateSessionVideos();
                updateLocalDeviceState();
                updatePageCount();
                if (bigVideoView.isBigVideoVisible()) {
                    // With the big video shown, its stream is refreshed and the return skips
                    // making the pager page visible, since that page is covered.
                    bigVideoView.updatePlayStream();
                    return;
                }
                videoListAdapter.setPageVisibility(viewPager.getCurrentItem(), true);
                break;
            case EXITED_MEETING:
                viewPager.setCurrentItem(0);
                break;
        }
    }

    /**
     * 处理分辨率变化的消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerVideoSizeChangedEvent(VideoSizeChangedEvent videoSizeChangedEvent) {
        // A resolution change refreshes the big video's items when it is shown, otherwise pauses
        // every pager page.
        if (bigVideoView.isBigVideoVisible()) {
            bigVideoView.refreshItems();
        } else {
            videoListAdapter.pauseAllPages();
        }
    }

    /**
     * 设置监听器
     */
    private void setUpListeners() {
        // Runs from onViewCreated after initViews, since every listener below refers to views and
        // the adapter created there.
        videoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIEvent event = new UIEvent(UIEvent.EventBusMsgType.SHOW_MEETING_CONTROL_BAR);
                EventBus.getDefault().post(event);
            }
        });

        bigVideoView.setOnTouchEventListener(new CustomBigVideoView.OnTouchEventListener() {
            @Override
            public void onSwipeClose() {
                // A swipe-close hides the big video and smoothly returns the pager to item 0,
                // unlike onExit, which stays on the current page.
                bigVideoView.setBigVideoShown(false);
                viewPager.setCurrentItem(0, true);
            }

            @Override
            public void onExit() {
                bigVideoView.setBigVideoShown(false);
                // Leaving the big video makes the page that was under it visible again so its
                // streams play.
                videoListAdapter.setPageVisibility(viewPager.getCurrentItem(), true);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
                // Each of the three pager callbacks is passed on first to the outside listener, if
                // one is set, before this fragment does its own work.
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(arg0, arg1, arg2);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
                // Selecting item 0 while the pager's first child is a VideoListView rebuilds all
                // pages through notifyDataSetChanged; any other selection only updates which page
                // counts as visible.
                if (position == 0 && viewPager.getChildAt(0) instanceof VideoListView) {
                    videoListAdapter.notifyDataSetChanged();
                } else {
                    videoListAdapter.updatePageVisibility(position);
                }
                // The bottom indicator is told the new position on every selection, including
                // swipes that do not go through setCurrentPage.
                UIEvent event = new UIEvent(UIEvent.EventBusMsgType.CHANGE_BOTTOM_INSTRUCTION_ICON, position);
                EventBus.getDefault().post(event);
            }
        });

        videoListAdapter.setItemListener(new VideoListAdapter.InstantiateItemListener() {
            @Override
            public void onItemDestroyed(int position, VideoListView itemView) {
                // The page just before the current item is left alone when destroyed; any other
                // destroyed page gets updatePlayStream(true). Example: with current item 3,
                // destroying page 2 makes no call, destroying page 5 does.
                if (position != (viewPager.getCurrentItem() - 1)) {
                    itemView.updatePlayStream(true);
                }
            }

            @Override
            public void onItemReused(int position, VideoListView itemView) {
                // A reused page at current item minus one gets updatePlayStream(false) and all
                // others get true, matching onItemDestroyed.
                if (position == (viewPager.getCurrentItem() - 1)) {
                    itemView.updatePlayStream(false);
                } else {
                    itemView.updatePlayStream(true);
                }
            }
        });
    }

    /**
     * 初始化视图
     */
    private void initViews(View rootView) {
        // Views must be found and the adapter attached before setUpListeners, which uses all of
        // them.
        videoContainer = rootView.findViewById(R.id.fl_video);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // Keeps one page on each side of the current one alive, so with current item 2, items 1
        // and 3 stay built and the rest are destroyed through the adapter.
        viewPager.setOffscreenPageLimit(1);
        videoListAdapter = new VideoListAdapter(getContext());
        viewPager.setAdapter(videoListAdapter);
        bigVideoView = (CustomBigVideoView) rootView.findViewById(R.id.custom_big_video_view);
    }

    /**
     * 更新视频页数,同时更新底部的指示器
     *
     * @return 页数是否发生变化
     */
    private boolean updatePageCount() {
        // Counts list pages as ceil(sessions / 4) with at least one, then adds one for the leading
        // first page. Example: 9 sessions give 9 / 4 = 2, the remainder 1 adds a page for 3, and
        // the indicator is told 4; 0 sessions or a null array give 1 list page and 2 in all.
        SessionData[] sessions = MeetingSessionManager.getInstance().sessions;
        int pageCount;
        if (sessions != null && sessions.length != 0) {
            pageCount = sessions.length / 4;
            if (sessions.length % 4 != 0) {
                pageCount++;
            }
        } else {
            pageCount = 0;
        }
        if (pageCount == 0) {
            pageCount = 1;
        }

        // 顺便更新底部的底部指示器
        // +1 是因为包含了第一页视频
        int realPageCount = 1 + pageCount;
        // The indicator total is posted on every call, even when the page count stays the same.
        UIEvent event = new UIEvent(UIEvent.EventBusMsgType.CHANGE_BOTTOM_NUMBER, realPageCount);
        EventBus.getDefault().post(event);

        // The adapter's count includes the leading page, so it is compared with pageCount + 1;
        // only a real change calls setPageCount and returns true.
        if (pageCount != (videoListAdapter.getCount() - 1)) {
            videoListAdapter.setPageCount(pageCount);
            return true;
        }

        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without attaching; views are looked up and wired in onViewCreated.
        return inflater.inflate(R.layout.video_fragment, container, false);
    }

    /**
     * onCreateView之后执行
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must come before setUpListeners, which uses the pager, adapter and big video
        // view.
        initViews(view);
        setUpListeners();
    }

    /**
     * 接受消息
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate means events and SDK callbacks can reach this fragment from then
        // until onDestroy; the handlers that touch views depend on onViewCreated having run.
        EventBus.getDefault().register(this);
        CloudRoomController.getInstance().getVideoMeeting().registerCallback(cloudroomCallback);
    }

    /**
     * 释放所有视频页
     */
    public void releaseVideo() {
        // Null check lets this be called before the view and adapter exist.
        if (videoListAdapter != null) {
            videoListAdapter.releaseAllPages();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from both the event bus and the SDK callback before releasing pages, so no
        // handler reaches the adapter after its pages are gone.
        EventBus.getDefault().unregister(this);
        CloudRoomController.getInstance().getVideoMeeting().unregisterCallback(cloudroomCallback);
        // The big video view has its own event-bus registration, released here because it is tied
        // to this fragment's lifetime.
        if (bigVideoView != null) {
            bigVideoView.unregisterEventBus();
        }
        if (videoListAdapter != null) {
            videoListAdapter.releaseAllPages();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 更新会话的视频状态
     */
    private void updateSessionVideos() {
        // Builds a fresh map from lower-cased session ids to VideoInfo, while the publish-stream
        // map is keyed by the session id as given and is updated in place for the controller.
        SessionData[] sessions = MeetingSessionManager.getInstance().sessions;
        if (sessions == null) {
            return;
        }
        Map<String, VideoInfo> viewInfos = new HashMap<>();
        Map<String, Boolean> publishSessions = CloudRoomController.getInstance().getPublishStreamStates();
        // 首次加载时不提示成员加入
        boolean wasEmpty = publishSessions.isEmpty();
        boolean isSelfCome = false;
        int selfIndex = -1;
        for (int i = 0; i < sessions.length; i++) {
            VideoInfo videoInfo = new VideoInfo();
            videoInfo.getVideoInfoBySessionData(sessions[i]);
            viewInfos.put(sessions[i].sessionId.toLowerCase(), videoInfo);
            // Marks the point where this user's own session appears; sessions later in the array
            // that are new to the map then play the join ring.
            if (VPanelLoginSession.getSessionId().equalsIgnoreCase(sessions[i].sessionId)) {
                isSelfCome = true;
                selfIndex = i;
                syncLocalMediaState(sessions[i]);
            }
            if (sessions[i].IsVideoOn2 == 1) {
                // In either video state a start time of 0 or -2 is replaced by the current time,
                // so every session leaves this loop with a real timestamp.
                if (sessions[i].videoStartTimeStamp == 0 || sessions[i].videoStartTimeStamp == -2) {
                    sessions[i].videoStartTimeStamp = System.currentTimeMillis();
                }
            } else {
                if (sessions[i].videoStartTimeStamp == 0 || sessions[i].videoStartTimeStamp == -2) {
                    sessions[i].videoStartTimeStamp = System.currentTimeMillis();
                }
            }
            // A session already known as publishing stays true; one known as not publishing takes
            // its current HasPublishStream flag, so a later start of publishing turns it true.
            if (publishSessions.containsKey(sessions[i].sessionId)) {
                // 之前没有推流，这次有推流，那么需要更新
                if (!publishSessions.get(sessions[i].sessionId)) {
                    if (sessions[i].HasPublishStream == 1) {
                        publishSessions.put(sessions[i].sessionId, true);
                    } else {
                        publishSessions.put(sessions[i].sessionId, false);
                    }
                }
            } else {
                // 后进入会议，同时不是第一个加入的
                if (isSelfCome && i > selfIndex) {
                    RingUtil.getInstance().playJoinRing();
                }
                // The join toast is shown for any session not yet in the map, but only when the
                // map held entries before this call.
                if (!wasEmpty) {
                    ToastUtil.showToast(getContext(), String.format(getString(R.string.member_joined_hint), sessions[i].displayName));
                }
                if (sessions[i].HasPublishStream == 1) {
                    publishSessions.put(sessions[i].sessionId, true);
                } else {
                    publishSessions.put(sessions[i].sessionId, false);
                }
            }
        }
        // The new video info map is handed over before removeExitedMembers reads the
        // publish-stream states back from the controller.
        CloudRoomController.getInstance().setVideoInfoMap(viewInfos);
        removeExitedMembers();


    }

    /**
     * 同步本地的 音频 视频和服务器的状态
     */
    private void syncLocalMediaState(SessionData sessionData) {
        // Each flag is copied to JoinMeetingVideoState and announced only when it differs from the
        // stored value, so an unchanged mic or camera posts no event.
        boolean isMicOpenTemp = ((sessionData.IsAudioOn2 == 1));
        if (JoinMeetingVideoState.isMicOpen() != isMicOpenTemp) {
            JoinMeetingVideoState.setMicOpen(isMicOpenTemp);
            UIEvent event = new UIEvent(UIEvent.EventBusMsgType.CHANGE_VIDEO_MIC_STATE);
            EventBus.getDefault().post(event);
        }
        boolean isVideoOpenTemp = ((sessionData.IsVideoOn2 == 1));
        if (JoinMeetingVideoState.isVideoOpen() != isVideoOpenTemp) {
            JoinMeetingVideoState.setVideoOpen(isVideoOpenTemp);
            UIEvent event = new UIEvent(UIEvent.EventBusMsgType.CHANGE_VIDEO_CAMERA_STATE);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * 更新本地的设备状态
     */
    private void updateLocalDeviceState() {
        SessionData selfSession = MeetingSessionManager.getInstance().getSelfSession();
        // Opens or closes this user's mic and camera on every call to match the self session's
        // flags, whether or not they changed.
        if (selfSession.IsAudioOn2 == 1) {
            CloudRoomController.getInstance().openMic(VPanelLoginSession.getSessionId());
        } else {
            CloudRoomController.getInstance().closeMic(VPanelLoginSession.getSessionId());
        }
        if (selfSession.IsVideoOn2 == 1) {
            CloudRoomController.getInstance().openVideo(VPanelLoginSession.getSessionId());
        } else {
            CloudRoomController.getInstance().closeVideo(VPanelLoginSession.getSessionId());
        }

    }

    /**
     * 判断成员是否已经退出
     */
    private void removeExitedMembers() {
        Map<String, Boolean> oldSessionsState = CloudRoomController.getInstance().getPublishStreamStates();
        // An empty map means nothing to check, and the stored states are left untouched.
        if (!oldSessionsState.isEmpty()) {
            Map<String, Boolean> newSessionsState = new HashMap<>();
            for (Map.Entry<String, Boolean> entry : oldSessionsState.entrySet()) {
                // An id is kept only while isUserInMeeting reports it. The rebuilt map replaces the
                // old one, so a departed member is reported once. The toast and exit ring both
                // need a non-empty display name from takeDisplayName.
                if (CloudRoomController.getInstance().isUserInMeeting(entry.getKey())) {
                    newSessionsState.put(entry.getKey(), entry.getValue());
                } else {
                    String displayName = MeetingSessionManager.getInstance().takeDisplayName(entry.getKey());
                    if (!TextUtils.isEmpty(displayName)) {
                        ToastUtil.showToast(getContext(), String.format(getString(R.string.member_exited_hint), displayName));
                        RingUtil.getInstance().playMemberExit();
                    }
                }
            }
            // The filtered map replaces the stored one, so it keeps only the ids that
            // isUserInMeeting still reports.
            CloudRoomController.getInstance().setPublishStreamStates(newSessionsState);
        }
    }

}
