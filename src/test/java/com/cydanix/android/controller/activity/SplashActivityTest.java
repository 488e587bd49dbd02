package com.cydanix.android.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.cydanix.android.AppHost;
import com.cydanix.foundation.update.ApplicationUpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Also the app's start in its host: the stand-in, the launcher activity, the services' binding. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

  /**
   * Offers version code with the name "code.0" and the lowest supported code; accepting must start
   * ApplicationUpdateService.
   */
  private static AlertDialog offered(int code, int supported) throws Exception {
    AppHost.start().offerUpdate(code, code + ".0", supported, new byte[] {1});
    Robolectric.setupActivity(SplashActivity.class);
    AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
        .anyMatch(started -> started.getComponent().getClassName().equals(ApplicationUpdateService.class.getName())));
    return dialog;
  }

  @Test
  public void showsTheSplashThenScansAfterASecond() throws Exception {
    // Code 0 with no name or content offers no update, so the splash moves on by itself.
    AppHost.start().offerUpdate(0, null, 0, null);
    SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
    assertTrue(splash.getWindow().getDecorView().getBackground() instanceof SplashBackgroundDrawable);
    // One second of looper time covers the splash's wait before the scanner starts.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    assertTrue(splash.isFinishing());
  }

  @Test
  public void aNewerVersionIsOfferedThenScanningGoesOn() throws Exception {
    // With 1 as the lowest supported code the update is optional, and scanning starts after the
    // dialog.
    AlertDialog dialog = offered(2, 1);
    assertEquals("Version 2.0 is out", shadowOf(dialog).getTitle().toString());
    assertEquals(MainActivity.class.getName(),
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void aVersionBelowTheSupportedOneMustUpdate() throws Exception {
    // With 2 as the lowest supported code the update is mandatory: the dialog can't be cancelled
    // and the scanner never starts.
    AlertDialog dialog = offered(3, 2);
    assertEquals("Version 3.0 is needed to go on", shadowOf(dialog).getTitle().toString());
    assertFalse(shadowOf(dialog).isCancelable());
    // Two seconds is past the splash's wait, so a scanner start would have been recorded by now.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
  }

  @Test
  public void comingBackToTheMandatoryUpdateStillWaitsForIt() throws Exception {
    AppHost.start().offerUpdate(3, "3.0", 2, new byte[] {1});
    ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
    AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    // Leaving and coming back must not start the scanner while the mandatory update is still
    // pending.
    controller.pause().stop().restart().resume();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertNull(shadowOf(controller.get()).getNextStartedActivity());
  }
}
