package com.cydanix.android.controller.fragment;

import android.app.Activity;

import com.cydanix.android.foundation.camera.CameraListener;

/**
 * Turns the scanner's sensor-based autofocus on while the camera can focus, and off when it stops.
 */
class CameraStateListener implements CameraListener {

  /**
   * Set only through CameraListener calls, so the flag is true only between a start and the next
   * stop.
   */
  private final ScannerCameraFragment fragment;

  CameraStateListener(ScannerCameraFragment fragment, Activity activity) {
    this.fragment = fragment;
  }

  @Override
  public void onCameraStarted() {
    fragment.sensorAutoFocus = true;
  }

  @Override
  public void onCameraStopped() {
    fragment.sensorAutoFocus = false;
  }
}
