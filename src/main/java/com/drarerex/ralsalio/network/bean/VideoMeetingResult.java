package com.drarerex.ralsalio.network.bean;

public class VideoMeetingResult {

    private String videoMeetingId;

    public String getVideoMeetingId() {
        return videoMeetingId;
    }

    public void setVideoMeetingId(String videoMeetingId) {
        this.videoMeetingId = videoMeetingId;
    }

    @Override
    public String toString() {
        return "VideoMeetingResult{" +
            "videoMeetingId='" + videoMeetingId + '\'' +
            '}';
    }
}
