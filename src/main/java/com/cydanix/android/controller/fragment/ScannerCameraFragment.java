/*
 * Adds accelerometer-driven refocusing to a camera fragment used for card scanning. onCreate
 * installs a CameraStateListener and looks up the default accelerometer. onResume and onPause
 * register and unregister this fragment as its listener. Each reading in onSensorChanged can
 * trigger autoFocus, but only while sensorAutoFocus is true. autoFocus focuses only when the
 * camera's focus mode is auto or macro. For any other mode it can read, it stops listening to the
 * sensor.
 */
package com.cydanix.android.controller.fragment;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.cydanix.android.foundation.camera.CameraFragment;

/**
 * 使用摄像头进行卡片扫描时你可以直接继承该类。这个类已经提供
 * 了基于加速度计的自动对焦逻辑。
 */
public class ScannerCameraFragment
extends CameraFragment
implements SensorEventListener {

  /**
   * Uptime of the last triggered focus and the axis values of the previous reading; all start at
   * zero.
   */
  private long  lastUpdate;
  private float lastX, lastY, lastZ;

  private SensorManager sensorManager;
  private Sensor        sensor;

  /**
   * Package visible; it stays false until autoFocus, or a caller, sets it, and while false
   * sensor events are ignored.
   */
  boolean sensorAutoFocus;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    /* 相机事件回调管理 */
    setListener(new CameraStateListener(this, getActivity()));

    /* 获取 Sensor 管理器 */
    sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);

    /* 获取加速度计的感应数据 */
    sensor        = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
  }

  @Override
  public void onResume() {
    super.onResume();

    /* 监听加速度计 */
    sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
  }

  @Override
  public void onPause() {
    super.onPause();

    /* 取消加速度计监听 */
    sensorManager.unregisterListener(this);
  }

  /**
   * 当任一轴上的变化大于 0.5，或距上次对焦已超过 5000ms 时，
   * 重新触发对焦。
   */
  @Override
  public void onSensorChanged(SensorEvent event) {
    if(sensorAutoFocus) {
      // Uptime is monotonic, so a change of the wall clock cannot shorten or stretch the 5000 ms
      // interval.
      long now = SystemClock.uptimeMillis();
      float currentX = event.values[0];
      float currentY = event.values[1];
      float currentZ = event.values[2];

      // Example: a previous x of 0.2 and a current x of 0.9 differ by 0.7, above 0.5, so moved is
      // true; a steady phone still refocuses once more than 5000 ms have passed.
      boolean moved = Math.abs(lastX - currentX) > 0.5 ||
                      Math.abs(lastY - currentY) > 0.5 ||
                      Math.abs(lastZ - currentZ) > 0.5;

      if(moved || now - lastUpdate > 5000L) {
        lastUpdate = now;
        this.autoFocus();
      }

      // The stored values change on every reading, not only on a focus, so a drift below 0.5 per
      // reading never counts as movement.
      lastX = currentX;
      lastY = currentY;
      lastZ = currentZ;
    }
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
    /* Ignore. */
  }

  /**
   * 对焦模式为 auto 或 macro 时触发自动对焦；其他对焦模式下
   * 关闭基于传感器的自动对焦。
   */
  @Override
  public void autoFocus() {
    Camera camera = getCamera();
    if(camera != null) {
      String currentFocusMode;

      // If reading the parameters throws, the mode stays null, neither branch below runs and the
      // sensor state is left unchanged.
      try {
        Camera.Parameters parameters = camera.getParameters();
        currentFocusMode = parameters.getFocusMode();
      } catch (Exception e) {
        currentFocusMode = null;
      }

      if(Camera.Parameters.FOCUS_MODE_AUTO.equals(currentFocusMode)
      || Camera.Parameters.FOCUS_MODE_MACRO.equals(currentFocusMode)) {
        /* 允许自动对焦 */
        try {
          // Cleared before focusing so readings that arrive meanwhile start no second focus; if
          // the call throws, the flag is set back to true and later readings try again.
          sensorAutoFocus = false;
          super.autoFocus();
        } catch (Exception e) {
          Log.e(TAG, "auto-focus exception", e);
          sensorAutoFocus = true;
        }
      } else if(currentFocusMode != null) {
        Log.d(TAG, "disabling sensor-based autofocus");

        /* 关闭基于传感器的自动对焦 */
        sensorManager.unregisterListener(this);
        sensorAutoFocus = false;
      }
    }
  }
}
