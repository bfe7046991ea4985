/*
 * Holds a capture level for one stream, addressed by its stream id, with a readable toString.
 */
package com.drarerex.ralsalio.bean.video;

public class SoundCaptureInfo {
  /**
   * Starts empty rather than null; setStreamId stores its argument as given, null included.
   */
  private String mStreamId = "";
  private float mCaptureLevel;

  public float getCaptureLevel() {
    return mCaptureLevel;
  }

  public String getStreamId() {
    return mStreamId;
  }

  public void setCaptureLevel(float captureLevel) {
    mCaptureLevel = captureLevel;
  }

  public void setStreamId(String streamId) {
    mStreamId = streamId;
  }

  @Override
  public String toString() {
    return "SoundCaptureInfo{" +
        "mStreamId='" + mStreamId + '\'' +
        ", mCaptureLevel=" + mCaptureLevel +
        '}';
  }
}
