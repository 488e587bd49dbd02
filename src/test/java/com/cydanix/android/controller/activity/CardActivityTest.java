package com.cydanix.android.controller.activity;

import static com.cydanix.android.AppHost.openCard;
import static com.cydanix.android.AppHost.shown;
import static com.cydanix.android.AppHost.waitForStep;
import static com.cydanix.android.AppHost.writeCard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cydanix.android.AppHost;
import com.cydanix.android.R;
import com.cydanix.android.controller.fragment.CountdownFragment;
import com.cydanix.android.controller.fragment.DestroyedFragment;
import com.cydanix.android.controller.fragment.ViewerFragment;
import com.cydanix.android.controller.fragment.PasswordFragment;
import com.cydanix.android.controller.fragment.StatusFragment;
import com.cydanix.android.model.CardForm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stub.CardServer;

@RunWith(RobolectricTestRunner.class)
public class CardActivityTest {
  private CardServer server;

  @Before
  public void startHost() throws Exception {
    server = AppHost.start();
  }

  /**
   * Every card starts from createInstance with a title, so each test sets only the fields its case
   * needs.
   */
  private static CardForm form(String id) {
    CardForm form = CardForm.createInstance(id);
    form.title = "Hello";
    return form;
  }

  private static CardForm opensIn(String id, long millis) {
    CardForm form = form(id);
    // The opening time is stored as whole seconds since the epoch, in a string. With now at 10,500
    // ms and millis at 2,000, it holds "12": integer division drops up to 999 ms, so the card may
    // open a little before now plus millis.
    form.date_allow_open = "" + (System.currentTimeMillis() + millis) / 1000;
    return form;
  }

  private static String text(CardActivity activity, int id) {
    // shown idles the main looper before it looks up the step, so fragment transactions that are
    // still pending have landed.
    return ((TextView) shown(activity).getView().findViewById(id)).getText().toString();
  }

  private static void typePassword(CardActivity activity, String password) throws Exception {
    // Waits for the password step first, so a call made while the app is still loading does not
    // miss the field; the editor action then submits, as the keyboard's done key would.
    EditText input = (EditText) waitForStep(activity, PasswordFragment.class).getView().findViewById(R.id.magic_input_password);
    input.setText(password);
    input.onEditorAction(0);
  }

  @Test
  public void aPasswordOpensTheCardAndAWrongOneAsksAgain() throws Exception {
    CardForm form = form("locked");
    form.password = "secret";
    form.password_hint = "the word";
    form.password_hint_type = "custom";
    writeCard("locked", form);

    CardActivity activity = openCard("locked");
    waitForStep(activity, PasswordFragment.class);
    // A custom hint is shown exactly as it was stored.
    assertEquals("the word", text(activity, R.id.magic_value_password_hint));
    typePassword(activity, "guess");
    // waitFor keeps idling the looper until the latest toast reads as expected, so the check holds
    // however many passes the answer to the guess takes.
    AppHost.waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
    typePassword(activity, "secret");
    waitForStep(activity, ViewerFragment.class);
  }

