/*
 * Wraps the CloudroomVideo SDK in a process-wide singleton that logs in, creates or enters a
 * meeting, and turns SDK callbacks into EventBus posts and calls on a single status listener. The
 * usual path runs through setMicEnabled or loginRoom, then doLogin and the SDK login, whose result
 * arrives in mgrCallback. createMeeting leads to createMeetingSuccess, which enters the new
 * meeting, and a successful entry reaches enterMeetingRslt, which applies video and audio
 * settings. enterMeeting, enterMeetingRslt and notifySpeakerChanged share the meetingEntered flag
 * and a lock, which they use to pick the audio output after entry. Per-member mic states, video
 * info and nicknames are kept in plain maps that callers fill and read.
 */
package com.drarerex.ralsalio.yyy;

import android.app.Notification;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.cloudroom.cloudroomvideosdk.CRMeetingCallback;
import com.cloudroom.cloudroomvideosdk.CRMgrCallback;
import com.cloudroom.cloudroomvideosdk.CloudroomVideoMeeting;
import com.cloudroom.cloudroomvideosdk.CloudroomVideoMgr;
import com.cloudroom.cloudroomvideosdk.CloudroomVideoSDK;
import com.cloudroom.cloudroomvideosdk.model.ASTATUS;
import com.cloudroom.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.cloudroom.cloudroomvideosdk.model.LoginDat;
import com.cloudroom.cloudroomvideosdk.model.MeetInfo;
import com.cloudroom.cloudroomvideosdk.model.MemberInfo;
import com.cloudroom.cloudroomvideosdk.model.Size;
import com.cloudroom.cloudroomvideosdk.model.UsrVideoId;
import com.cloudroom.cloudroomvideosdk.model.UsrVideoInfo;
import com.cloudroom.cloudroomvideosdk.model.VSTATUS;
import com.cloudroom.cloudroomvideosdk.model.VideoCfg;
import com.cloudroom.screencapture.ScreenCaptureService;
import com.drarerex.ralsalio.FragmentGlobal;
import com.drarerex.ralsalio.bean.video.VideoInfo;
import com.drarerex.ralsalio.eventbus.SoundLevelEvent;
import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.model.RemoteClipManager;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.drarerex.ralsalio.video.util.SoundLevelUtil;
import com.drarerex.ralsalio.yyy.eventbus.bean.CRMeetingCallbackEvent;
import com.drarerex.ralsalio_phone.utils.DisplayNameUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class CloudRoomController {
    private static final String TAG = "CloudRoomController";
    /**
     * Created lazily by getInstance and never cleared, so the constructor and its callback
     * registration run once.
     */
    private static CloudRoomController instance;
    /**
     * Set only by loginSuccess, to the uin the SDK reports.
     */
    public String loginUin;
    /**
     * Written by createMeetingSuccess and setMeetingId; rejoinMeeting and setMicEnabled take their
     * meeting id from MeetingSessionManager instead.
     */
    private int meetingId;
    /**
     * The last LoginDat handed to the SDK login by doLogin.
     */
    private LoginDat loginDat;
    /**
     * Receives login and meeting-creation results from CloudroomVideoMgr; login results and every
     * failure are forwarded as UIEvents on the default EventBus.
     */
    private CRMgrCallback mgrCallback = new CRMgrCallback() {

        @Override
        public void createMeetingFail(CRVIDEOSDK_ERR_DEF err, String reason) {
            ToastUtil.show(FragmentGlobal.appContext, "创建会议失败，请重试");
            // No meeting was created, so there is nothing to enter and the meeting is force-exited
            // after the toast.
            EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.FORCE_EXIT_MEETING));
        }

        @Override
        public void createMeetingSuccess(MeetInfo meetInfo, String subject) {
            // The new id is stored before entering, so getMeetingId already reports the created
            // meeting; entry uses the password the SDK returned.
            meetingId = meetInfo.ID;
            enterMeeting(meetInfo.ID, meetInfo.pswd);
            String logMessage = "createMeetingSuccess: " + meetInfo.ID;
        }

        @Override
        public void lineOff(CRVIDEOSDK_ERR_DEF err) {
            // A dropped login is handled the same way as a forced exit from the meeting.
            EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.FORCE_EXIT_MEETING));

        }

        @Override
        public void loginFail(CRVIDEOSDK_ERR_DEF err, String roomServerAddr) {
            // Clears the nickname and account that doLogin cached in VideoSDKHelper, so a failed
            // login leaves no identity behind.
            VideoSDKHelper helper = VideoSDKHelper.getInstance();
            helper.setNickName(null);
            helper.setPrivAcnt(null);
            // A login-state error also triggers a logout before the failure is reported.
            if (err == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_LOGINSTATE_ERROR) {
                VideoSDKHelper.getInstance().logout();
            }

            // The payload is the SDK error value, separate from the codes -1 to -4 that loginRoom
            // posts for empty settings.
            EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.LOGIN_ROOM_FAILED, err.value()));

        }

        @Override
        public void loginSuccess(String uin, String roomServerAddr) {

            loginUin = uin;
            EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.LOGIN_UIN_ROOM_SUCCEED));

        }
    };
    /**
     * Receives in-meeting events; most are passed on as EventBus posts, to the status callback, or
     * both.
     */
    private CRMeetingCallback meetingCallback = new CRMeetingCallback() {
        @Override
        public void audioStatusChanged(String s, ASTATUS astatus, ASTATUS astatus1) {
            String logMessage = "audioStatusChanged: " + astatus1;
        }

        @Override
        public void defVideoChanged(String s, short i) {
            // A change of default video counts as a status change for the listener.
            if (callback != null) {
                callback.onStatusChanged();
            }
        }

        // Last value from notifySpeakerChanged; it starts at 0 and is never reset, so a later
        // meeting's audio choice can read the value left by an earlier one.
        int speakType = 0;
        // Monitor shared by the waiting thread in enterMeetingRslt and by notifySpeakerChanged.
        Object lock = new Object();

        @Override
        public void enterMeetingRslt(CRVIDEOSDK_ERR_DEF err) {
            // On failure the SDK meeting is left first, then the error name is shown and
            // FORCE_EXIT_MEETING is posted; none of the setup below runs.
            if (err != CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
                exitMeeting();
                ToastUtil.show(FragmentGlobal.appContext, "加入会议失败(" + err.name() + ")");
                EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.FORCE_EXIT_MEETING));
                return;
            }

            // Overrides the SDK's current config with 480x320 frames at 15 fps and the quality
            // bounds below.
            VideoCfg videoCfg = CloudroomVideoMeeting.getInstance().getVideoCfg();
            videoCfg.size = new Size(480, 320);
            videoCfg.fps = 15;
            videoCfg.maxbps = -1;
            videoCfg.minQuality = 22;//视频有变化的情况下，视频编码质量的最小控制值（越小质量越好，越大质量越差）。
            videoCfg.maxQuality = 25;//视频有变化的情况下，视频编码质量的最大控制值（越小质量越好，越大质量越差）。
            CloudroomVideoMeeting.getInstance().setVideoCfg(videoCfg);

            // Mic volume scaling of 20 is applied on every successful entry.
            CloudroomVideoMeeting.getInstance().setMicVolumeScaling(20);
            String logMessage = "speakType=" + speakType;
            // wait up to 10 s for the first speaker notification before choosing the audio output
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        synchronized (lock) {
                            // If notifySpeakerChanged has already set the flag since enterMeeting
                            // reset it, the thread skips the wait.
                            if (!meetingEntered) {
                                lock.wait(10000);
                            }
                            // Example: notifySpeakerChanged(2) during the wait leaves the output
                            // alone. If no notification comes within 10 s, speakType keeps 0 or
                            // its last value; at 0 or 1 the speaker output is turned on.
                            if (speakType <= 1) {
                                setSpeakerOut(true);
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }).start();
            // Posted at once, without waiting for the audio thread; the payload is the micEnabled
            // value last set by setMicEnabled or loginRoom.
            EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.PUBLISH_STREAM_SUCCEED, micEnabled));

        }

        @Override
        public void meetingDropped() {

            // A dropped meeting and a stopped one both post CLOSE_MEETING, while lineOff and a
            // failed entry post FORCE_EXIT_MEETING.
            EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.CLOSE_MEETING));

        }

        @Override
        public void meetingStopped() {
            EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.CLOSE_MEETING));
        }

        @Override
        public void micEnergyUpdate(String userId, int index, int level) {

            boolean isSelf = CloudroomVideoMeeting.getInstance().getMyUserID().equals(userId);

            String logMessage = "-------------------user=  " + userId + " --------level = " + level + "----------------------";
            // The level is stored per user in SoundLevelUtil as a float. The posted
            // SoundLevelEvent carries no data, so subscribers must read the levels from
            // SoundLevelUtil.
            SoundLevelUtil.putSoundLevel(userId, (float) level);
            EventBus.getDefault().post(new SoundLevelEvent());

        }

        @Override
        public void netStateChanged(int level) {
            // The network quality level is passed on unchanged as the event payload.
            EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.NetStatus, level));
        }

        @Override
        public void notifyIMmsg(String s, String s1, int i) {
        }

        @Override
        public void notifyNickNameChanged(String s, String s1, String s2) {

        }

        @Override
        public void notifyScreenShareStarted() {
            // The global flag is set before the event and the listener fire, so both already see
            // sharing as on.
            Global.setScreenShareEnabled(true);
            EventBus.getDefault()
                    .post(new CRMeetingCallbackEvent(CRMeetingCallbackEvent.CRMeetingCallbackType.NOTIFY_SCREEN_SHARE_STARTED));
            if (callback != null) {
                callback.onScreenShareChanged(true);
            }
        }

        @Override
        public void notifyScreenShareStopped() {
            Global.setScreenShareEnabled(false);
            EventBus.getDefault()
                    .post(new CRMeetingCallbackEvent(CRMeetingCallbackEvent.CRMeetingCallbackType.NOTIFY_SCREEN_SHARE_STOPPED));
            if (callback != null) {
                callback.onScreenShareChanged(false);
            }
        }

        @Override
        public void notifySpeakerChanged(int i) {
            //声音切换（扬声器和耳机
            String logMessage = "speakType=" + i;
            // Every call records the type, but only the first call after enterMeeting notifies the
            // lock and sets meetingEntered. If the waiting thread has not started yet, the flag
            // alone makes it skip its wait.
            speakType = i;
            if (!meetingEntered) {
                synchronized (lock) {
                    lock.notify();
                    meetingEntered = true;
                }
            }
        }

        @Override
        public void sendIMmsgRlst(String s, CRVIDEOSDK_ERR_DEF errDef, String s1) {
            if (errDef != CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
            }
        }

        @Override
        public void setNickNameRsp(CRVIDEOSDK_ERR_DEF errDef, String s, String s1) {

        }

        @Override
        public void startScreenShareRslt(CRVIDEOSDK_ERR_DEF errDef) {
            super.startScreenShareRslt(errDef);
            String logMessage = "startScreenShareRslt: " + errDef;
            if (errDef == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
                // Requires Global's active clip manager to be a RemoteClipManager, since the cast
                // fails otherwise. On failure only the listener is told that sharing is off, and
                // no flag or event changes.
                Global.setVideoEnabled(true);
                // the meeting server marks this member as the one sharing; stopScreenShareRslt
                // clears it again.
                RemoteClipManager mRemoteClipManager = (RemoteClipManager) Global.getActiveClipManager();
                mRemoteClipManager.startShare();
                EventBus.getDefault()
                        .post(new CRMeetingCallbackEvent(CRMeetingCallbackEvent.CRMeetingCallbackType.START_SCREEN_SHARE_RSLT));
                if (callback != null) {
                    callback.onScreenShareChanged(true);
                }
            } else {
                if (callback != null) {
                    callback.onScreenShareChanged(false);
                }
            }
        }

        @Override
        public void stopScreenShareRslt(CRVIDEOSDK_ERR_DEF errDef) {
            super.stopScreenShareRslt(errDef);
            RemoteClipManager mRemoteClipManager = (RemoteClipManager) Global.getActiveClipManager();
            // The share is reported ended whatever the result. The listener is always told
            // sharing is off.
            mRemoteClipManager.stopShare();
            // Only a successful stop clears the video flag and posts STOP_SCREEN_MARK_RSLT.
            if (errDef == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
                //屏幕共享结束成功
                Global.setVideoEnabled(false);
                EventBus.getDefault()
                        .post(new CRMeetingCallbackEvent(CRMeetingCallbackEvent.CRMeetingCallbackType.STOP_SCREEN_MARK_RSLT));
            }
            if (callback != null) {
                callback.onScreenShareChanged(false);
            }
        }

        @Override
        public void userEnterMeeting(String s) {
            super.userEnterMeeting(s);
            if (callback != null) {
                callback.onStatusChanged();
            }
        }

        @Override
        public void userLeftMeeting(String UserId) {
            super.userLeftMeeting(UserId);
            // Matches, ignoring case, the id that MeetingSessionManager records as sharing the
            // screen; that member's departure posts END_SCREEN_SHARE before the listener is told.
            if (UserId.equalsIgnoreCase(MeetingSessionManager.getInstance().getScreenShareBaseId())) {
                EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.END_SCREEN_SHARE));
            }
            if (callback != null) {
                callback.onStatusChanged();
            }
        }

        @Override
        public void videoDevChanged(String s) {

        }

        @Override
        public void videoStatusChanged(String id, VSTATUS oldStatus, VSTATUS newStatus) {
            String logMessage = "videoStatusChanged: " + id + " newStatus " + newStatus;
            if (callback != null) {
                callback.onStatusChanged();
            }
        }
    };
    /**
     * Mic choice set by setMicEnabled and loginRoom and reported in PUBLISH_STREAM_SUCCEED after
     * entry.
     */
    boolean micEnabled;
    /**
     * Plain HashMap keyed by uin exactly as given; setMicStateMap replaces it outright.
     */
    private Map<String, Boolean> micStateMap = new HashMap<>();
    /**
     * Whether each member (keyed by session id as given) has published a stream; VideoFragment
     * keeps it to detect joins and departures.
     */
    private Map<String, Boolean> publishStreamStates = new HashMap<>();
    /**
     * Public and replaceable through setVideoInfoMap; keys are used exactly as given.
     */
    public Map<String, VideoInfo> videoInfoMap = new HashMap<>();
    /**
     * putNickname stores keys as given, but getNickname looks them up lowercased, so an entry is
     * found only when its key was stored in lowercase.
     */
    public Map<String, String> nicknameMap = new HashMap<>();

    /**
     * The constructor is the only place either callback is registered.
     */
    private CloudRoomController() {
        CloudroomVideoMgr.getInstance().registerCallback(mgrCallback);
        CloudroomVideoMeeting.getInstance().registerCallback(meetingCallback);
    }

    /**
     * The server address is set before login so that the login goes to it; the outcome arrives
     * later in mgrCallback.
     */
    private void doLogin(String server, String uin, String pswd, String nickname, String acnt) {
        String logMessage = "doLogin: server = " + server;
        CloudroomVideoSDK.getInstance().setServerAddr(server);
        LoginDat param = new LoginDat();

        param.nickName = nickname;
        param.privAcnt = acnt;
        param.authAcnt = uin;
        param.authPswd = pswd;

        CloudroomVideoMgr.getInstance().login(param);
        loginDat = param;
        // Caches nickname and account in VideoSDKHelper right after login is issued; loginFail
        // clears them again.
        VideoSDKHelper helper = VideoSDKHelper.getInstance();
        helper.setNickName(loginDat.nickName);
        helper.setPrivAcnt(loginDat.privAcnt);

    }

    private void printThreadStack(String desc) {

        StackTraceElement[] stackElements = Thread.currentThread().getStackTrace();
        for (StackTraceElement stackElement : stackElements) {
            String logMessage = "printThreadStrace: " + "method = " + desc + " , "
                    + stackElement.getClassName() + " , " + stackElement.getMethodName();
        }
    }

    /**
     * Double-checked lazy creation under the class lock.
     */
    public static CloudRoomController getInstance() {
        if (instance == null) {
            synchronized (CloudRoomController.class) {
                if (instance == null) {
                    instance = new CloudRoomController();
                }
            }
        }
        return instance;
    }

    private String describeMember(MemberInfo member) {
        return "userId = " + member.userId + " , "
                + "nickName = " + member.nickName + " , "
                + "audioStatus = " + member.audioStatus.value() + " , "
                + "videoStatus = " + member.videoStatus.value();
    }

    /**
     * Asks the SDK for all videos of the logged-in user id taken from VPanelLoginSession.
     */
    private List<UsrVideoInfo> getVideoInfoList() {
        return CloudroomVideoMeeting.getInstance().getAllVideoInfo(VPanelLoginSession.getUserId());

    }

    public Map<String, Boolean> getMicStateMap() {
        return micStateMap;
    }

    public void rejoinMeeting() {
        // Rejoins with the video meeting id and password held by MeetingSessionManager, not the
        // meetingId field.
        MeetingSessionManager.getInstance().getMeetingId();
        enterMeeting(MeetingSessionManager.getInstance().getVideoMeetingId(), MeetingSessionManager.getInstance().getMeetingPassword());
    }

    /**
     * Logs in first when not logged in; otherwise it enters the meeting stored in
     * MeetingSessionManager directly.
     */
    public void setMicEnabled(boolean micEnabled) {
        this.micEnabled = micEnabled;

        if (!VideoSDKHelper.getInstance().isLogin()) {
            loginRoom(micEnabled);
        } else {
            enterMeeting(MeetingSessionManager.getInstance().getVideoMeetingId(), MeetingSessionManager.getInstance().getMeetingPassword());
        }
    }

    /**
     * Unlike enterMeetingRslt, this starts from a fresh VideoCfg and sets no size, so the frame
     * size is whatever a new VideoCfg holds.
     */
    public void setVideoConfig() {
        VideoCfg videoCfg = new VideoCfg();
        videoCfg.fps = 15;
        videoCfg.maxbps = -1;
        videoCfg.minQuality = 22;//视频有变化的情况下，视频编码质量的最小控制值（越小质量越好，越大质量越差）。
        videoCfg.maxQuality = 25;//视频有变化的情况下，视频编码质量的最大控制值（越小质量越好，越大质量越差）。

        CloudroomVideoMeeting.getInstance().setVideoCfg(videoCfg);
    }

    public boolean hasMicState(String uin) {

        return micStateMap.containsKey(uin);
    }

    public boolean hasVideoInfo(String uin) {
        if (TextUtils.isEmpty(uin)) {
            return false;
        }
        return videoInfoMap.containsKey(uin);
    }

    public boolean isUserInMeeting(String uin) {
        return CloudroomVideoMeeting.getInstance().isUserInMeeting(uin);

    }

    public void loginRoom(boolean micEnabled) {
        this.micEnabled = micEnabled;
        // Already logged in: the success event is posted at once and no second login is made.
        if (VideoSDKHelper.getInstance().isLogin()) {
            EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.LOGIN_UIN_ROOM_SUCCEED));
            return;
        }

        String pswd = Constants.PASSWORD;

        String acnt = VPanelLoginSession.getUserId();
        String nickname = DisplayNameUtil.getDeviceName(FragmentGlobal.appContext);

        // The device name is preferred, and the panel user id is used when it is empty.
        if (TextUtils.isEmpty(nickname)) {
            nickname = acnt;
        }

        String server = "video-server.example:2726";
        String uin = Constants.ACCOUNT;

        // Checks stop at the first empty setting, showing its toast and posting LOGIN_ROOM_FAILED
        // with -1 for server, -2 for account, -3 for password or -4 for nickname.
        if (TextUtils.isEmpty(server)) {
            VideoSDKHelper.getInstance().showToast(R.string.null_server);
            EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.LOGIN_ROOM_FAILED, -1));
            return;
        }
        if (TextUtils.isEmpty(uin)) {
            VideoSDKHelper.getInstance().showToast(R.string.null_account);
            EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.LOGIN_ROOM_FAILED, -2));
            return;
        }
        if (TextUtils.isEmpty(pswd)) {
            VideoSDKHelper.getInstance().showToast(R.string.null_pswd);
            EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.LOGIN_ROOM_FAILED, -3));
            return;
        }
        if (TextUtils.isEmpty(nickname)) {
            VideoSDKHelper.getInstance().showToast(R.string.null_nickname);
            EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.LOGIN_ROOM_FAILED, -4));
            return;
        }
        doLogin(server, uin, pswd, nickname, acnt);
    }

    public void openVideo(String UserId) {
        CloudroomVideoMeeting.getInstance().openVideo(UserId);
    }

    public void openMic(String UserId) {
        String logMessage = "openMic: " + UserId;
        CloudroomVideoMeeting.getInstance().openMic(UserId);
    }

    /**
     * Overwrites any earlier state for the same uin.
     */
    public void putMicState(String uin, boolean isEnabled) {
        micStateMap.put(uin, isEnabled);
    }

    public void putVideoInfo(String uin, VideoInfo videoInfo) {

        videoInfoMap.put(uin, videoInfo);
    }

    public void putNickname(String uin, String nickname) {
        nicknameMap.put(uin, nickname);
    }

    public void refreshMembers() {
        // The returned member list is not kept.
        CloudroomVideoMeeting.getInstance().getAllMembers();
    }

    public void setMeetingId(int meetingId) {
        this.meetingId = meetingId;
    }

    /**
     * onStatusChanged fires on default-video changes, member entry or exit and video status
     * changes; onScreenShareChanged fires on share notifications and share results.
     */
    public interface OnMeetingStatusUpdateCallback {
        void onStatusChanged();

        void onSpeakerChanged(int speakType);

        void onScreenShareChanged(boolean isShare);

    }

    /**
     * One listener at a time; setStatusCallback replaces it, and null stops notifications.
     */
    OnMeetingStatusUpdateCallback callback;

    public void setStatusCallback(OnMeetingStatusUpdateCallback callback) {
        this.callback = callback;
    }

    public void setSpeakerVolume(int volume) {

        CloudroomVideoMeeting.getInstance().setSpeakerVolume(volume);
    }

    public void setSpeakerMute(boolean isMute) {
        CloudroomVideoMeeting.getInstance().setSpeakerMute(isMute);
    }

    public boolean setSpeakerOut(boolean isOut) {
        return CloudroomVideoMeeting.getInstance().setSpeakerOut(isOut);
    }

    public void setVideoInfoMap(Map<String, VideoInfo> videoInfoMap) {
        this.videoInfoMap = videoInfoMap;
    }

    public void setMicStateMap(Map<String, Boolean> micStateMap) {
        this.micStateMap = micStateMap;
    }

    public Map<String, Boolean> getPublishStreamStates() {
        return publishStreamStates;
    }

    public void setPublishStreamStates(Map<String, Boolean> publishStreamStates) {
        this.publishStreamStates = publishStreamStates;
    }

    /**
     * "width*height" of the meeting's video setting for a user who has a watchable video, "" for
     * an empty uin or a user without video.
     */
    public String getResolution(String uin) {
        UsrVideoId usrVideoId = getUsrVideoId(uin);
        if (usrVideoId == null || usrVideoId.videoID < 0) {
            return "";
        }
        Size size = CloudroomVideoMeeting.getInstance().getVideoCfg().size;
        return size == null ? "" : size.width + "*" + size.height;
    }

    public void startScreenShare(Context context) {
        // The context is captured so the large icon can be loaded when the SDK configures the
        // capture notification; the share result arrives in startScreenShareRslt.
        CloudroomVideoMeeting.getInstance().startScreenShare(new ScreenCaptureService.ScreenCallback() {
            @Override
            public void configNotification(Notification.Builder builder) {
                builder.setContentTitle("Ralsalio");
                builder.setContentText("Sharing……");
                builder.setSmallIcon(R.drawable.icon_float_view_back);
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_foreground));

            }
        });
    }

    /**
     * Since the constructor is the only place that registers them, no SDK events reach this
     * controller after this call.
     */
    public void unregisterCallbacks() {
        if (mgrCallback != null) {
            CloudroomVideoMgr.getInstance().unregisterCallback(mgrCallback);
        }
        if (meetingCallback != null) {
            CloudroomVideoMeeting.getInstance().unregisterCallback(meetingCallback);
        }
    }

    public void closeVideo(String UserId) {
        CloudroomVideoMeeting.getInstance().closeVideo(UserId);
    }

    public void closeMic(String UserId) {
        String logMessage = "closeMic: " + UserId;
        CloudroomVideoMeeting.getInstance().closeMic(UserId);
    }

    public void createMeeting() {
        // Uses a fixed subject; the outcome arrives in createMeetingSuccess or createMeetingFail.
        CloudroomVideoMgr.getInstance().createMeeting("A_Cloud_Room_Meeting_Test", false, "TAG");

    }

    public void stopScreenShare() {

        CloudroomVideoMeeting.getInstance()
                .stopScreenShare();
    }

    public void enterMeeting(int meetingId, String meetingPswd) {
        String logMessage = "enterMeeting: meetID = " + meetingId + " , pswd = " + meetingPswd;
        // Resets the flag so the audio-output thread from the next successful entry waits for a
        // fresh speaker notification.
        meetingEntered = false;
        VideoSDKHelper.getInstance().enterMeeting(meetingId, meetingPswd);
    }

    public void exitMeeting() {
        CloudroomVideoMeeting.getInstance().exitMeeting();
    }

    public CloudroomVideoMeeting getVideoMeeting() {
        return CloudroomVideoMeeting.getInstance();
    }

    /**
     * Boxed volatile flag: false after enterMeeting, true after the first notifySpeakerChanged
     * that follows.
     */
    volatile Boolean meetingEntered = false;
    int count = 0;

    /**
     * Video id at index 0 of the logged-in user's video list, or 0 when the list is null or empty.
     */
    public short getFirstVideoId() {
        List<UsrVideoInfo> usrVideoInfos = getVideoInfoList();
        if (usrVideoInfos != null && usrVideoInfos.size() > 0) {
            return usrVideoInfos.get(0).videoID;
        } else {
            return 0;
        }
    }

    public int getMeetingId() {
        return meetingId;
    }

    public ASTATUS getAudioStatus(String userId) {
        return CloudroomVideoMeeting.getInstance()
                .getAudioStatus(userId);
    }

    /**
     * Video id at index 1 of the same list, or 0 when it holds fewer than two entries.
     */
    public short getSecondVideoId() {
        List<UsrVideoInfo> usrVideoInfos = getVideoInfoList();
        if (usrVideoInfos != null && usrVideoInfos.size() > 1) {
            return usrVideoInfos.get(1).videoID;
        } else {
            return 0;
        }
    }

    public boolean isSpeakerMute() {

        return CloudroomVideoMeeting.getInstance().getSpeakerMute();
    }

    public boolean isSpeakerOut() {
        return CloudroomVideoMeeting.getInstance().getSpeakerOut();
    }

    public int getCount() {
        return count;
    }

    public int getSpeakerVolume() {
        return CloudroomVideoMeeting.getInstance().getSpeakerVolume();
    }

    /**
     * A non-empty uin returns the first watchable video whose user id matches ignoring case,
     * otherwise a new UsrVideoId with video id -1; an empty uin returns null. Example: "Abc" with
     * watchable [("abc", 2)] returns that entry, and with no match it returns ("Abc", -1), which
     * getResolution treats as no video.
     */
    public UsrVideoId getUsrVideoId(String uin) {


        // The member list is requested but not used.
        CloudroomVideoMeeting.getInstance().getAllMembers();


        if (!TextUtils.isEmpty(uin)) {
            UsrVideoId usrVideoId = null;
            List<UsrVideoId> videoList = CloudroomVideoMeeting.getInstance().getWatchableVideos();
            for (UsrVideoId id : videoList) {
                if (uin.equalsIgnoreCase(id.userId)) {
                    usrVideoId = id;
                    break;

                }

            }
            if (usrVideoId == null) {
                usrVideoId = new UsrVideoId(uin, (short) -1);

            }

            return usrVideoId;
        }
        return null;
    }

    public VideoInfo getVideoInfo(String uin) {
        if (TextUtils.isEmpty(uin)) {
            return null;
        }
        // An empty uin and a missing key both return null.
        if (videoInfoMap.containsKey(uin)) {
            return videoInfoMap.get(uin);
        } else {
            return null;
        }

    }

    public Map<String, VideoInfo> getVideoInfoMap() {
        return videoInfoMap;
    }

    public String getNickname(String uin) {
        if (TextUtils.isEmpty(uin)) {
            // An empty uin and a uin with no lowercase-keyed entry both return "-1P".
            return "-1P";
        }
        if (nicknameMap.containsKey(uin.toLowerCase())) {
            return nicknameMap.get(uin.toLowerCase());
        } else {
            return "-1P";
        }
    }

}
