package com.cydanix.android.controller.fragment;

import static com.cydanix.android.AppHost.openCard;
import static com.cydanix.android.AppHost.waitFor;
import static com.cydanix.android.AppHost.waitForStep;
import static com.cydanix.android.AppHost.writeCard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydanix.android.AppHost;
import com.cydanix.android.R;
import com.cydanix.android.controller.activity.CardActivity;
import com.cydanix.android.model.CardForm;
import com.cydanix.android.model.Widget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;

import stub.CardServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class ViewerFragmentTest {
  private CardServer server;

  @Before
  public void startHost() throws Exception {
    server = AppHost.start();
    // Every data source reports 1000 ms of media and no preparation delay, so the player can play
    // any address it is given.
    ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
  }

  private static Widget widget(String type) {
    // Widgets start bare, so each one sets only the fields its type reads.
    Widget widget = new Widget();
    widget.type = type;
    return widget;
  }

  private View row(CardActivity activity, int position) {
    // Waits for the viewer on each call. The child index matches the list position only while the
    // list is at its top, which the tall screen keeps for seven rows.
    return ((ListView) waitForStep(activity, ViewerFragment.class).getView().findViewById(R.id.card_list)).getChildAt(position)
        .findViewById(R.id.widget_content);
  }

  private static String text(View view) {
    return ((TextView) view).getText().toString();
  }

  private Intent tapOpens(CardActivity activity, View view) {
    view.performClick();
    // The start may come on a later looper pass, so the test waits for a queued intent before it
    // takes one.
    waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
    return shadowOf(activity).getNextStartedActivity();
  }

  @Test
  public void showsEachTypeOfWidget() throws Exception {
    server.putFile("photo.png", new byte[] {(byte) 0x89, 'P', 'N', 'G'});
    server.putFile("clip.mp4", new byte[] {1, 2, 3});
    server.putFile("song.3gp", new byte[] {4, 5, 6});
    CardForm form = CardForm.createInstance("full");
    form.widgets = new ArrayList<>(Arrays.asList(widget("text"), widget("weibo"), widget("album"),
        widget("video"), widget("audio"), widget("geo"), widget("ad")));
    form.widgets.get(0).text = "Happy birthday";
    form.widgets.get(1).screen_name = "cydanix";
    form.widgets.get(2).setRemoteURL(server.url("files/photo.png"));
    form.widgets.get(3).setRemoteURL(server.url("files/clip.mp4"));
    form.widgets.get(4).setRemoteURL(server.url("files/song.3gp"));
    form.widgets.get(5).latitude = "39.9";
    form.widgets.get(5).longitude = "116.4";
    form.widgets.get(6).wording = "Make your own";
    form.widgets.get(6).url = "http://example.com/cards";
    writeCard("full", form);
    CardActivity activity = openCard("full");

    assertEquals("Happy birthday", text(row(activity, 0)));
    // The weibo row shows the screen name with "@" in front.
    assertEquals("@cydanix", text(row(activity, 1)));
    assertEquals("http://weibo.com/n/cydanix", tapOpens(activity, row(activity, 1)).getDataString());
    // The photo is fetched and decoded after the step shows, so the test waits for a bitmap
    // drawable.
    waitFor(() -> ((ImageView) row(activity, 2)).getDrawable() instanceof BitmapDrawable);
    Intent video = tapOpens(activity, row(activity, 3));
    assertEquals("video/*", video.getType());
    // The video is opened by type, with a data path that keeps the served file's extension.
    assertTrue(video.getData().getPath().endsWith(".mp4"));
    row(activity, 4).performClick();
    MediaPlayer player = (MediaPlayer) findPlayer(activity);
    waitFor(player::isPlaying);
    // While audio plays, the row's label offers to stop it.
    assertEquals("Tap to stop", text(((View) row(activity, 4).getParent()).findViewById(R.id.widget_label)));
    assertEquals("Place: 39.9, 116.4", text(row(activity, 5)));
    // A tap on the place opens a geo address with the coordinates both as the point and as the
    // query.
    assertEquals("geo:39.9,116.4?q=39.9,116.4", tapOpens(activity, row(activity, 5)).getDataString());
    assertEquals("Make your own", text(row(activity, 6)));
    assertEquals("http://example.com/cards", tapOpens(activity, row(activity, 6)).getDataString());
  }

  private static Object findPlayer(CardActivity activity) throws Exception {
    // The private player is read by reflection, because the audio row drives it and the test has
    // no other handle on it.
    java.lang.reflect.Field field = ViewerFragment.class.getDeclaredField("mediaPlayer");
    field.setAccessible(true);
    return field.get(waitForStep(activity, ViewerFragment.class));
  }

  @Test
  public void aMissingAddressFetchesNothing() throws Exception {
    CardForm form = CardForm.createInstance("bare");
    form.widgets = new ArrayList<>(Arrays.asList(widget("video"), widget("audio"), widget("album")));
    // Audio gets an empty address while video and album have none at all, so both the empty case
    // and the unset case are covered.
    form.widgets.get(1).audio_url = "";
    writeCard("bare", form);
    CardActivity activity = openCard("bare");

    assertEquals("No video", text(row(activity, 0)));
    row(activity, 0).performClick();
    row(activity, 1).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // Neither tap may start an activity or play anything.
    assertNull(shadowOf(activity).getNextStartedActivity());
    assertFalse(((MediaPlayer) findPlayer(activity)).isPlaying());
    assertNull(((ImageView) row(activity, 2)).getDrawable());
  }

  @Test
  public void aReadOnceCardAsksBeforeClosingAndIsGoneAfter() throws Exception {
    CardForm form = CardForm.createInstance("once");
    form.destroyed = false;
    writeCard("once", form);
    ActivityController<CardActivity> controller = Robolectric.buildActivity(CardActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), CardActivity.class).putExtra("card", "once")).setup();
    waitForStep(controller.get(), ViewerFragment.class);
    // The checks below run on a new instance, so the read-once prompt must rest on state that
    // outlived the old one.
    CardActivity activity = controller.recreate().get();

    activity.onBackPressed();
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // "No" keeps the viewer open; "yes" below closes it.
    assertFalse("stay here", activity.isFinishing());
    activity.onBackPressed();
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(activity.isFinishing());

    // Opening the same card again shows the destroyed step, so the read spent the card.
    assertNotNull(waitForStep(openCard("once"), DestroyedFragment.class));
  }

  @Test
  public void anyOtherCardClosesAtOnce() throws Exception {
    // Without destroyed set, back closes the viewer and shows no dialog.
    writeCard("plain", CardForm.createInstance("plain"));
    CardActivity activity = openCard("plain");
    waitForStep(activity, ViewerFragment.class);
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
  }
}
