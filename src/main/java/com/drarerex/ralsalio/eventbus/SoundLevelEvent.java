/*
 * Wraps a map from string keys to float sound levels. The map is stored by reference and not
 * copied, and the no-argument constructor leaves it null. toString prints it under the label
 * mData.
 */
package com.drarerex.ralsalio.eventbus;

import java.util.Map;

/**
 * 音量变化事件
 */
public class SoundLevelEvent {

    private Map<String, Float> soundLevels;

    public SoundLevelEvent() {
    }

    public SoundLevelEvent(Map<String, Float> soundLevels) {
        this.soundLevels = soundLevels;
    }

    public Map<String, Float> getSoundLevels() {
        return soundLevels;
    }

    public void setSoundLevels(Map<String, Float> soundLevels) {
        this.soundLevels = soundLevels;
    }

    @Override
    public String toString() {
        return "SoundLevelEvent{" +
                "mData=" + soundLevels +
                '}';
    }


}
