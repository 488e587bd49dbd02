package com.cydanix.android.foundation.camera;

import com.commonsware.cwac.camera.CameraHost;

/**
 * Wraps a camera host and passes the camera's start and stop on to its CameraFragment.
 */
public class FragmentCameraHost implements CameraHost {
  private final CameraFragment fragment;
  private final CameraHost host;

  public FragmentCameraHost(CameraFragment fragment, CameraHost host) {
    this.fragment = fragment;
    this.host = host;
  }

  @Override
  public void autoFocusAvailable() {
    // In both directions the wrapped host hears the change first, then the fragment: available
    // means started, unavailable stopped.
    host.autoFocusAvailable();
    fragment.onCameraStarted();
  }

  @Override
  public void autoFocusUnavailable() {
    host.autoFocusUnavailable();
    fragment.onCameraStopped();
  }
}
