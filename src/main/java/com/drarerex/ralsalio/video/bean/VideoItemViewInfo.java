/*
 * Pairs a stream id with the VideoUIView that renders it, so both can travel together as UIEvent
 * data when a video surface moves between the big view and the grid; either field may be null.
 */
package com.drarerex.ralsalio.video.bean;

import com.cloudroom.cloudroomvideosdk.VideoUIView;

public class VideoItemViewInfo {
    private String streamId;
    private VideoUIView textureView;

    public VideoItemViewInfo() {
    }

    public String getStreamId() {
        return streamId;
    }

    public VideoUIView getTextureView() {
        return textureView;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public void setTextureView(VideoUIView textureView) {
        this.textureView = textureView;
    }

    public VideoItemViewInfo(String streamId, VideoUIView textureView) {
        this.streamId = streamId;
        this.textureView = textureView;
    }
}
