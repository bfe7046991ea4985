/*
 * Holds process-wide static state: loading and blocking counters, login, meeting and media flags,
 * an app context, and two clip managers that share one default clip group. getActiveClipManager
 * returns the remote manager while MeetingSessionManager reports a meeting and the local one
 * otherwise. The static initializers forward remote meeting-status updates to
 * MeetingSessionManager. They also wire the action invoker so that an invalid access token or a
 * disconnect resets the session and posts EventBus events.
 */
package com.drarerex.ralsalio.utility;

import android.content.Context;

import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.model.ClipManager;
import com.drarerex.ralsalio.model.RemoteClipManager;
import com.drarerex.ralsalio.model.RemoteClipManagerImpl2;
import com.drarerex.ralsalio.model.Screen;
import com.drarerex.ralsalio.model.bean.ClipGroup;
import com.drarerex.ralsalio.model.eventbus.ClipEvent;
import com.drarerex.ralsalio.network.bean.UserExperienceBean;
import com.lorrito.datalayer.MeetingCenter.ActionInvoker;
import com.lorrito.datalayer.MeetingCenter.ActionInvokerHandler;
import com.lorrito.datalayer.net.NetAddressInfo;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.UpdateMeetingStatusProtocol;

import org.greenrobot.eventbus.EventBus;

public class Global {

    public static final int VALUE_ZERO = 0;
    public static final int VALUE_ONE = 1;
    public static final int VALUE_TWO = 2;
    private static int loadingCount;
    private static int blockingCount;
    private static boolean loggedIn;
    private static Context context;

    /**
     * Screen.screenWidth and screenHeight are read once, when this class initializes, and their
     * values at that moment size the group.
     */
    private static ClipGroup defaultClipGroup = new ClipGroup(Screen.screenWidth, Screen.screenHeight);
    private static ClipManager localClipManager = new ClipManager(defaultClipGroup);
    /**
     * The local and remote managers are built on the same ClipGroup object.
     */
    private static RemoteClipManager remoteClipManager = new RemoteClipManagerImpl2(defaultClipGroup);

    public static NetAddressInfo netAddressInfo;
    public static String sessionToken;
    public static boolean meetingActive;
    public static String meetingName;
    public static int meetingStatus;
    public static boolean recordingActive;
    public static int retryCount;
    public static int connectionState;
    public static UserExperienceBean userExperience;

    public static VBoardPermission boardPermission = new VBoardPermission();
    private static boolean screenShareEnabled = false;
    private static boolean videoEnabled = false;
    private static boolean audioEnabled = false;
    private static int displayMode;

    /**
     * Created with a fixed host and port when the class loads; its handler is installed in the
     * static block below.
     */
    public static ActionInvoker actionInvoker = new ActionInvoker("203.0.113.10", 7000);

    static {
        displayMode = 0;
    }

    static {
        // Status notifications received by the remote manager are passed straight to
        // MeetingSessionManager.
        remoteClipManager.setUpdateListener(new RemoteClipManagerImpl2.OnUpdateMeetingStatusReceivedListener() {
            @Override
            public void onStatusUpdated(UpdateMeetingStatusProtocol updateMeetingStatusProtocol) {
                //收到会议状态的改变的通知
                MeetingSessionManager.getInstance().handleUpdateMeetingStatus(updateMeetingStatusProtocol);
            }
        });

        actionInvoker.setHandler(new ActionInvokerHandler() {
            @Override
            public void onAccessTokenInvalid() {
                // The cast holds because, while in a meeting, getActiveClipManager returns the
                // remote manager. The meeting check runs before reset() is called.
                if (MeetingSessionManager.getInstance().isInMeeting()) {
                    ((RemoteClipManager) getActiveClipManager()).changeClientAudioConnection(false);
                }
                MeetingSessionManager.getInstance().reset();
                EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.ACCOUNT_HAS_BEEN_LOGGED_IN_OTHER_DEVICES));
                // After the login notice, a clip event is posted so listeners re-read the active
                // clip.
                EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.CHANGE_ACTIVE_CLIP));
            }

            @Override
            public void onDisconnect() {
                // A disconnect also resets the session but posts only the UI event, with no clip
                // change.
                MeetingSessionManager.getInstance().reset();
                EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.DISCONNECT_MEETING_CENTER));
            }
        });
    }

    /**
     * The counters have no lower or upper limit; unmatched decrements can drive them below zero,
     * and the setters overwrite them directly.
     */
    public static void incrementBlockingCount() {
        blockingCount++;
    }

    public static void incrementLoadingCount() {
        loadingCount++;
    }

    /**
     * Casts the remote manager to ClipManager, which relies on the RemoteClipManagerImpl2 instance
     * also being a ClipManager.
     */
    public static ClipManager getActiveClipManager() {
        if (MeetingSessionManager.getInstance().isInMeeting()) {
            return (ClipManager) remoteClipManager;
        }
        return localClipManager;
    }

    public static int getBlockingCount() {
        return blockingCount;
    }

    public static int getLoadingCount() {
        return loadingCount;
    }

    public static Context getContext() {
        return context;
    }

    public static int getDisplayMode() {
        return displayMode;
    }

    public static ClipManager getLocalClipManager() {
        return localClipManager;
    }

    public static RemoteClipManager getRemoteClipManager() {
        return remoteClipManager;
    }

    public static UserExperienceBean getUserExperience() {
        return userExperience;
    }

    public static boolean isScreenShareEnabled() {
        return screenShareEnabled;
    }

    public static boolean isAudioEnabled() {
        return audioEnabled;
    }

    public static boolean isVideoEnabled() {
        return videoEnabled;
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    public static void decrementBlockingCount() {
        blockingCount--;
    }

    public static void decrementLoadingCount() {
        loadingCount--;
    }

    public static void setBlockingCount(int i) {
        blockingCount = i;
    }

    public static void setLoadingCount(int i) {
        loadingCount = i;
    }

    /**
     * Kept in a static field for as long as the process lives, until replaced.
     */
    public static void setContext(Context context) {
        Global.context = context;
    }

    public static void setDisplayMode(int i) {
        displayMode = i;
    }

    public static void setScreenShareEnabled(boolean enabled) {
        screenShareEnabled = enabled;
    }

    /**
     * Flips audioEnabled.
     */
    public static void onMicToggle() {
        audioEnabled = !audioEnabled;
    }

    /**
     * Flips MeetingSessionManager.cameraOn; videoEnabled does not change.
     */
    public static void onCameraToggle() {
        MeetingSessionManager.getInstance().cameraOn = !MeetingSessionManager.getInstance().cameraOn;
    }

    public static void setAudioEnabled(boolean enabled) {
        audioEnabled = enabled;
    }

    public static void setVideoEnabled(boolean enabled) {
        videoEnabled = enabled;
    }

    public static void setLoggedIn(boolean loggedIn) {
        Global.loggedIn = loggedIn;
    }

    public static void setUserExperience(UserExperienceBean userExperience) {
        Global.userExperience = userExperience;
    }
}
