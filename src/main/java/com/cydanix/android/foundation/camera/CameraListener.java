package com.cydanix.android.foundation.camera;

/**
 * Told when the camera is ready to focus and when it no longer is.
 */
public interface CameraListener {
  /**
   * Called once the camera reports that autofocus is available.
   */
  void onCameraStarted();

  void onCameraStopped();
}