  @Test
  public void aBuiltInHintIsShownByItsText() throws Exception {
    CardForm form = form("builtin");
    form.password = "0101";
    form.password_hint = "1";
    // With the built-in type, password_hint holds a key rather than text; the step shows the
    // built-in wording that the key picks.
    form.password_hint_type = "built-in";
    writeCard("builtin", form);

    CardActivity activity = openCard("builtin");
    waitForStep(activity, PasswordFragment.class);
    assertEquals("The day we met", text(activity, R.id.magic_value_password_hint));
    // Back on the password step finishes the activity at once.
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void aCardGoneBeforeItsPasswordCameToastsAndCloses() throws Exception {
    CardForm form = form("raced");
    form.password = "secret";
    form.password_hint = "the word";
    // As in the viewer's read-once test, destroyed = false marks a card that reading spends.
    form.destroyed = false;
    writeCard("raced", form);

    CardActivity activity = openCard("raced");
    waitForStep(activity, PasswordFragment.class);
    new java.net.URL(server.url("card/raced?password=secret")).openStream().close();
    typePassword(activity, "secret");
    AppHost.waitFor(activity::isFinishing);
    assertEquals("Card Destroyed", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void aDestroyedCardSaysSoAndATapCloses() throws Exception {
    CardForm form = form("gone");
    form.destroyed = true;
    writeCard("gone", form);

    CardActivity activity = openCard("gone");
    // The destroyed step closes the card on a tap of its note.
    waitForStep(activity, DestroyedFragment.class).getView().findViewById(R.id.note_destroyed).performClick();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void theCountdownShowsDaysHoursOrMinutes() throws Exception {
    long hour = 3600 * 1000L;
    // Each offset lies part of a unit past a whole count, so the shown count stays put while the
    // test runs: 2 days and 30 minutes reads "2 days 0 hours", 3 hours and 1 minute reads "3 hours
    // 0 minutes", and 30 minutes and 30 seconds reads "30 minutes".
    String[][] cases = {{"" + (2 * 24 * hour + hour / 2), "Opens in 2 days 0 hours"},
        {"" + (3 * hour + 60000), "Opens in 3 hours 0 minutes"}, {"" + (hour / 2 + 30000), "Opens in 30 minutes"}};
    for (String[] c : cases) {
      // The same id is written again in each round, so each new activity loads the newest opening
      // time.
      writeCard("later", opensIn("later", Long.parseLong(c[0])));
      CardActivity activity = openCard("later");
      waitForStep(activity, CountdownFragment.class);
      // Only the start of the text is compared, and the full text doubles as the failure message.
      assertTrue(text(activity, R.id.countdown), text(activity, R.id.countdown).startsWith(c[1]));
    }
  }

  @Test
  public void aRecreatedCountdownGoesOnWithoutTheOldOne() throws Exception {
    // The card opens 30 minutes out. After the recreate and 2 s of looper time, the new instance
    // must count down from that time, which leaves 29 whole minutes.
    writeCard("turned", opensIn("turned", 30 * 60000));
    ActivityController<CardActivity> controller = Robolectric.buildActivity(CardActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), CardActivity.class).putExtra("card", "turned")).setup();
    waitForStep(controller.get(), CountdownFragment.class);
    // recreate hands back the same controller with a new activity; the old activity's step is not
    // checked again.
    CardActivity activity = controller.recreate().get();
    waitForStep(activity, CountdownFragment.class);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertTrue(text(activity, R.id.countdown), text(activity, R.id.countdown).startsWith("Opens in 29 minutes"));
  }

  @Test
  public void theCountdownsEndChecksTheStatusAgain() throws Exception {
    // The card opens 2 s from now, a time measured by the wall clock and not by the looper's
    // clock.
    writeCard("soon", opensIn("soon", 2000));
    CardActivity activity = openCard("soon");
    waitForStep(activity, CountdownFragment.class);
    long end = System.currentTimeMillis() + 30000;
    // Each round sleeps 200 ms of real time and then idles a second of looper time, so both the
    // opening time and any delayed task on the looper can pass. After 30 s the loop gives up and
    // leaves the failure to waitForStep.
    while (!(shown(activity) instanceof ViewerFragment) && System.currentTimeMillis() < end) {
      Thread.sleep(200);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
    waitForStep(activity, ViewerFragment.class);
  }

  @Test
  public void aFailedLoadShowsTheRetryNoteAndATapRetries() throws Exception {
    AppHost.stopServer();
    CardActivity activity = openCard("later-up");
    StatusFragment status = waitForStep(activity, StatusFragment.class);
    View failed = status.getView().findViewById(R.id.note_failed);
    AppHost.waitFor(() -> failed.getVisibility() == View.VISIBLE);
    // While the failed note shows, the loading note is hidden but still takes its space.
    assertEquals(View.INVISIBLE, status.getView().findViewById(R.id.note_loading).getVisibility());

    AppHost.start();
    writeCard("later-up", form("later-up"));
    failed.performClick();
    waitForStep(activity, ViewerFragment.class);
  }
}
