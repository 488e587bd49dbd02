package com.commonsware.cwac.camera;

/**
 * Stand-in for cwac-camera's CameraHost, which can't be had from a registry: only what this
 * app's CameraFragment and FragmentCameraHost use. A CameraView tells its host when autofocus
 * becomes available (the preview runs, or a focus pass ended) and when it stops being so.
 */
public interface CameraHost {
  void autoFocusAvailable();

  void autoFocusUnavailable();
}
