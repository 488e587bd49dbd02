/*
 * Checks the scan path from camera to card. A QR code is drawn into a preview frame that is fed to
 * the scanner's camera, and the activity must then start CardActivity with the card's id as its
 * "card" extra.
 */
package com.cydanix.android.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;

import com.cydanix.android.R;
import com.cydanix.android.controller.fragment.ScannerCameraFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  @Test
  public void aScannedCodeOpensItsCard() throws Exception {
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    Camera camera = ((ScannerCameraFragment) activity.getSupportFragmentManager().findFragmentById(R.id.camera)).getCamera();
    Camera.Parameters parameters = camera.getParameters();
    // Fixes the frame size that the byte layout below depends on.
    parameters.setPreviewSize(320, 240);
    camera.setParameters(parameters);

    // one scan runs to its end
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    // Draws the scanning indicator onto an off-screen bitmap, as a frame on screen would, and then
    // idles so that anything the drawing posted can run.
    activity.findViewById(R.id.scanning_indicator).draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
    shadowOf(Looper.getMainLooper()).idle();

    BitMatrix code = new QRCodeWriter().encode("http://localhost:8808/card/c0ffee", BarcodeFormat.QR_CODE, 200, 200);
    // A preview frame in the camera's default NV21 layout holds 320×240 luma bytes and then half
    // as many chroma bytes, 115,200 in all; filling it with 255 makes the luma plane white.
    byte[] frame = new byte[320 * 240 * 3 / 2];
    Arrays.fill(frame, (byte) 255);
    for (int y = 0; y < 200; y++) {
      for (int x = 0; x < 200; x++) {
        if (code.get(x, y)) {
          // Dark modules become 0 in the luma plane, offset by 60 columns and 20 rows. This
          // centres the 200×200 code: (320 − 200) / 2 = 60 and (240 − 200) / 2 = 20.
          frame[(y + 20) * 320 + x + 60] = 0;
        }
      }
    }
    shadowOf(camera).invokePreviewCallback(frame);

    // The intent is read right after the callback returns, so decoding and starting the card must
    // finish inside that call.
    Intent opened = shadowOf(activity).getNextStartedActivity();
    assertEquals(CardActivity.class.getName(), opened.getComponent().getClassName());
    // The extra holds only the card's id, not the whole encoded text.
    assertEquals("c0ffee", opened.getStringExtra("card"));
  }
}
