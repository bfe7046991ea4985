/*
 * Pairs a stream id with one boolean flag, set at construction or later through setVoice2Limit.
 */
package com.drarerex.ralsalio.bean.video;

public class ZegoVoiceState {
  private String mStreamId;
  private boolean mIsVoice2Limit;

  public ZegoVoiceState(String streamId, boolean isVoice2Limit) {
    mStreamId = streamId;
    mIsVoice2Limit = isVoice2Limit;
  }

  public String getStreamId() {
    return mStreamId;
  }

  /**
   * Returns the same flag the constructor and setVoice2Limit store; there is no separate open
   * state.
   */
  public boolean isVoiceOpen() {
    return mIsVoice2Limit;
  }

  public void setStreamId(String streamId) {
    mStreamId = streamId;
  }

  public void setVoice2Limit(boolean voice2Limit) {
    mIsVoice2Limit = voice2Limit;
  }

  @Override
  public String toString() {
    return "ZegoVoiceState{" +
        "mStreamId='" + mStreamId + '\'' +
        ", mIsVoice2Limit=" + mIsVoice2Limit +
        '}';
  }
}
