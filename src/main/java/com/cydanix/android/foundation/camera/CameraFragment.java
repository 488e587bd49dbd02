/*
 * Hosts a CWAC CameraView in a support Fragment. onCreateView builds the view and gives it a
 * CameraHost, and the fragment's onResume and onPause drive the view's own onResume and onPause,
 * stopping any recording first. The host is always wrapped in a FragmentCameraHost bound to this
 * fragment. Camera start and stop events reach the fragment as a CameraListener and are passed on
 * to an optional outer listener.
 */
package com.cydanix.android.foundation.camera;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.commonsware.cwac.camera.CameraHost;
import com.commonsware.cwac.camera.CameraView;
import com.commonsware.cwac.camera.SimpleCameraHost;

import java.io.IOException;
import java.lang.reflect.Field;

@TargetApi(11)
public class CameraFragment extends Fragment implements CameraListener {
  public static final String TAG = CameraFragment.class.getSimpleName();

  /**
   * Set only in onCreateView; stopRecording, getDisplayOrientation, autoFocus, onResume and
   * onPause dereference it, so they need the view to have been created.
   */
  private CameraView cameraView = null;
  private CameraHost host = null;
  private CameraListener listener;
  private Field cameraField;

  /**
   * Lazily creates a SimpleCameraHost on first call; it goes through setHost, so it is wrapped
   * like any caller-supplied host.
   */
  public CameraHost getCameraHost() {
    if (host == null) {
      setHost(new SimpleCameraHost(getActivity()));
    }

    return host;
  }

  public Camera getCamera() {
    Camera camera = null;

    try {
      if (cameraField == null) {
        // Reads CameraView's private field "camera" by reflection; returns null if that field is
        // absent or inaccessible.
        cameraField = CameraView.class.getDeclaredField("camera");
        cameraField.setAccessible(true);
      }

      // The Field is looked up once and cached in cameraField; each call reads whatever camera
      // object the view holds at that moment.
      camera = (Camera) cameraField.get(getCameraView());
    } catch (IllegalAccessException | NoSuchFieldException e) {
      e.printStackTrace();
    }

    return camera;
  }

  public CameraView getCameraView() {
    return cameraView;
  }

  public boolean isRecording() {
    // Reports false before onCreateView has run, instead of dereferencing a null view.
    return cameraView == null ? false : cameraView.isRecording();
  }

  public void stopRecording() throws IOException {
    cameraView.stopRecording();
  }

  public int getDisplayOrientation() {
    return cameraView.getDisplayOrientation();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    cameraView = new CameraView(getActivity());
    cameraView.setHost(getCameraHost());

    return cameraView;
  }

  public void setHost(CameraHost host) {
    // The stored host is a new FragmentCameraHost around the argument, never the argument itself.
    // onCreateView reads the host only once, so a later call does not reach an existing view.
    this.host = new FragmentCameraHost(this, host);
  }

  public void setListener(CameraListener listener) {
    this.listener = listener;
  }

  @Override
  public void onResume() {
    super.onResume();
    cameraView.onResume();
  }

  @Override
  public void onCameraStarted() {
    if (listener != null) {
      listener.onCameraStarted();
    }
  }

  @Override
  public void onCameraStopped() {
    if (listener != null) {
      listener.onCameraStopped();
    }
  }

  @Override
  public void onPause() {
    // Recording is stopped before the view's onPause() call below; a failure is logged and the call
    // still goes ahead.
    if (isRecording()) {
      try {
        stopRecording();
      } catch (IOException e) {
        Log.e(TAG, "Exception stopping recording in onPause()", e);
      }
    }

    cameraView.onPause();

    super.onPause();
  }

  public void autoFocus() {
    cameraView.autoFocus();
  }

}
