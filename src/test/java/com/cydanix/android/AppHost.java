package com.cydanix.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.cydanix.foundation.io.core.FileSpiceService;
import com.cydanix.foundation.io.core.ThumbnailSpiceService;
import com.cydanix.foundation.io.core.UploadSpiceService;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stub.CardServer;

/** The host's part for the tests: the server stand-in, the spice services' binding, waiting. */
public final class AppHost {
  private static CardServer server;

  private AppHost() {
  }

  /** Starts the server stand-in once and binds the spice services for this test. */
  public static CardServer start() throws Exception {
    if (server == null) {
      server = new CardServer(CardServer.PORT).start();
    }
    Application app = RuntimeEnvironment.getApplication();
    bind(app, JacksonSpringAndroidSpiceService.class);
    bind(app, UploadSpiceService.class);
    bind(app, FileSpiceService.class);
    bind(app, ThumbnailSpiceService.class);
    return server;
  }

  private static void bind(Application app, Class<? extends Service> service) {
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service),
        new ComponentName(app, service), Robolectric.setupService(service).onBind(null));
  }

  /** Runs the main looper until the condition holds. */
  public static void waitFor(BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + 30000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        fail("timed out");
      }
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
  }
}
