package com.cydanix.android.view;

/**
 * What a {@link FancyAudioBackground} shows: the sound level and the progress, each from 0 to 1.
 */
public interface AudioLevelSource {
  /**
   * Expected in the range 0 to 1, like getProgress.
   */
  float getLevel();

  float getProgress();
}
