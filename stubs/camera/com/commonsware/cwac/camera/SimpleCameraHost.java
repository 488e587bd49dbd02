package com.commonsware.cwac.camera;

import android.content.Context;

/**
 * Stand-in for cwac-camera's SimpleCameraHost: a host that needs nothing of the camera's events.
 */
public class SimpleCameraHost implements CameraHost {
  /**
   * Ignores the context, which cwac-camera's host keeps.
   */
  public SimpleCameraHost(Context context) {
  }

  @Override
  public void autoFocusAvailable() {
  }

  @Override
  public void autoFocusUnavailable() {
  }
}
