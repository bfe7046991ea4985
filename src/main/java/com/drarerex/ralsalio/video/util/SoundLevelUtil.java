/*
 * Keeps one process-wide table of each user's latest sound level and maps a level to one of eight
 * speaking-bar drawables. Callers store levels with putSoundLevel and read an icon with
 * getIconRes, which looks up the level and then buckets it.
 */
package com.drarerex.ralsalio.video.util;

import androidx.annotation.DrawableRes;

import com.drarerex.ralsalio.fragments.R;

import java.util.HashMap;
import java.util.Map;

public class SoundLevelUtil {

  /**
   * getSoundLevels hands out this same map, so changes made through it are seen by every caller of
   * this class.
   */
  private static Map<String, Float> soundLevels = new HashMap<>();

  private SoundLevelUtil() {
  }

  public static Map<String, Float> getSoundLevels() {
    return soundLevels;
  }

  public static float getSoundLevel(String userId) {
    if (soundLevels.containsKey(userId)) {
      return soundLevels.get(userId);
    }
    // A user with no stored level reads as -1, which getIconResForLevel maps to the lowest bar.
    return -1;
  }

  @DrawableRes
  public static int getIconResForLevel(float soundLevel) {
    // Buckets are bar 0 up to 2.0, then one-unit bands [2,3) to [6,7) for bars 1 to 5, bar 6 for
    // 7.0 through 8.0, and this default bar 7 above 8.0. For example, 3.5 gives bar 2 and -1 gives
    // bar 0.
    int iconRes = R.drawable.bar_icon_speak_on_7;
    if (soundLevel <= 2.0f) {
      iconRes = R.drawable.bar_icon_speak_on_0;
    } else if (soundLevel < 3.0f) {
      iconRes = R.drawable.bar_icon_speak_on_1;
    } else if (soundLevel < 4.0f) {
      iconRes = R.drawable.bar_icon_speak_on_2;
    } else if (soundLevel < 5.0f) {
      iconRes = R.drawable.bar_icon_speak_on_3;
    } else if (soundLevel < 6.0f) {
      iconRes = R.drawable.bar_icon_speak_on_4;
    } else if (soundLevel < 7.0f) {
      iconRes = R.drawable.bar_icon_speak_on_5;
    } else if (soundLevel <= 8.0f) {
      iconRes = R.drawable.bar_icon_speak_on_6;
    }
    return iconRes;
  }

  public static int getIconRes(String userId) {
    return getIconResForLevel(getSoundLevel(userId));
  }

  public static void putSoundLevel(String userId, Float level) {
    soundLevels.put(userId, level);
  }
}
