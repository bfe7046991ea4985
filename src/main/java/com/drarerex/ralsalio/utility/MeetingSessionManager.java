/*
 * Keeps the state of the current meeting in one process-wide instance: ids, tokens, participant
 * lists, and the screen-share, lock, permission and waiting-room flags. Server status updates
 * arrive through handleUpdateMeetingStatus, which compares each incoming value with the stored one
 * and posts an event-bus message for each change. It then replaces the participant arrays,
 * splitting them into in-meeting and waiting-room lists when the waiting room is on. Other code
 * reads the result through getters such as getSelfSession, getDisplayName and isHost, and through
 * the public fields. setMeetingId and reset move the manager in and out of the in-meeting state,
 * which means a non-empty meeting id.
 */
package com.drarerex.ralsalio.utility;

import android.text.TextUtils;

import com.drarerex.ralsalio.eventbus.MeetingLockStateEvent;
import com.drarerex.ralsalio.eventbus.ScreenShareStateChangedEvent;
import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.eventbus.WaitingRoomEnableEvent;
import com.drarerex.ralsalio.eventbus.WaitingRoomNumberChangeEvent;
import com.drarerex.ralsalio.meetingV2.JoinMeetingVideoState;
import com.drarerex.ralsalio.model.eventbus.WaitingRoomEvent;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.event.MeetingInOutChangeEvent;
import com.drarerex.ralsalio_phone.utils.LogUtil;
import com.lorrito.datalayer.eventbus.DataLayerEvent;
import com.lorrito.datalayer.potocol.meetingProtocol.SessionData;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.UpdateMeetingStatusProtocol;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeetingSessionManager {

    private static final String TAG = "MeetingSessionManager";
    /**
     * Appended to a session id to form a screen-share key, and stripped again by
     * getScreenShareBaseId.
     */
    public static final String SCREEN_SHARE_SUFFIX = "_share";
    private static MeetingSessionManager instance = null;
    public String zegoRoomId;
    /**
     * Holds participants currently in the meeting; when the waiting room is on, waiting entries go
     * to waitingRoomSessions instead. It is null until the first status update and again after
     * reset.
     */
    public SessionData[] sessions;
    public SessionData[] waitingRoomSessions;
    public String meetingId;
    public String meetingPassword;
    public String meetingName;
    public String meetingSubject;
    public String accessToken;
    public String meetingSysId;
    public String meetingCode;
    public String meetingServerIp;
    public String meetingServerPort;
    public boolean screenSharing;
    public boolean locked;
    public boolean cameraOn = true;
    public boolean permissionOpened;
    public boolean waitingRoomEnabled;
    /**
     * Compared without regard to case against each update's share id; an empty value means nobody
     * is sharing.
     */
    public String screenShareSessionId = "";
    /**
     * These static quota fields are filled from the join response, shared by all callers and not
     * cleared by reset.
     */
    public static boolean free;
    public static int remainingSeconds;
    public static int limit;
    public static int spec;
    private boolean active = true;
    private String roomToken = "";
    private int videoMeetingId = -1;
    private String meetingTitle = "";
    /**
     * Holds the share id last reported by the server, kept apart from localScreenShareId, which is
     * set through setLocalScreenShareId.
     */
    private String remoteScreenShareId = "";
    private String localScreenShareId = "";
    private boolean screenShareOwner;
    /**
     * -1 matches no real role, so the first self session seen always counts as a role change.
     */
    private byte lastRole = -1;
    /**
     * Maps a lower-cased session id to its display name, so takeDisplayName can still return a
     * name after the session leaves the list. ConcurrentHashMap rejects null values, so a session
     * with a null displayName would throw on put.
     */
    private ConcurrentHashMap<String, String> displayNames = new ConcurrentHashMap<>();
    /**
     * -1 equals no array length, so the first update always posts WaitingRoomNumberChangeEvent.
     */
    private int waitingRoomCount = -1;

    private MeetingSessionManager() {
        EventBus.getDefault().register(this);
    }

    /**
     * Keeps sessions whose inWaitingRoom equals state (0 in the meeting, 1 waiting). It copies
     * videoStartTimeStamp from the matching current session by id, ignoring case, and changes the
     * incoming objects in place. Null input gives an empty array. Example: incoming A(0) and B(1)
     * with state 0, where current sessions hold A with stamp 5, returns [A] carrying stamp 5.
     */
    private SessionData[] filterByWaitingRoom(SessionData[] originSessions, int state) {

        List<SessionData> filterList = new ArrayList<>();
        if (originSessions == null) {
            return new SessionData[0];
        }
        if (sessions != null) {

            for (SessionData originSession : originSessions) {
                if (originSession.inWaitingRoom == state) {
                    for (SessionData session : sessions) {
                        if (session.sessionId.equalsIgnoreCase(originSession.sessionId)) {
                            originSession.videoStartTimeStamp = session.videoStartTimeStamp;
                            break;
                        }
                    }
                    filterList.add(originSession);
                }
            }
        } else {
            for (SessionData originSession : originSessions) {
                if (originSession.inWaitingRoom == state) {
                    filterList.add(originSession);
                }
            }
        }

        SessionData[] filterSessions = new SessionData[filterList.size()];
        filterSessions = filterList.toArray(filterSessions);
        return filterSessions;
    }

    /**
     * The first call creates the instance, which also registers it on the EventBus.
     */
    public static MeetingSessionManager getInstance() {
        if (instance == null) {
            instance = new MeetingSessionManager();
        }

        return instance;
    }

    private SessionData findSelfSession(SessionData[] sessionDataArray ) {
        for ( SessionData sessionData : sessionDataArray  ) {
            if ( sessionData.sessionId.equalsIgnoreCase( VPanelLoginSession.getUserId() )) {
                return sessionData;
            }
        }
        return null;
    }

    /**
     * Only the first entry matching the user id decides; null input or no match counts as not
     * waiting.
     */
    private boolean isSelfInWaitingRoom( SessionData[] sessionDataArray ) {
        if ( sessionDataArray == null ) {
            return false;
        }
        for ( SessionData sessionData : sessionDataArray ) {
            if ( sessionData.sessionId.equalsIgnoreCase( VPanelLoginSession.getUserId() ) ) {
                return sessionData.inWaitingRoom == 1;
            }
        }

        return false;
    }

    /**
     * Copies time stamps like filterByWaitingRoom but without filtering, and returns the same
     * array it was given, possibly null.
     */
    private SessionData[] applyStartTimes(SessionData[] originList) {
        if (originList != null && sessions != null) {
            for (SessionData newSession : originList) {

                for (SessionData oldSession : sessions) {
                    if (oldSession.sessionId.equalsIgnoreCase(newSession.sessionId)) {
                        newSession.videoStartTimeStamp = oldSession.videoStartTimeStamp;
                        break;
                    }
                }
            }
        }
        return originList;
    }

    /**
     * Clears per-meeting state; waiting-room lists, screen-share ids, tokens and the static quota
     * fields are left as they are.
     */
    public void reset() {
        LogUtil.printVerbose("wj", ".MeetingSessionManager.reset");
        // leaving the meeting also closes the meeting-server connection
        if (isInMeeting()) {
            Global.getRemoteClipManager().disconnect();
        }
        // This must come after the in-meeting check above, because clearing the id makes
        // isInMeeting false. If a meeting was active, it also posts MeetingInOutChangeEvent.
        setMeetingId(null);
        screenSharing = false;
        locked = false;
        permissionOpened = false;
        meetingCode = null;
        lastRole = -1;
        sessions = null;
        screenShareOwner = false;
        displayNames.clear();
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setVideoMeetingId(int videoMeetingId) {
        this.videoMeetingId = videoMeetingId;
    }

    public void setMeetingTitle(String meetingTitle) {
        this.meetingTitle = meetingTitle;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setRoomToken(String roomToken) {
        this.roomToken = roomToken;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Posts MeetingInOutChangeEvent only when the id moves between empty and non-empty. For
     * example, "123" to null posts, null to "123" posts, and "123" to "456" does not. The check
     * runs before the assignment because isInMeeting reads the old id.
     */
    public void setMeetingId(String meetingId) {
        boolean inOrOutState = isInMeeting() && TextUtils.isEmpty(meetingId) || !isInMeeting() && !TextUtils.isEmpty(meetingId);
        this.meetingId = meetingId;
        if (inOrOutState) {
            EventBus.getDefault().post(new MeetingInOutChangeEvent());
        }
    }

    public void setMeetingPassword(String meetingPassword) {
        this.meetingPassword = meetingPassword;
    }

    public void setMeetingName(String meetingName) {
        this.meetingName = meetingName;
    }

    public void setMeetingSubject(String meetingSubject) {
        this.meetingSubject = meetingSubject;
    }

    public void setMeetingSysId(String meetingSysId) {
        this.meetingSysId = meetingSysId;
    }

    public void setLocalScreenShareId(String screenShareId) {
        this.localScreenShareId = screenShareId;
    }

    public void setScreenShareOwner(boolean screenShareOwner) {
        this.screenShareOwner = screenShareOwner;
    }

    public void setZegoRoomId(String roomId) {
        zegoRoomId = roomId;
    }

    /**
     * Reads and removes the stored name in one step, so a second call for the same id returns "".
     * The id is lower-cased for the lookup and must not be null.
     */
    public String takeDisplayName(String id) {
        String displayName = "";
        if (displayNames.containsKey(id.toLowerCase())) {
            displayName = displayNames.get(id.toLowerCase());
        }
        displayNames.remove(id.toLowerCase());
        return displayName;
    }

    public int getVideoMeetingId() {
        return videoMeetingId;
    }

    public String getMeetingTitle() {
        return meetingTitle;
    }

    /**
     * Returns "" when there is no list or no id, and the display name on a match that ignores
     * case. When no session matches, it returns the id itself.
     */
    public String getDisplayName(String sessionId) {
        if (sessions == null || sessions.length == 0 || TextUtils.isEmpty(sessionId)) {
            return "";
        }

        for (SessionData sessionData : sessions) {
            if (sessionId.equalsIgnoreCase(sessionData.sessionId)) {
                return sessionData.displayName;
            }
        }

        return sessionId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRoomToken() {
        return roomToken;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public String getMeetingPassword() {
        return meetingPassword;
    }

    public String getMeetingName() {
        return meetingName;
    }

    public String getMeetingSubject() {
        return meetingSubject;
    }

    public String getMeetingSysId() {
        return meetingSysId;
    }

    /**
     * Uses the server-reported share id first and the local one second, removing every "_share"
     * from it. For example, "u7_share" gives "u7", and the result is "" when both ids are empty.
     */
    public String getScreenShareBaseId() {
        String sessionId = !TextUtils.isEmpty(remoteScreenShareId) ? remoteScreenShareId : (!TextUtils.isEmpty(localScreenShareId) ? localScreenShareId : "");
        return sessionId.replace(SCREEN_SHARE_SUFFIX, "");
    }

    /**
     * With nobody sharing, this is just "_share".
     */
    public String getScreenShareKey() {
        return screenShareSessionId + SCREEN_SHARE_SUFFIX;
    }

    /**
     * Searches only the filtered in-meeting list, so it returns null while the user sits in the
     * waiting room.
     */
    public SessionData getSelfSession() {
        if (sessions != null) {
            for (SessionData session : sessions) {
                if (session.sessionId.equalsIgnoreCase(VPanelLoginSession.getUserId())) {
                    return session;
                }
            }
        }

        return null;
    }

    /**
     * Searches the raw update, which includes waiting-room entries, unlike getSelfSession.
     */
    public SessionData getSelfSessionFrom(UpdateMeetingStatusProtocol protocol) {
        if (protocol.sessions != null) {
            for (SessionData session : protocol.sessions) {
                if (session.sessionId.equalsIgnoreCase(VPanelLoginSession.getUserId())) {
                    return session;
                }
            }
        }
        return null;
    }

    public String getZegoRoomId() {
        return zegoRoomId;
    }

    /**
     * Each comparison runs against the stored value before that value is overwritten. This is how
     * permission, screen-share, lock, waiting-room and role changes are detected, so moving an
     * assignment above its check would hide the change.
     */
    public void handleUpdateMeetingStatus(UpdateMeetingStatusProtocol protocol) {

        boolean newPermissionOpened = protocol.isPermissionOpened == 1;
        boolean newWaitingRoomEnabled = protocol.EnableWaitingRoom != 0;
        SessionData selfSession = getSelfSessionFrom(protocol);
        // setPermission receives whether the user's role is 3, the host role used by isHost,
        // together with the meeting flag. PERMISSION_CHANGE fires if either the flag or the
        // resulting whiteboard permission changed.
        boolean prevCanWhiteBoard = Global.boardPermission.isPermissionOpen();
        Global.boardPermission.setPermission(selfSession != null && selfSession.role == 3, newPermissionOpened);
        boolean canWhiteBoard = Global.boardPermission.isPermissionOpen();
        if (newPermissionOpened != permissionOpened || canWhiteBoard != prevCanWhiteBoard) {
            EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.PERMISSION_CHANGE, newPermissionOpened));
        }

        // Any change of the server share id, whether start, stop or switch, posts
        // ScreenShareStateChangedEvent; a stop also clears the local share id.
        if (!remoteScreenShareId.equalsIgnoreCase(protocol.screenShareSessionID)) {
            boolean isScreenShared = !TextUtils.isEmpty(protocol.screenShareSessionID);
            if (!isScreenShared) {
                localScreenShareId = "";
            }
            EventBus.getDefault().post(new ScreenShareStateChangedEvent(isScreenShared));
        }
        remoteScreenShareId = protocol.screenShareSessionID;
        LogUtil.info("pj--桌面共享，後臺消息：protocol.screenShareSessionID=" + protocol.screenShareSessionID);
        // Example with own id "u1": share id "u1" enables video and disables screen share, "u2"
        // disables video and enables screen share, and an empty id disables both. Each change
        // posts SHOW_OR_HIDE_SCREEN_SHARING.
        if (!screenShareSessionId.equalsIgnoreCase(protocol.screenShareSessionID)) {
            LogUtil.info("pj--桌面共享，後臺消息：screenShareSessionID=" + screenShareSessionId);
            if (TextUtils.isEmpty(protocol.screenShareSessionID)) {
                screenShareSessionId = "";
                Global.setVideoEnabled(false);
                Global.setScreenShareEnabled(false);
            } else {
                screenShareSessionId = protocol.screenShareSessionID;
                boolean isMySelf = selfSession != null && selfSession.sessionId.equalsIgnoreCase(screenShareSessionId);
                Global.setVideoEnabled(isMySelf);
                Global.setScreenShareEnabled(selfSession == null || !selfSession.sessionId.equalsIgnoreCase(protocol.screenShareSessionID));
            }
            LogUtil.info( "pj--桌面共享的消息推送：" );
            EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.SHOW_OR_HIDE_SCREEN_SHARING));
        }
        boolean newLocked = protocol.isLocked != 0;
        if (locked != newLocked) {
            locked = newLocked;
            EventBus.getDefault().post(new MeetingLockStateEvent());
        }

        // Names are taken from the previous update's list, since sessions is replaced further
        // down.
        if (sessions != null) {
            for (SessionData session : sessions) {
                if (!displayNames.containsKey(session.sessionId)) {
                    displayNames.put(session.sessionId.toLowerCase(), session.displayName);
                }
            }
        }
        // Stored only now, so the check at the top compared against the previous value.
        permissionOpened = newPermissionOpened;

        // On a toggle, only a host receives WaitingRoomEnableEvent, and turning the room off also
        // posts WaitingRoomEvent(false).
        if (waitingRoomEnabled != newWaitingRoomEnabled) {
            waitingRoomEnabled = newWaitingRoomEnabled;
            if(selfSession != null && selfSession.role == 3){
                EventBus.getDefault().post(new WaitingRoomEnableEvent(waitingRoomEnabled));
            }
            if(!waitingRoomEnabled){
                EventBus.getDefault().post(new WaitingRoomEvent(false));
            }
        }

        // the host skips the waiting-room check
        if (waitingRoomEnabled && !JoinMeetingVideoState.isHost()) {
            boolean isInWaitingRoom = isSelfInWaitingRoom(protocol.sessions);
            String waitRoomMessage = "handleUpdateMeetingStatus: waitRoomStatus = " + newWaitingRoomEnabled;
            EventBus.getDefault().post(new WaitingRoomEvent(isInWaitingRoom));
        }

        // Example with the waiting room on and entries A(0), B(1): sessions becomes [A] and
        // waitingRoomSessions becomes [B]. With it off, sessions holds every entry and the waiting
        // list is empty.
        if (waitingRoomEnabled) {
            sessions = filterByWaitingRoom(protocol.sessions, 0);
            waitingRoomSessions = filterByWaitingRoom(protocol.sessions, 1);
        } else {
            sessions = applyStartTimes(protocol.sessions);
            waitingRoomSessions = new SessionData[0];
        }
        // waitingRoomSessions is never null at this point, so its length can be compared.
        if (waitingRoomCount != waitingRoomSessions.length) {
            waitingRoomCount = waitingRoomSessions.length;
            EventBus.getDefault().post(new WaitingRoomNumberChangeEvent());
        }

        String statusMessage = "handleUpdateMeetingStatus: 状态更新了 等候室：" + (waitingRoomEnabled ? "开启" : "关闭");

        // Looked up again in the new filtered list, so a user still waiting has no self session
        // here and lastRole keeps its value.
        selfSession = getSelfSession();
        if (selfSession != null) {
            // A role change also re-posts MeetingLockStateEvent.
            if (selfSession.role != lastRole) {
                EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.ROLE_CHANGED));
                EventBus.getDefault().post(new MeetingLockStateEvent());
            }
            lastRole = selfSession.role;
        }
        // Posted on every update, whether or not anything changed.
        EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.MEETING_DATA_UPDATED));
    }

    /**
     * Runs on the posting thread and ignores every DataLayerEvent.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEventHandler(DataLayerEvent event) {

    }

    public boolean isActive() {
        return active;
    }

    /**
     * Role 3 counts as host, the same test handleUpdateMeetingStatus uses for whiteboard and
     * waiting-room events.
     */
    public boolean isHost() {
        SessionData selfSession = MeetingSessionManager.getInstance().getSelfSession();
        return selfSession != null && selfSession.role == 3;
    }

    public boolean isInMeeting() {
        return !TextUtils.isEmpty(meetingId);
    }

    /**
     * Counts the sessions that pass MeetingDeviceTypeUtil.isDeviceSupported and returns true only
     * for exactly one; no sessions gives false.
     */
    public boolean hasSingleDevice() {

        int count = 0;

        if (sessions != null && sessions.length > 0) {
            for (SessionData session : sessions) {
                if (MeetingDeviceTypeUtil.isDeviceSupported(session.deviceType, session.isVip)) {
                    count++;
                }
            }
        }

        return count == 1;
    }

    public boolean isScreenShareOwner() {
        return screenShareOwner;
    }

}
