package com.cydanix.android.controller.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.cydanix.android.R;
import com.cydanix.android.controller.fragment.ScannerCameraFragment;
import com.cydanix.android.view.ScanningIndicatorHost;
import com.cydanix.android.view.ScanningIndicatorView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Scans cards: at the end of each scan it reads a QR code from one preview frame, and opens the
 * card whose id is the last path segment of the code's URL.
 */
public class MainActivity extends FragmentActivity implements ScanningIndicatorHost, Camera.PreviewCallback {

  private final QRCodeReader reader = new QRCodeReader();
  private ScannerCameraFragment cameraFragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    cameraFragment = (ScannerCameraFragment) getSupportFragmentManager().findFragmentById(R.id.camera);
    ((ScanningIndicatorView) findViewById(R.id.scanning_indicator)).setScanningIndicatorHost(this);
  }

  @Override
  public void onScanningIndicatorNotify() {
    Camera camera = cameraFragment.getCamera();
    if (camera != null) {
      // A one-shot callback delivers a single frame, so decoding runs once per scan, not on every
      // preview frame.
      camera.setOneShotPreviewCallback(this);
    }
  }

  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
    Camera.Size size = camera.getParameters().getPreviewSize();
    // The first width*height bytes of the default NV21 preview are luminance, so the whole frame
    // is read uncropped and unmirrored.
    PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
        0, 0, size.width, size.height, false);
    try {
      String cardId = Uri.parse(reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText())
          .getLastPathSegment();
      if (cardId != null) {
        startActivity(new Intent(this, CardActivity.class).putExtra("card", cardId));
      }
    } catch (ReaderException e) {
      // no code in this frame: the next scan tries again
    } finally {
      // Reset after every frame, decoded or not, so no state carries into the next scan.
      reader.reset();
    }
  }
}
