package com.cydanix.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.cydanix.android.controller.activity.CardActivity;
import com.cydanix.android.model.CardForm;
import com.cydanix.foundation.io.core.FileSpiceService;
import com.cydanix.foundation.io.core.ThumbnailSpiceService;
import com.cydanix.foundation.io.core.UploadSpiceService;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import org.codehaus.jackson.map.ObjectMapper;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import stub.CardServer;

/** The host's part for the tests: the server stand-in, the spice services' binding, waiting. */
public final class AppHost {
  /**
   * Kept across tests; start makes a new server only while this is null, which is the case at
   * first and after stopServer.
   */
  private static CardServer server;

  private AppHost() {
  }

  /** Starts the server stand-in once and binds the spice services for this test. */
  public static CardServer start() throws Exception {
    if (server == null) {
      server = new CardServer(CardServer.PORT).start();
    }
    Application app = RuntimeEnvironment.getApplication();
    // as on a device, unbinding tells the connection nothing
    shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    bind(app, JacksonSpringAndroidSpiceService.class);
    bind(app, UploadSpiceService.class);
    bind(app, FileSpiceService.class);
    bind(app, ThumbnailSpiceService.class);
    return server;
  }

  /** Takes the server stand-in down, as an outage does; the next start brings up a new one. */
  public static void stopServer() {
    server.stop();
    server = null;
  }

  private static void bind(Application app, Class<? extends Service> service) {
    // Robolectric answers a bind for this intent with the binder of a service it has created, in
    // place of no connection.
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service),
        new ComponentName(app, service), Robolectric.setupService(service).onBind(null));
  }

  /** Writes a card on the stand-in through its own calls, those that the app makes. */
  public static void writeCard(String id, CardForm form) throws Exception {
    // The form goes first, and an empty confirm second.
    post("card/" + id, new ObjectMapper().writeValueAsBytes(form));
    post("card/" + id + "/confirm", new byte[0]);
  }

  private static void post(String path, byte[] body) throws Exception {
    HttpURLConnection connection = (HttpURLConnection) new URL(server.url(path)).openConnection();
    connection.setDoOutput(true);
    connection.setRequestProperty("Content-Type", "application/json");
    connection.getOutputStream().write(body);
    // Reading the response sends the request, and an error status throws here, so a write the
    // server refuses fails the test.
    connection.getInputStream().close();
  }

  /** Opens the card as a scan does, and waits for its first step to settle. */
  public static CardActivity openCard(String id) {
    // setup runs create, start and resume; the card's id goes in the "card" extra.
    return Robolectric.buildActivity(CardActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), CardActivity.class).putExtra("card", id)).setup().get();
  }

  /** The step that the card shows. */
  public static Fragment shown(CardActivity activity) {
    // Runs pending main-looper work first, so a fragment transaction already posted is what
    // findFragmentById sees.
    shadowOf(Looper.getMainLooper()).idle();
    return activity.getSupportFragmentManager().findFragmentById(R.id.container);
  }

  /** Waits for the card to show a step of the given class. */
  public static <T extends Fragment> T waitForStep(CardActivity activity, Class<T> step) {
    waitFor(() -> step.isInstance(shown(activity)));
    // shown idles the looper again, so this reads the step after any work posted during the last
    // check.
    return step.cast(shown(activity));
  }

  /** Runs the main looper until the condition holds. */
  public static void waitFor(BooleanSupplier condition) {
    // A 30-second limit in wall-clock time; the sleep gives the server and the services' threads
    // real time to answer.
    long end = System.currentTimeMillis() + 30000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        fail("timed out");
      }
      shadowOf(Looper.getMainLooper()).idle();
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }
}
