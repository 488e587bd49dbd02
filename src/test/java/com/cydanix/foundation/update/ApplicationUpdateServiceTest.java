/*
 * Runs ApplicationUpdateService against the card server under Robolectric and checks the
 * notification it posts. download() starts the service through startUpdate, builds the started
 * service from the recorded intent, runs one start command, then polls until notification 234
 * appears. On success the test expects the downloaded bytes in updateFile and a content intent
 * that views that file. On a 404 it expects a content intent that restarts the service with the
 * same URL and version name.
 */
package com.cydanix.foundation.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import com.cydanix.android.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;

import stub.CardServer;

@RunWith(RobolectricTestRunner.class)
public class ApplicationUpdateServiceTest {

  private Notification download(String url) throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    ApplicationUpdateService.startUpdate(app, url, "2.0");
    // Under Robolectric startUpdate only records the service start, so building the service from
    // that intent and calling startCommand is what runs it.
    Robolectric.buildService(ApplicationUpdateService.class, shadowOf(app).getNextStartedService())
        .create().startCommand(0, 1);
    NotificationManager manager = app.getSystemService(NotificationManager.class);
    AppHost.waitFor(() -> shadowOf(manager).getNotification(234) != null);
    return shadowOf(manager).getNotification(234);
  }

  @Test
  public void downloadsThePackageThenOffersToInstallIt() throws Exception {
    CardServer server = AppHost.start();
    byte[] apk = "the new package".getBytes();
    // Offers version code 2 with name 2.0, supported from code 1, and serves the package at
    // files/update.apk.
    server.offerUpdate(2, "2.0", 1, apk);

    Notification done = download(server.url("files/update.apk"));
    Intent install = shadowOf(done.contentIntent).getSavedIntent();

    assertArrayEquals(apk, Files.readAllBytes(ApplicationUpdateService.updateFile.toPath()));
    assertEquals(Intent.ACTION_VIEW, install.getAction());
    assertEquals(Uri.fromFile(ApplicationUpdateService.updateFile), install.getData());
    assertEquals("Magic Card update downloaded", shadowOf(done).getContentTitle());
  }

  @Test
  public void aFailedDownloadOffersToRetry() throws Exception {
    String url = AppHost.start().url("files/missing.apk");

    Intent retry = shadowOf(download(url).contentIntent).getSavedIntent();

    assertEquals(ApplicationUpdateService.class.getName(), retry.getComponent().getClassName());
    assertEquals(url, retry.getStringExtra("com.cydanix.android.controller.service.extra.BINARY_URL"));
    assertEquals("2.0", retry.getStringExtra("com.cydanix.android.controller.service.extra.VERSION_NAME"));
  }
}
