/*
 * Exercises the card editor on a blank card. Helpers wait for the editor step, let the sliding
 * panel settle, add widgets with the panel's buttons, find each widget's row, and send swipes and
 * taps through the window as a finger would. Tests cover which buttons stay enabled, swipe to
 * remove, how each widget type is filled, the checks behind the next menu item, back handling, and
 * a picker result that arrives after the activity is recreated.
 */
package com.cydanix.android.controller.fragment;

import static com.cydanix.android.AppHost.waitForStep;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydanix.android.AppHost;
import com.cydanix.android.R;
import com.cydanix.android.controller.activity.CardActivity;
import com.cydanix.android.model.Widget;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * row reaches views through getChildAt, which holds only rows on screen, so a screen tall enough
 * for every row the tests add keeps all of them reachable.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class EditorFragmentTest {
  /**
   * The controller is kept instead of the activity, so that after a recreate get still returns the
   * current instance.
   */
  private ActivityController<CardActivity> controller;

  @Before
  public void openBlankCard() throws Exception {
    AppHost.start();
    // No card named "blank" is written here; every test expects the activity to open on the editor
    // step for it.
    controller = Robolectric.buildActivity(CardActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), CardActivity.class).putExtra("card", "blank")).setup();
  }

  private EditorFragment editor() {
    return waitForStep(controller.get(), EditorFragment.class);
  }

  private static void settle() {
    // One second of looper time lets posted and delayed work, such as animations, finish before
    // the next check.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
  }

  private SlidingUpPanelLayout panel() {
    SlidingUpPanelLayout layout = (SlidingUpPanelLayout) editor().getView().findViewById(R.id.sliding_layout);
    settle();
    for (int i = 0; i < 3; i++) {
      // computeScroll steps the panel's scroller. Three steps with idles between them let a slide
      // reach its end, so isPanelExpanded reads the settled state.
      layout.computeScroll();
      shadowOf(Looper.getMainLooper()).idle();
    }
    return layout;
  }

  private ListView list() {
    return (ListView) editor().getView().findViewById(R.id.card_list);
  }

  private Widget add(int button) {
    editor().getView().findViewById(button).performClick();
    settle();
    // The list's last item is not a widget, so the newest widget sits second to last. With two
    // widgets, getCount is 3 and the new one is at position 1.
    return (Widget) list().getItemAtPosition(list().getCount() - 2);
  }

  private View row(Widget widget) {
    ListView list = list();
    // Stops before the trailing item and compares by identity. Visible views are indexed from the
    // first visible position, so the adapter position is shifted before getChildAt; null means the
    // widget is not in the list.
    for (int i = 0; i < list.getCount() - 1; i++) {
      if (list.getItemAtPosition(i) == widget) {
        return list.getChildAt(i - list.getFirstVisiblePosition()).findViewById(R.id.widget_content);
      }
    }
    return null;
  }

  /** A finger on the activity's window: down at the first of the given places beside the view's left edge, up at the last. */
  private void touch(View view, float... xs) {
    int[] at = new int[2];
    view.getLocationInWindow(at);
    long time = SystemClock.uptimeMillis();
    for (int i = 0; i < xs.length; i++) {
      // The first place is a down and the last is an up, so two equal places make a tap. A single
      // place sends a down with no up.
      int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
      // Events share one start time and are 20 ms apart, placed at the view's vertical middle in
      // window coordinates.
      MotionEvent event = MotionEvent.obtain(time, time + 20 * i, action, at[0] + xs[i], at[1] + view.getHeight() / 2f, 0);
      // Going through the decor view lets parents such as the list see and take the gesture, as
      // they would on a device.
      controller.get().getWindow().getDecorView().dispatchTouchEvent(event);
      event.recycle();
    }
    settle();
  }

  private ShadowActivity.IntentForResult picker() {
    // Takes the next started-for-result intent off the queue, so a second call sees the next
    // intent.
    return shadowOf(controller.get()).getNextStartedActivityForResult();
  }

  @Test
  public void theButtonsAddWidgetsOnceWhereLimitedAndSwipeRemoves() {
    // A card with no widgets starts with the add panel open.
    assertTrue("an empty card opens the panel", panel().isPanelExpanded());
    int[] buttons = {R.id.media_text, R.id.media_photo, R.id.media_audio, R.id.media_video, R.id.media_location, R.id.media_sns};
    String[] types = {"text", "album", "audio", "video", "geo", "weibo"};
    for (int i = 0; i < buttons.length; i++) {
      assertEquals(types[i], add(buttons[i]).type);
    }
    View view = editor().getView();
    // Text and photo can be added again; each other type allows one widget only.
    assertTrue(view.findViewById(R.id.media_text).isEnabled() && view.findViewById(R.id.media_photo).isEnabled());
    for (int i = 2; i < buttons.length; i++) {
      assertFalse(types[i], view.findViewById(buttons[i]).isEnabled());
    }
    Widget text = (Widget) list().getItemAtPosition(0);
    Widget photo = (Widget) list().getItemAtPosition(1);
    Widget audio = (Widget) list().getItemAtPosition(2);
    // The down lands 24 px left of the row's content; the count below shows that this swipe still
    // removes the row.
    touch(row(text), -24, 100, 200, 300, 400);
    touch(row(photo), 0, 100, 200, 300, 400);
    touch(row(audio), 0, 100, 200, 300, 400);
    // Seven items before, three swipes removed: three widgets are left, plus the trailing item.
    assertEquals(4, list().getCount());
    assertEquals("video", ((Widget) list().getItemAtPosition(0)).type);
    // Removing a limited widget enables its button again.
    assertTrue(view.findViewById(R.id.media_audio).isEnabled());
  }

  @Test
  public void eachWidgetIsFilledAsItsTypeSays() throws Exception {
    Widget text = add(R.id.media_text);
    ((EditText) row(text)).setText("Hello");
    // Typing goes straight into the widget's field, with no save step.
    assertEquals("Hello", text.text);
    Widget weibo = add(R.id.media_sns);
    ((EditText) row(weibo)).setText("cydanix");
    assertEquals("cydanix", weibo.screen_name);

    Widget photo = add(R.id.media_photo);
    ShadowActivity.IntentForResult pick = picker();
    assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
    shadowOf(controller.get()).receiveResult(pick.intent, Activity.RESULT_OK, picked("photo"));
    // The picked bytes end up in the widget's own file, so the content is compared rather than the
    // path.
    assertEquals("photo", new String(Files.readAllBytes(photo.file.toPath())));
    assertNotNull(((ImageView) row(photo)).getDrawable());
    // A tap on a photo that is already filled opens the picker again.
    touch(row(photo), 50, 50);
    assertEquals(Intent.ACTION_GET_CONTENT, picker().intent.getAction());

    Widget video = add(R.id.media_video);
    pick = picker();
    // Video asks for a capture, not a pick from existing content.
    assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, pick.intent.getAction());
    shadowOf(controller.get()).receiveResult(pick.intent, Activity.RESULT_OK, picked("video"));
    assertEquals("video", new String(Files.readAllBytes(video.file.toPath())));

    Widget audio = add(R.id.media_audio);
    touch(row(audio), 50, 50);
    // The label is a sibling of the content view inside the row.
    TextView label = (TextView) ((View) row(audio).getParent()).findViewById(R.id.widget_label);
    assertEquals("Tap to stop", label.getText().toString());
    touch(row(audio), 50, 50);
    // The second tap stops the recording and leaves a file on the widget.
    assertNotNull(audio.file);

    Widget place = add(R.id.media_location);
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(39.9);
    location.setLongitude(116.4);
    LocationManager locationManager = (LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE);
    // The simulated fix is delivered through the looper; the idle lets it reach the widget, which
    // keeps its coordinates as strings.
    shadowOf(locationManager).simulateLocation(location);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("39.9", place.latitude);
    assertEquals("116.4", place.longitude);
  }

  /** What a picker hands back: the address of the media that it made. */
  private static Intent picked(String content) throws Exception {
    // A real file, so the editor can read the bytes back from the file address it is handed.
    File file = File.createTempFile("picked", ".bin");
    Files.write(file.toPath(), content.getBytes());
    return new Intent().setData(Uri.fromFile(file));
  }

  @Test
  public void nextWantsWidgetsAndEachOneFilled() {
    // Closing the panel first shows that the empty-card check opens it again.
    panel().collapsePanel();
    assertFalse(panel().isPanelExpanded());
    shadowOf(controller.get()).clickMenuItem(R.id.action_next);
    assertEquals("Add something to the card first", ShadowToast.getTextOfLatestToast());
    assertTrue(panel().isPanelExpanded());

    // Sets the field directly, because the check reads the widget and not the view.
    add(R.id.media_text).text = "filled";
    Widget blank = add(R.id.media_text);
    shadowOf(controller.get()).clickMenuItem(R.id.action_next);
    assertEquals("This part is still empty", ShadowToast.getTextOfLatestToast());
    // Lets the shake start before the row's animations are read.
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse("shaken", shadowOf((View) row(blank).getParent()).getAnimations().isEmpty());
    blank.text = "filled too";
    shadowOf(controller.get()).clickMenuItem(R.id.action_next);
    // Once every widget is filled, next moves on to the magic step.
    waitForStep(controller.get(), MagicFragment.class);
  }

  @Test
  public void backClosesThePanelThenAsksBeforeThrowingTheCardAway() {
    assertTrue(panel().isPanelExpanded());
    controller.get().onBackPressed();
    // With the panel open, the first back only closes it.
    assertFalse(panel().isPanelExpanded());
    add(R.id.media_text);
    panel().collapsePanel();
    // Called again only to let the collapse settle before back is pressed.
    panel();
    controller.get().onBackPressed();
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // "No" keeps the card open; "yes" below throws it away and finishes.
    assertFalse("no", controller.get().isFinishing());
    controller.get().onBackPressed();
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue("yes", controller.get().isFinishing());
  }

  @Test
  public void anEmptyCardClosesOnBack() {
    panel().collapsePanel();
    panel();
    // With nothing on the card, back finishes without a dialog.
    controller.get().onBackPressed();
    assertTrue(controller.get().isFinishing());
  }

  @Test
  public void aPickerKeepsItsWidgetAcrossARestart() throws Exception {
    add(R.id.media_text).text = "first";
    add(R.id.media_video);
    ShadowActivity.IntentForResult record = picker();
    // The result arrives at the new instance, so the widget waiting for it must outlive the old
    // one.
    controller.recreate();
    shadowOf(controller.get()).receiveResult(record.intent, Activity.RESULT_OK, picked("video"));
    assertEquals("first", ((Widget) list().getItemAtPosition(0)).text);
    // The text widget kept its content and the video widget got the picked file.
    assertNotNull(((Widget) list().getItemAtPosition(1)).file);
  }
}
