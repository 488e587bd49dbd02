/*
 * Drives a card through the app's writing steps under Robolectric, against the CardServer that
 * AppHost.start returns before each test: the editor, the locks screen, the upload, the
 * confirmation, and reopening the card to read it. Tests move between steps by handing the form to
 * the activity's presenter or by pressing Finish, Next and Back. They then check both the shown
 * views and the fields left in the shared CardForm. Each step's fragment is reached through
 * waitForStep, and the main looper is idled after each action so that posted work runs before the
 * asserts.
 */
package com.cydanix.android.controller.fragment;

import static com.cydanix.android.AppHost.openCard;
import static com.cydanix.android.AppHost.waitFor;
import static com.cydanix.android.AppHost.waitForStep;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cydanix.android.AppHost;
import com.cydanix.android.R;
import com.cydanix.android.controller.activity.CardActivity;
import com.cydanix.android.controller.activity.DatePickerActivity;
import com.cydanix.android.model.CardForm;
import com.cydanix.android.model.Widget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Scanner;

import stub.CardServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class WriteCardTest {
  /**
   * Reassigned when a test restarts the host, so status() always asks the server that is currently
   * running.
   */
  private CardServer server;

  @Before
  public void startHost() throws Exception {
    server = AppHost.start();
  }

  /**
   * Backs a widget with a temp file holding the given content, so an upload sends real bytes that
   * the test can read back from the server; createTempFile needs a prefix of at least three
   * characters, which every type used here has.
   */
  private static Widget widget(String type, String content) throws Exception {
    Widget widget = new Widget();
    widget.type = type;
    widget.file = File.createTempFile(type, ".bin");
    Files.write(widget.file.toPath(), content.getBytes());
    return widget;
  }

  /** A blank card's form, through the editor's and the locks' Next. */
  private static CardActivity toStep(String id, CardForm form, int steps) {
    CardActivity activity = openCard(id);
    waitForStep(activity, EditorFragment.class);
    for (int i = 0; i < steps; i++) {
      // Each pass hands the same form on and idles the looper so the step switch lands before the
      // next pass; one pass stops at the locks screen, two go on to the upload.
      activity.getPresenter().handleEvent(51, form);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return activity;
  }

  private static String text(View view, int id) {
    return ((TextView) view.findViewById(id)).getText().toString();
  }

  /**
   * Relies on Back raising a confirm dialog, as it does during an upload, and answers it with the
   * given button.
   */
  private static void back(CardActivity activity, int button) {
    activity.onBackPressed();
    ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void theLocksAreWrittenIntoTheForm() {
    CardForm form = CardForm.createInstance("locks");
    CardActivity activity = toStep("locks", form, 1);
    View magic = waitForStep(activity, MagicFragment.class).getView();

    // The first Finish fails on the empty hint, with a toast and an animation on the hint field.
    shadowOf(activity).clickMenuItem(R.id.action_finish);
    assertEquals("Give the password a hint", ShadowToast.getTextOfLatestToast());
    assertFalse(shadowOf((View) magic.findViewById(R.id.magic_field_password_hint)).getAnimations().isEmpty());
    magic.findViewById(R.id.magic_select_builtin_password_hint).performClick();
    // Picks item 1 of the built-in hints; idling 200 ms lets any delayed update run before the
    // field is read.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    assertEquals("The day we met", text(magic, R.id.magic_input_password_hint));
    // With a hint set, Finish fails next on the empty password.
    shadowOf(activity).clickMenuItem(R.id.action_finish);
    assertEquals("Set the password", ShadowToast.getTextOfLatestToast());
    ((EditText) magic.findViewById(R.id.magic_input_password)).setText("0214");

    // Turning on the time lock starts the date picker for a result, and the test plays the
    // picker's part by returning a Date in the "date" extra.
    magic.findViewById(R.id.magic_switch_time_machine).performClick();
    Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals("com.cydanix.action.PICK_DATE", pick.getAction());
    Calendar date = Calendar.getInstance();
    // clear() zeroes the time of day, so the date is local midnight and the expected seconds come
    // out exact.
    date.clear();
    date.set(2030, Calendar.FEBRUARY, 14);
    shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("date", date.getTime()));
    assertEquals("Opens on 2030-02-14", text(magic, R.id.magic_value_time_machine));
    magic.findViewById(R.id.magic_switch_readonce).performClick();

    shadowOf(activity).clickMenuItem(R.id.action_finish);
    // handed on: a card with no files goes through the upload to the confirmation at once
    waitForStep(activity, ConfirmFragment.class);
    assertEquals("0214", form.password);
    assertEquals("The day we met", form.password_hint);
    assertEquals("custom", form.password_hint_type);
    // date_allow_open holds whole seconds as a string, that is, milliseconds divided by 1000.
    assertEquals("" + date.getTimeInMillis() / 1000, form.date_allow_open);
    assertEquals(Boolean.FALSE, form.destroyed);

  }

  @Test
  public void locksSwitchedOffAreCleared() {
    CardForm form = CardForm.createInstance("unlocked");
    form.password = "old";
    form.password_hint = "old hint";
    form.password_hint_type = "custom";
    form.date_allow_open = "1900000000";
    form.destroyed = false;
    CardActivity activity = toStep("unlocked", form, 1);
    View magic = waitForStep(activity, MagicFragment.class).getView();
    // These clicks turn off the password and time locks that the preset form had on.
    for (int id : new int[] {R.id.magic_switch_password, R.id.magic_switch_time_machine}) {
      magic.findViewById(id).performClick();
    }
    // Cancelling the date picker leaves the time lock off, as its Off label shows.
    shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
    assertEquals("Off", text(magic, R.id.magic_switch_time_machine_state));
    // Finish clears each lock field, the read-once flag included, to null.
    shadowOf(activity).clickMenuItem(R.id.action_finish);
    assertNull(form.password);
    assertNull(form.password_hint_type);
    assertNull(form.date_allow_open);
    assertNull(form.destroyed);
  }

  @Test
  public void theDatePickerGivesTheDateItShows() {
    // setupActivity takes the activity through create, start and resume, so its views exist.
    DatePickerActivity picker = Robolectric.setupActivity(DatePickerActivity.class);
    ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(2031, Calendar.MARCH, 3);
    picker.findViewById(R.id.date_pick).performClick();
    assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    Calendar picked = Calendar.getInstance();
    // The result carries a java.util.Date as a serializable extra under "date", the same extra
    // that the locks screen reads.
    picked.setTime((Date) shadowOf(picker).getResultIntent().getSerializableExtra("date"));
    assertEquals(2031, picked.get(Calendar.YEAR));
    assertEquals(3, picked.get(Calendar.DAY_OF_MONTH));
    assertTrue(picker.isFinishing());
  }

  @Test
  public void backFromTheLocksGoesToTheEditorWithTheForm() throws Exception {
    CardForm form = CardForm.createInstance("back");
    form.widgets.add(widget("album", "photo"));
    CardActivity activity = toStep("back", form, 1);
    waitForStep(activity, MagicFragment.class);
    activity.onBackPressed();
    EditorFragment editor = waitForStep(activity, EditorFragment.class);
    // The editor's list gets its first item back equal to the form's first widget, so going back
    // kept the form.
    assertEquals(form.widgets.get(0), ((ListView) editor.getView().findViewById(R.id.card_list)).getItemAtPosition(0));
  }

  @Test
  public void aWrittenCardIsUploadedConfirmedAndOpensWithItsLocks() throws Exception {
    CardForm form = CardForm.createInstance("round");
    Widget text = new Widget();
    text.type = "text";
    text.text = "Hello";
    form.widgets.add(text);
    form.widgets.add(widget("album", "photo"));
    form.widgets.add(widget("video", "video"));
    form.password = "secret";
    form.password_hint = "the word";
    // The locks are already set on the form, so the second pass leaves the locks screen and starts
    // the upload.
    CardActivity activity = toStep("round", form, 2);

    waitForStep(activity, ConfirmFragment.class);
    // After the upload the widgets carry server URLs, and reading them back proves that the file
    // bytes arrived.
    String photo = form.widgets.get(1).photo_urls.get(0);
    assertEquals("photo", new Scanner(new URL(photo).openStream()).next());
    assertEquals("video", new Scanner(new URL(form.widgets.get(2).video_url).openStream()).next());
    shadowOf(activity).clickMenuItem(R.id.action_next);
    assertTrue(activity.isFinishing());
    // Next ends the activity, but the card counts as written only once its status reports
    // used:true, which waitFor polls for.
    waitFor(() -> server.url("").length() > 0 && status("round").contains("\"used\":true"));

    // Reopening asks for the password the form posted; submitting it through the editor action
    // opens the viewer, which lists the widgets in form order.
    CardActivity again = openCard("round");
    EditText password = (EditText) waitForStep(again, PasswordFragment.class).getView().findViewById(R.id.magic_input_password);
    password.setText("secret");
    password.onEditorAction(0);
    ListView list = (ListView) waitForStep(again, ViewerFragment.class).getView().findViewById(R.id.card_list);
    assertEquals("Hello", ((Widget) list.getItemAtPosition(0)).text);
    assertEquals(photo, ((Widget) list.getItemAtPosition(1)).photo_urls.get(0));
  }

  /**
   * Reads the first line of the card's JSON status; a failure is rethrown as an AssertionError,
   * because the waitFor lambdas can't throw checked exceptions.
   */
  private String status(String id) {
    try {
      return new Scanner(new URL(server.url("card/" + id + "/status")).openStream()).nextLine();
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  @Test
  public void aFailedUploadResumesWithTheKeyItMade() throws Exception {
    CardForm form = CardForm.createInstance("resume");
    form.widgets.add(widget("album", "photo"));
    CardActivity activity = toStep("resume", form, 1);
    // With the server stopped, this pass starts an upload that can't finish, and the key it
    // already made for the file is kept for the resume.
    AppHost.stopServer();
    activity.getPresenter().handleEvent(51, form);
    UploadFragment upload = waitForStep(activity, UploadFragment.class);
    String key = upload.uploadedKeys.get(0);
    waitFor(() -> upload.failedView.getVisibility() == View.VISIBLE);

    // A new server takes the retry; the form's filekey and the served file must both use the first
    // key.
    server = AppHost.start();
    upload.failedView.performClick();
    waitForStep(activity, ConfirmFragment.class);
    assertEquals(key, form.widgets.get(0).filekey);
    assertEquals("photo", new Scanner(new URL(server.url("files/" + key)).openStream()).next());
  }

  @Test
  public void yesWhileUploadingStopsItAndBackGivesUpToTheLocks() throws Exception {
    CardForm form = CardForm.createInstance("cancel");
    form.widgets.add(widget("album", "photo"));
    form.widgets.add(widget("audio", "sound"));
    form.widgets.add(widget("video", "video"));
    CardActivity activity = toStep("cancel", form, 2);
    UploadFragment upload = waitForStep(activity, UploadFragment.class);
    // No lets the upload go on, and the test waits until at least one file is done so that Yes
    // interrupts it midway.
    back(activity, DialogInterface.BUTTON_NEGATIVE);
    assertTrue("no: the upload goes on", upload.uploadRequest != null);
    waitFor(() -> !upload.uploadedPaths.isEmpty());
    back(activity, DialogInterface.BUTTON_POSITIVE);
    int done = upload.uploadedPaths.size();
    // Waits a full second, then checks that no further file went up and that no card was posted.
    long end = System.currentTimeMillis() + 1000;
    waitFor(() -> System.currentTimeMillis() > end);
    assertEquals("no next file", done, upload.uploadedPaths.size());
    assertTrue("no card posted", status("cancel").contains("\"used\":false"));
    // After Yes, the failed view shows and the progress view hides; a plain Back then returns to
    // the locks with no dialog.
    assertEquals(View.VISIBLE, upload.failedView.getVisibility());
    assertEquals(View.INVISIBLE, upload.progressView.getVisibility());
    activity.onBackPressed();
    waitForStep(activity, MagicFragment.class);
  }
}
