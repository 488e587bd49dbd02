package com.cydanix.android.foundation;

import android.support.v4.app.Fragment;

/**
 * Gets the media that a card's widgets are filled with, through its fragment.
 */
public class MediaService {
  private final Fragment fragment;

  public MediaService(Fragment fragment) {
    this.fragment = fragment;
  }
}
