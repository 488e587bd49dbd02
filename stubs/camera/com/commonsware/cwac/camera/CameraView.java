/*
 * Opens the camera on resume and starts the preview once both the camera and its surface exist, in
 * either order; pausing or losing the surface stops the preview and tells the host that autofocus
 * is unavailable.
 */
package com.commonsware.cwac.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;

/**
 * Stand-in for cwac-camera's CameraView, over android.hardware.Camera: it opens the first back
 * camera on resume, shows its preview once its surface exists, releases it on pause, and tells
 * its host about autofocus. It records no video.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.AutoFocusCallback {
  private static final String TAG = CameraView.class.getSimpleName();

  private Camera camera;
  private CameraHost host;
  private boolean surfaceReady;
  private boolean previewing;

  public CameraView(Context context) {
    super(context);
    getHolder().addCallback(this);
  }

  public void setHost(CameraHost host) {
    this.host = host;
  }

  public void onResume() {
    camera = Camera.open();
    if (surfaceReady) {
      startPreview();
    }
  }

  public void onPause() {
    if (camera != null) {
      stopPreview();
      camera.release();
      camera = null;
    }
  }

  /**
   * Always false here, since nothing records; cwac-camera's CameraView reports whether it is
   * recording video.
   */
  public boolean isRecording() {
    return false;
  }

  public void stopRecording() throws IOException {
  }

  public void autoFocus() {
    camera.autoFocus(this);
  }

  public int getDisplayOrientation() {
    Camera.CameraInfo info = new Camera.CameraInfo();
    Camera.getCameraInfo(0, info);
    WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    int degrees = 90 * windowManager.getDefaultDisplay().getRotation();
    return (info.orientation - degrees + 360) % 360;
  }

  @Override
  public void onAutoFocus(boolean success, Camera camera) {
    host.autoFocusAvailable();
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    surfaceReady = true;
    if (camera != null) {
      startPreview();
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    surfaceReady = false;
    if (camera != null) {
      stopPreview();
    }
  }

  private void startPreview() {
    try {
      camera.setPreviewDisplay(getHolder());
      camera.setDisplayOrientation(getDisplayOrientation());
      camera.startPreview();
      previewing = true;
      host.autoFocusAvailable();
    } catch (IOException e) {
      Log.e(TAG, "Could not show the camera preview", e);
    }
  }

  private void stopPreview() {
    if (previewing) {
      camera.stopPreview();
      previewing = false;
      host.autoFocusUnavailable();
    }
  }
}
