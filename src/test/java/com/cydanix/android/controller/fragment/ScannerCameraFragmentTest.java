/*
 * Checks when ScannerCameraFragment asks its camera to autofocus from accelerometer readings. The
 * fragment runs in a plain FragmentActivity with auto focus mode, readings go straight to
 * onSensorChanged, and each focus pass is ended through the camera shadow's callback, so that the
 * fragment is ready for the next reading.
 */
package com.cydanix.android.controller.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.hardware.Sensor;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScannerCameraFragmentTest {
  private ScannerCameraFragment fragment;
  private Camera camera;

  @Before
  public void showScanner() {
    FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
    fragment = new ScannerCameraFragment();
    activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    activity.getSupportFragmentManager().executePendingTransactions();
    camera = fragment.getCamera();
    Camera.Parameters parameters = camera.getParameters();
    // Auto mode is set so that the fragment's focus requests apply to this camera.
    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
    camera.setParameters(parameters);
  }

  private boolean refocusedAfter(float x, float y, float z) {
    ShadowCamera shadow = shadowOf(camera);
    fragment.onSensorChanged(SensorEventBuilder.newBuilder()
        .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {x, y, z}).build());
    // Reports whether this reading led to an autofocus request.
    boolean refocused = shadow.hasRequestedAutoFocus();
    if (refocused) {
      // While a pass runs, focusing by sensor stays off, so readings cannot start a second pass.
      assertFalse("no sensor focus while focusing", fragment.sensorAutoFocus);
      // the end of the focus pass tells the fragment, through its host, that it may focus again
      shadow.invokeAutoFocusCallback(true, camera);
      assertTrue(fragment.sensorAutoFocus);
    }
    return refocused;
  }

  @Test
  public void refocusesOnMovementOverHalfOnAnAxisOrAfterFiveSeconds() {
    // Enables focusing by sensor from the first reading.
    fragment.sensorAutoFocus = true;
    assertTrue("the first reading", refocusedAfter(0f, 0f, 9.8f));
    // A change of 0.4 on x is under the 0.5 limit.
    assertFalse("steady", refocusedAfter(0.4f, 0f, 9.8f));
    // A change of 0.6 on y is over it, even with x unchanged.
    assertTrue("moved on y", refocusedAfter(0.4f, 0.6f, 9.8f));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
    // The same reading after 4 s has neither moved nor waited long enough.
    assertFalse("four seconds", refocusedAfter(0.4f, 0.6f, 9.8f));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    // After 5.5 s in all since the last focus, time alone triggers it.
    assertTrue("over five seconds", refocusedAfter(0.4f, 0.6f, 9.8f));
  }
}
