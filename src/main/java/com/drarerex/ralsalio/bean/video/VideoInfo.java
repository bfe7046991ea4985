/*
 * Holds one participant's stream id, display name and microphone, camera and published-stream
 * flags, fills them from a SessionData record, and prints them in toString for debugging.
 */
package com.drarerex.ralsalio.bean.video;

import com.lorrito.datalayer.potocol.meetingProtocol.SessionData;

public class VideoInfo {

  private String mStreamId;
  private String mUserName;

  private boolean mIsMicOpen;
  private boolean mIsCameraOpen;
  private boolean mHasPublishStream;

  public String getStreamId() {
    return mStreamId;
  }

  public String getUserName() {
    return mUserName;
  }

  /**
   * Overwrites this instance in place and returns it, so calls can chain; each flag is true only
   * when its field equals 1, so 0, 2 or any other value reads as false.
   */
  public VideoInfo getVideoInfoBySessionData(SessionData sessionData) {
    setStreamId(sessionData.sessionId.toLowerCase());
    setUserName(sessionData.displayName);
    setCameraOpen(sessionData.IsVideoOn2 == 1);
    setMicOpen(sessionData.IsAudioOn2 == 1);
    setHasPublishStream(sessionData.HasPublishStream == 1);
    return this;
  }

  public boolean isCameraOpen() {
    return mIsCameraOpen;
  }

  public boolean isHasPublishStream() {
    return mHasPublishStream;
  }

  public boolean isMicOpen() {
    return mIsMicOpen;
  }

  public void setCameraOpen(boolean cameraOpen) {
    mIsCameraOpen = cameraOpen;
  }

  public void setHasPublishStream(boolean hasPublishStream) {
    mHasPublishStream = hasPublishStream;
  }

  public void setMicOpen(boolean micOpen) {
    mIsMicOpen = micOpen;
  }

  /**
   * Lower-cases the id, so ids differing only in case end up equal; a null id throws
   * NullPointerException here.
   */
  public void setStreamId(String streamId) {
    mStreamId = streamId.toLowerCase();
  }

  public void setUserName(String userName) {
    mUserName = userName;
  }

  @Override
  public String toString() {
    return "VideoInfo{" +
        "mStreamId='" + mStreamId + '\'' +
        ", mUserName='" + mUserName + '\'' +
        ", mIsMicOpen=" + mIsMicOpen +
        ", mIsCameraOpen=" + mIsCameraOpen +
        ", mHasPublishStream=" + mHasPublishStream +
        '}';
  }
}
