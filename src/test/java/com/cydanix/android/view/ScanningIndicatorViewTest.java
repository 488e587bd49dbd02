package com.cydanix.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScanningIndicatorViewTest {

  @Test
  public void eachScanEndsAtTheHostThenTheNextStarts() {
    int[] notified = {0};
    ScanningIndicatorView view = new ScanningIndicatorView(RuntimeEnvironment.getApplication(), null);
    view.setScanningIndicatorHost(() -> notified[0]++);
    view.layout(0, 0, 480, 800);
    Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));

    view.startScan();
    shadowOf(Looper.getMainLooper()).idle();
    assertNotEquals(-1, view.scanStartTime);

    view.draw(canvas);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("mid-scan", 0, notified[0]);

    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    view.draw(canvas);
    view.draw(canvas);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, notified[0]);
    assertEquals(-1, view.scanStartTime);

    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    assertNotEquals("the next scan", -1, view.scanStartTime);
  }
}
