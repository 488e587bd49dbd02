/*
 * Checks ScanningIndicatorView under Robolectric, idling the main looper by hand to move its time.
 * The first test follows one scan. startScan sets scanStartTime, and a draw while the scan runs
 * tells the host nothing. Drawing after 1000 ms ends the scan, notifies the host once and resets
 * scanStartTime to -1, and within 500 ms more a new scan begins. The second test lays the view out
 * in an activity with a size ratio of 2. It checks that the indicator box stays twice as wide as
 * it is high, and unchanged after the view is removed and added back.
 */
package com.cydanix.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.widget.FrameLayout;

import com.cydanix.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScanningIndicatorViewTest {

  @Test
  public void eachScanEndsAtTheHostThenTheNextStarts() {
    // A one-element array, so that the host lambda can count its calls.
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

  @Test
  public void theBoxKeepsItsRatioAndIsDrawnAgainAfterADetach() {
    Activity activity = Robolectric.setupActivity(Activity.class);
    ScanningIndicatorView view = new ScanningIndicatorView(activity, Robolectric.buildAttributeSet()
        .addAttribute(R.attr.siv_sizeRatio, "2").addAttribute(R.attr.siv_minHeight, "10px").build(), 0);
    FrameLayout parent = new FrameLayout(activity);
    activity.setContentView(parent);
    parent.addView(view);
    shadowOf(Looper.getMainLooper()).idle();
    Rect box = view.getIndicatorRect();
    assertEquals(box.width(), 2 * box.height());

    parent.removeView(view);
    parent.addView(view);
    shadowOf(Looper.getMainLooper()).idle();
    view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    assertEquals(box, view.getIndicatorRect());
  }
}
