// Stand-in for the Cloudroom video SDK meeting engine, which no registry serves: keeps the local meeting state and answers on the main looper.
// The members of a meeting and their mic and camera come through the replacement video meeting service
// (stubserver.VideoMeetingServer) at the SDK's server address.
package com.cloudroom.cloudroomvideosdk;

import android.app.Notification;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import com.cloudroom.cloudroomvideosdk.model.ASTATUS;
import com.cloudroom.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.cloudroom.cloudroomvideosdk.model.DiskSummary;
import com.cloudroom.cloudroomvideosdk.model.FileInfo;
import com.cloudroom.cloudroomvideosdk.model.MAIN_PAGE;
import com.cloudroom.cloudroomvideosdk.model.MEDIA_STOP_REASON;
import com.cloudroom.cloudroomvideosdk.model.MIXER_STATE;
import com.cloudroom.cloudroomvideosdk.model.MemberInfo;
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
import com.cloudroom.cloudroomvideosdk.model.UsrVideoInfo;
import com.cloudroom.cloudroomvideosdk.model.VIDEO_WALL_MODE;
import com.cloudroom.cloudroomvideosdk.model.VSTATUS;
import com.cloudroom.cloudroomvideosdk.model.VideoCfg;
import com.cloudroom.screencapture.ScreenCaptureService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CloudroomVideoMeeting {
    private static final CloudroomVideoMeeting instance = new CloudroomVideoMeeting();

    // Speaker types passed to notifySpeakerChanged: the phone's loudspeaker or a wired headset.
    static final int SPEAKER_BUILTIN = 1;
    static final int SPEAKER_HEADSET = 2;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<CloudroomVideoCallback> callbacks = new CopyOnWriteArrayList<>();
    private final Map<String, MemberInfo> members = new LinkedHashMap<>();
    private final Map<String, Short> defaultVideos = new LinkedHashMap<>();
    private int meetingId;
    private String myUserId = "";
    private boolean screenSharing;
    private VideoCfg videoCfg = new VideoCfg();
    private int micVolumeScaling = 100;
    private int speakerVolume = 255;
    private boolean speakerMute;
    private boolean speakerOut;
    private Socket link;
    private PrintWriter linkOut;

    public interface CloudroomVideoCallback {
        default void notifyModifyBoardElement(SubPage page, int elementId, String type, String data) {
        }

        default void notifyAddBoardElement(SubPage page, int elementId, String type, String data) {
        }

        default void notifyDelBoardElement(SubPage page, int elementId, ArrayList<String> padId, String type) {
        }

        default void notifyInitBoardPageDat(SubPage page, int elementId, String type, String data, String extra) {
        }

        default void notifyBoardCurPageNo(SubPage page, int elementId, int pageno, int totalpage, String type) {
        }

        default void notifyMouseHotSpot(SubPage page, int elementId, int x, int y, String type) {
        }

        default void notifyInitBoards(ArrayList<SubPageInfo> subPageInfos) {
        }

        default void notifyCloseBoard(SubPage page, String type) {
        }

        default void notifyCreateBoard(SubPageInfo subPageInfo, String type) {
        }

        default void enterMeetingRslt(CRVIDEOSDK_ERR_DEF crvideosdk_errDef) {
        }

        default void stopMeetingRslt(CRVIDEOSDK_ERR_DEF crvideosdk_errDef) {
        }

        default void meetingDropped() {
        }

        default void meetingStopped() {
        }

        default void userEnterMeeting(String userId) {
        }

        default void userLeftMeeting(String userId) {
        }

        default void notifyAllAudioClose(String userId) {
        }

        default void setNickNameRsp(CRVIDEOSDK_ERR_DEF crvideosdk_errDef, String s, String s1) {
        }

        default void notifyNickNameChanged(String userId, String displayName, String previousDisplayName) {
        }

        default void videoStatusChanged(String userId, VSTATUS previousVideoStatus, VSTATUS videoStatus) {
        }

        default void audioStatusChanged(String userId, ASTATUS previousAudioStatus, ASTATUS audioStatus) {
        }

        default void netStateChanged(int netState) {
        }

        default void recordStateChanged(int recordStatus) {
        }

        default void defVideoChanged(String userId, short enableOtherMark) {
        }

        default void videoDevChanged(String userId) {
        }

        default void audioDevChanged() {
        }

        default void micEnergyUpdate(String userId, int energy, int duration) {
        }

        default void notifyScreenMarkStopped() {
        }

        default void notifyScreenMarkStarted() {
        }

        default void notifyScreenShareStarted() {
        }

        default void notifyScreenShareStopped() {
        }

        default void notifyRoomStateChanged(boolean lockState) {
        }

        default void notifyLockRoomFail(boolean lockState) {
        }

        default void notifySwitchToPage(MAIN_PAGE currentPage, SubPage subPage) {
        }

        default void notifySpeakerChanged(int speakerType) {
        }

        default void startScreenMarkRslt(CRVIDEOSDK_ERR_DEF startResult) {
        }

        default void stopScreenMarkRslt(CRVIDEOSDK_ERR_DEF stopResult) {
        }

        default void enableOtherMark(boolean value) {
        }

        default void startScreenShareRslt(CRVIDEOSDK_ERR_DEF startResult) {
        }

        default void stopScreenShareRslt(CRVIDEOSDK_ERR_DEF stopResult) {
        }

        default void notifyScreenShareData(String aShareID, Rect dirtyRect, Size size) {
        }

        default void clearAllMarks() {
        }

        default void svrRecordStateChanged(RECORD_STATE recordState, CRVIDEOSDK_ERR_DEF errDef) {
        }

        default void svrRecContentsChanged() {
        }

        default void recordErr(CRVIDEOSDK_ERR_DEF recordErr) {
        }

        default void notifyRecordFileUploadProgress(String filePath, int progress) {
        }

        default void uploadRecordFileSuccess(String filePath, String uploadUrl) {
        }

        default void uploadRecordFileErr(String filePath, int uploadErr) {
        }

        default void cancelUploadRecordFileErr(int errCode) {
        }

        default void notifyRecordFileStateChanged(String recordFileName, RECORD_FILE_STATE fileState) {
        }

        default void sendIMmsgRlst(String userID, CRVIDEOSDK_ERR_DEF errCode, String userData) {
        }

        default void notifyIMmsg(String userID, String userData, int group) {
        }

        default void sendMarkData(ScreenMarkData markData) {
        }

        default void sendAllMarkData(ArrayList<ScreenMarkData> all_markData) {
        }

        default void notifyVideoData(UsrVideoId usrVideoId, long timestamp) {
        }

        default void notifyAudioPCMData(int dwTimestamp, byte[] data) {
        }

        default void delMarkData(List<String> dellist, String del_markData) {
        }

        default void openVideoRslt(String userId, boolean opened) {
        }

        default void svrMixerStateChanged(String peerUserID, MIXER_STATE state, CRVIDEOSDK_ERR_DEF err) {
        }

        default void locMixerStateChanged(String mixerID, MIXER_STATE state) {
        }

        default void locMixerOutputInfo(String mixerID, String outputPeerID, MixerOutputInfo info) {
        }

        default void svrMixerOutputInfo(MixerOutputInfo info) {
        }

        default void svrMixerCfgChanged() {
        }

        default void notifyMeetingCustomMsg(String peerUserID, String customData) {
        }

        default void notifyMediaData(String mediaID, int dataLen) {
        }

        default void notifyMediaOpened(int dataMediaId, Size size) {
        }

        default void notifyMediaStart(String mediaID) {
        }

        default void notifyMediaStop(String mediaId, MEDIA_STOP_REASON media_stop_reason) {
        }

        default void notifyMediaPause(String mediaID, boolean toBuffer) {
        }

        default void getNetDiskSummaryRslt(DiskSummary diskSummary) {
        }

        default void getNetDiskFileListRslt(ArrayList<FileInfo> fileInfo) {
        }

        default void notifyNetDiskTransforProgress(String cusFileId, int progress, boolean isUploadFile) {
        }

        default void notifyNetDiskFileDeleteRslt(String cusFileId, boolean ok) {
        }

        default void sendMeetingCustomMsgRslt(CRVIDEOSDK_ERR_DEF errCode, String customData) {
        }

        default void deleteNetDiskDocFileRslt(String fileId, CRVIDEOSDK_ERR_DEF errDef) {
        }

        default void listNetDiskDocFileRslt(String fileId, CRVIDEOSDK_ERR_DEF errDef, NetDiskDocDir docDirs) {
        }

        default void getNetDiskDocFilePageInfoRslt(String fileId, CRVIDEOSDK_ERR_DEF errDef, NetDiskDocFilePageInfo pageInfo) {
        }

        default void notifyNetDiskDocFileTrsfProgress(String fileId, int progress) {
        }

        default void notifyVideoWallMode(VIDEO_WALL_MODE videowallMode) {
        }

        default void notifyMainVideoChanged() {
        }

    }

    public static CloudroomVideoMeeting getInstance() {
        return instance;
    }

    public void registerCallback(CloudroomVideoCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterCallback(CloudroomVideoCallback callback) {
        callbacks.remove(callback);
    }

    private interface Dispatch {
        void to(CloudroomVideoCallback callback);
    }

    private void dispatch(final Dispatch dispatch) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CloudroomVideoCallback callback : callbacks) {
                    dispatch.to(callback);
                }
            }
        });
    }

    /**
     * Enters meeting meetID as userID. Meetings created by this device must be entered with their
     * password; ids from elsewhere are taken as existing meetings.
     */
    public synchronized void enterMeeting(int meetID, String pswd, String userID, String nickName) {
        CRVIDEOSDK_ERR_DEF err = CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR;
        String createdPswd = CloudroomVideoMgr.getInstance().getCreatedMeetingPswd(meetID);
        if (!CloudroomVideoMgr.getInstance().isLogin()) {
            err = CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOT_LOGIN;
        } else if (meetID <= 0) {
            err = CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_MEETNOTEXIST;
        } else if (createdPswd != null && !createdPswd.isEmpty() && !createdPswd.equals(pswd)) {
            err = CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_PSWDERR;
        }
        if (err == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
            members.clear();
            meetingId = meetID;
            myUserId = userID;
            MemberInfo me = new MemberInfo();
            me.userId = userID;
            me.nickName = nickName;
            members.put(userID, me);
            link(meetID, userID);
        }
        final CRVIDEOSDK_ERR_DEF result = err;
        dispatch(new Dispatch() {
            @Override
            public void to(CloudroomVideoCallback callback) {
                callback.enterMeetingRslt(result);
            }
        });
        if (err == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
            AudioManager audioManager = audioManager();
            final int speakerType = audioManager != null && audioManager.isWiredHeadsetOn()
                    ? SPEAKER_HEADSET : SPEAKER_BUILTIN;
            dispatch(new Dispatch() {
                @Override
                public void to(CloudroomVideoCallback callback) {
                    callback.notifySpeakerChanged(speakerType);
                }
            });
        }
    }

    public synchronized void exitMeeting() {
        unlink();
        members.clear();
        defaultVideos.clear();
        meetingId = 0;
        screenSharing = false;
    }

    synchronized void onLogout() {
        exitMeeting();
        myUserId = "";
    }

    public synchronized String getMyUserID() {
        if (meetingId == 0) {
            return CloudroomVideoMgr.getInstance().getLoginUserId();
        }
        return myUserId;
    }

    public synchronized boolean isUserInMeeting(String userId) {
        return members.containsKey(userId);
    }

    public synchronized ArrayList<MemberInfo> getAllMembers() {
        return new ArrayList<>(members.values());
    }

    public synchronized ASTATUS getAudioStatus(String userId) {
        MemberInfo member = members.get(userId);
        return member == null ? ASTATUS.ANULL : member.audioStatus;
    }

    public void openMic(String userId) {
        setAudioStatus(userId, ASTATUS.AOPEN);
    }

    public void closeMic(String userId) {
        setAudioStatus(userId, ASTATUS.ACLOSE);
    }

    private synchronized void setAudioStatus(final String userId, final ASTATUS status) {
        MemberInfo member = members.get(userId);
        if (member == null || member.audioStatus == status) {
            return;
        }
        final ASTATUS old = member.audioStatus;
        member.audioStatus = status;
        if (userId.equals(myUserId) && linkOut != null) {
            sendAudio(member);
        }
        dispatch(new Dispatch() {
            @Override
            public void to(CloudroomVideoCallback callback) {
                callback.audioStatusChanged(userId, old, status);
            }
        });
    }

    public void openVideo(String userId) {
        setVideoStatus(userId, VSTATUS.VOPEN);
    }

    public void closeVideo(String userId) {
        setVideoStatus(userId, VSTATUS.VCLOSE);
    }

    private synchronized void setVideoStatus(final String userId, final VSTATUS status) {
        MemberInfo member = members.get(userId);
        if (member == null || member.videoStatus == status) {
            return;
        }
        final VSTATUS old = member.videoStatus;
        member.videoStatus = status;
        if (userId.equals(myUserId) && linkOut != null) {
            sendVideo(member);
        }
        dispatch(new Dispatch() {
            @Override
            public void to(CloudroomVideoCallback callback) {
                callback.videoStatusChanged(userId, old, status);
            }
        });
    }

    /**
     * The cameras of a user. Only this device's cameras are known here: one entry per camera,
     * numbered from 1.
     */
    public synchronized ArrayList<UsrVideoInfo> getAllVideoInfo(String userId) {
        ArrayList<UsrVideoInfo> list = new ArrayList<>();
        if (userId == null || !userId.equals(getMyUserID())) {
            return list;
        }
        int cameras = Camera.getNumberOfCameras();
        for (int i = 0; i < cameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            String name = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back";
            list.add(new UsrVideoInfo(userId, (short) (i + 1), name));
        }
        return list;
    }

    public synchronized short getDefaultVideo(String userId) {
        Short videoId = defaultVideos.get(userId);
        if (videoId != null) {
            return videoId;
        }
        List<UsrVideoInfo> videos = getAllVideoInfo(userId);
        return videos.isEmpty() ? -1 : videos.get(0).videoID;
    }

    public synchronized void setDefaultVideo(final String userId, final short videoId) {
        if (getDefaultVideo(userId) == videoId) {
            return;
        }
        defaultVideos.put(userId, videoId);
        dispatch(new Dispatch() {
            @Override
            public void to(CloudroomVideoCallback callback) {
                callback.defVideoChanged(userId, videoId);
            }
        });
    }

    /**
     * The default camera of every member whose video is open and who has a camera.
     */
    public synchronized List<UsrVideoId> getWatchableVideos() {
        List<UsrVideoId> list = new ArrayList<>();
        for (MemberInfo member : members.values()) {
            short videoId = getDefaultVideo(member.userId);
            if (member.videoStatus == VSTATUS.VOPEN && videoId > 0) {
                list.add(new UsrVideoId(member.userId, videoId));
            }
        }
        return list;
    }

    public synchronized VideoCfg getVideoCfg() {
        return videoCfg;
    }

    public synchronized void setVideoCfg(VideoCfg videoCfg) {
        this.videoCfg = videoCfg;
    }

    public synchronized void setMicVolumeScaling(int scaling) {
        this.micVolumeScaling = scaling;
    }

    public synchronized int getSpeakerVolume() {
        return speakerVolume;
    }

    public synchronized void setSpeakerVolume(int volume) {
        this.speakerVolume = Math.max(0, Math.min(255, volume));
    }

    public synchronized boolean getSpeakerMute() {
        return speakerMute;
    }

    public synchronized void setSpeakerMute(boolean mute) {
        this.speakerMute = mute;
    }

    public synchronized boolean getSpeakerOut() {
        return speakerOut;
    }

    public synchronized boolean setSpeakerOut(boolean out) {
        AudioManager audioManager = audioManager();
        if (audioManager == null) {
            return false;
        }
        audioManager.setSpeakerphoneOn(out);
        speakerOut = out;
        return true;
    }

    /**
     * Starts sharing this device's screen: the callback configures the capture notification, then
     * the result is reported. The others learn of the share from the meeting server, not from
     * notifyScreenShareStarted, which the app takes as someone else sharing.
     */
    public synchronized void startScreenShare(ScreenCaptureService.ScreenCallback screenCallback) {
        CRVIDEOSDK_ERR_DEF err = CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR;
        if (meetingId == 0) {
            err = CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOT_IN_MEETING;
        } else if (screenSharing) {
            err = CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_SCREEN_SHARING;
        }
        final CRVIDEOSDK_ERR_DEF result = err;
        if (err == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
            screenSharing = true;
            Context context = CloudroomVideoSDK.getInstance().getContext();
            if (screenCallback != null && context != null) {
                screenCallback.configNotification(new Notification.Builder(context));
            }
        }
        dispatch(new Dispatch() {
            @Override
            public void to(CloudroomVideoCallback callback) {
                callback.startScreenShareRslt(result);
            }
        });
    }

    public synchronized void stopScreenShare() {
        if (!screenSharing) {
            return;
        }
        screenSharing = false;
        dispatch(new Dispatch() {
            @Override
            public void to(CloudroomVideoCallback callback) {
                callback.stopScreenShareRslt(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR);
            }
        });
    }

    /** Connects to the video meeting service, enters the meeting there and follows the others. */
    private void link(final int meetID, final String userID) {
        final String[] address = CloudroomVideoSDK.getInstance().getServerAddr().split(":");
        final Socket socket = new Socket();
        unlink();
        link = socket;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    socket.connect(new InetSocketAddress(address[0], Integer.parseInt(address[1])));
                    synchronized (CloudroomVideoMeeting.this) {
                        if (link != socket) {
                            socket.close();
                            return;
                        }
                        linkOut = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
                        MemberInfo me = members.get(userID);
                        linkOut.println("ENTER " + meetID + " " + userID);
                        sendAudio(me);
                        sendVideo(me);
                    }
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    String line;
                    while ((line = in.readLine()) != null) {
                        onLinkLine(socket, line.split(" "));
                    }
                } catch (IOException ignored) {
                }
            }
        }, "video-meeting");
        thread.setDaemon(true);
        thread.start();
    }

    private void sendAudio(MemberInfo member) {
        linkOut.println("AUDIO " + member.userId + " " + member.audioStatus);
    }

    private void sendVideo(MemberInfo member) {
        linkOut.println("VIDEO " + member.userId + " " + member.videoStatus + " " + getDefaultVideo(member.userId));
    }

    private void unlink() {
        if (link != null) {
            try {
                link.close();
            } catch (IOException ignored) {
            }
            link = null;
            linkOut = null;
        }
    }

    private synchronized void onLinkLine(Socket socket, String[] line) {
        final String userId = line[1];
        if (link != socket || userId.equals(myUserId)) {
            return;
        }
        if (line[0].equals("IN") && !members.containsKey(userId)) {
            MemberInfo member = new MemberInfo();
            member.userId = userId;
            members.put(userId, member);
            dispatch(new Dispatch() {
                @Override
                public void to(CloudroomVideoCallback callback) {
                    callback.userEnterMeeting(userId);
                }
            });
        } else if (line[0].equals("OUT") && members.remove(userId) != null) {
            defaultVideos.remove(userId);
            dispatch(new Dispatch() {
                @Override
                public void to(CloudroomVideoCallback callback) {
                    callback.userLeftMeeting(userId);
                }
            });
        } else if (line[0].equals("AUDIO")) {
            setAudioStatus(userId, ASTATUS.valueOf(line[2]));
        } else if (line[0].equals("VIDEO")) {
            defaultVideos.put(userId, Short.valueOf(line[3]));
            setVideoStatus(userId, VSTATUS.valueOf(line[2]));
        }
    }

    private AudioManager audioManager() {
        Context context = CloudroomVideoSDK.getInstance().getContext();
        return context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
}
