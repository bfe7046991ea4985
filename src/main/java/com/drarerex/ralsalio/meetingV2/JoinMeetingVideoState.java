package com.drarerex.ralsalio.meetingV2;

/**
 * Holds the mic, video, sign-in, host and cached-join flags for joining a meeting in static
 * fields, so every instance and every caller sees one process-wide state. The constructor
 * overwrites only the first three flags; host and cacheJoin keep their last set values until their
 * setters are called.
 */
public class JoinMeetingVideoState {
    private static boolean micOpen;
    private static boolean videoOpen;
    private static boolean signInOut;
    private static boolean host;
    private static boolean cacheJoin;

    /**
     * Creating an instance sets state: each new instance replaces the values left by the previous
     * one.
     */
    public JoinMeetingVideoState(boolean micOpen, boolean videoOpen, boolean signInOut) {
        JoinMeetingVideoState.micOpen = micOpen;
        JoinMeetingVideoState.videoOpen = videoOpen;
        JoinMeetingVideoState.signInOut = signInOut;
    }

    public static boolean isCacheJoin() {
        return cacheJoin;
    }

    public static boolean isHost() {
        return host;
    }

    public static boolean isMicOpen() {
        return micOpen;
    }

    public static boolean isSignInOut() {
        return signInOut;
    }

    public static boolean isVideoOpen() {
        return videoOpen;
    }

    public static void setCacheJoin(boolean cacheJoin) {
        JoinMeetingVideoState.cacheJoin = cacheJoin;
    }

    public static void setHost(boolean host) {
        JoinMeetingVideoState.host = host;
    }

    public static void setMicOpen(boolean micOpen) {
        JoinMeetingVideoState.micOpen = micOpen;
    }

    public static void setSignInOut(boolean signInOut) {
        JoinMeetingVideoState.signInOut = signInOut;
    }

    public static void setVideoOpen(boolean videoOpen) {
        JoinMeetingVideoState.videoOpen = videoOpen;
    }

    @Override
    public String toString() {
        // Reads the static fields, so any instance prints the current shared state, not the values
        // it was built with.
        return "JoinMeetingVideoState{" +
                "mIsMicOpen=" + micOpen +
                ", mIsVideoOpen=" + videoOpen +
                ", mIsSignInOut=" + signInOut +
                ", mIsHost=" + host +
                ", mIsCacheJoin=" + cacheJoin +
                '}';
    }
}
