/*
 * Event carrying a list of video streams, each paired with a flag telling whether that stream has
 * no signal.
 */
package com.drarerex.ralsalio_phone.event;

import java.util.ArrayList;
import java.util.List;

public class VideoSignalChangeEvent {
    private List<VideoSignalInfo> signalInfos = new ArrayList<>();

    /**
     * Stores the given list itself, replacing the empty default list, so a null argument makes
     * getSignalInfos return null and later edits to the caller's list show through the event.
     */
    public VideoSignalChangeEvent(List<VideoSignalInfo> list) {
        this.signalInfos = list;
    }

    public List<VideoSignalInfo> getSignalInfos() {
        return signalInfos;
    }

    public void setSignalInfos(List<VideoSignalInfo> signalInfos) {
        this.signalInfos = signalInfos;
    }

    /**
     * One stream's id and its no-signal flag; both can be changed through setters.
     */
    public static class VideoSignalInfo {
        private String streamId;
        private boolean isNoSignal;

        public VideoSignalInfo(String id, boolean isNoSignal) {
            this.streamId = id;
            this.isNoSignal = isNoSignal;
        }

        public String getStreamId() {
            return streamId;
        }

        public boolean isNoSignal() {
            return isNoSignal;
        }

        public void setNoSignal(boolean noSignal) {
            isNoSignal = noSignal;
        }

        public void setStreamId(String streamId) {
            this.streamId = streamId;
        }

        @Override
        public String toString() {
            return "VideoSignalInfo{" +
                    "streamId='" + streamId + '\'' +
                    ", isNoSignal=" + isNoSignal +
                    '}';
        }
    }

}
