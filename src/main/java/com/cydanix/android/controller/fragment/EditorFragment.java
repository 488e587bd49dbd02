/*
 * Lets the user build a card as an ordered list of typed widgets, added from buttons in a
 * sliding-up media panel and removed by swiping a row away. The CardForm comes from the arguments
 * or from saved state, and the WidgetEditAdapter built over its widget list is handed the
 * activity, fragment, MediaService, IntentSender and MediaPlayer as extras so rows can capture and
 * play media. MediaService results come back through deliverFile, deliverLocation and
 * deliverError, which write into the widget at the given index and refresh its row when that row
 * is on screen. A main-looper Handler runs delayed UI steps: scrolling to and activating a new
 * widget, shaking one that lacks content, and expanding the panel when the list is empty. The next
 * action checks that every widget has content before handing the form to the presenter.
 */
package com.cydanix.android.controller.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.cydanix.android.R;
import com.cydanix.android.controller.activity.CardActivity;
import com.cydanix.android.controller.activity.CardActivity.CardFragment;
import com.cydanix.android.controller.adapter.AdapterKeys;
import com.cydanix.android.controller.adapter.WidgetHolder;
import com.cydanix.android.controller.adapter.WidgetEditAdapter;
import com.cydanix.android.foundation.IntentSender;
import com.cydanix.android.foundation.MediaCallback;
import com.cydanix.android.foundation.MediaService;
import com.cydanix.android.foundation.Serializables;
import com.cydanix.android.foundation.ViewUtils;
import com.cydanix.android.foundation.adapter.ItemAdapter;
import com.cydanix.android.model.CardForm;
import com.cydanix.android.model.Status;
import com.cydanix.android.model.Widget;

import de.timroes.android.listview.EnhancedListView;

import java.io.File;
import java.util.Iterator;

public final class EditorFragment extends CardActivity.CardFragment
  implements Handler.Callback, View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, MediaCallback, EnhancedListView.OnDismissCallback
{
  public static final String TAG = EditorFragment.class.getSimpleName();
  /**
   * Saved-state keys; KEY_CARD holds cardId, which is set only in submitCard.
   */
  private static final String KEY_CARDFORM = TAG + ".cardform";
  private static final String KEY_CARD = TAG + ".card";
  /**
   * Supplies the id for a fresh CardForm when neither the arguments nor saved state provide one.
   */
  private Status status;
  private CardForm cardForm;
  private ItemAdapter<Widget> widgetList;
  private MediaService mediaService;
  private IntentSender intentSender;
  private MediaPlayer mediaPlayer;
  private SlidingUpPanelLayout slidingLayout;
  private EnhancedListView cardList;
  private TextView panelTitle;
  private ImageView textButton;
  private ImageView photoButton;
  private ImageView audioButton;
  private ImageView videoButton;
  private ImageView locationButton;
  private ImageView snsButton;
  private ViewGroup footerView;
  private String cardId;
  /**
   * Bound to the main looper with this fragment as callback, so handleMessage runs on the UI
   * thread; messages are posted by addWidget, validateWidgets and updateMediaButtons.
   */
  private Handler handler = new Handler(Looper.getMainLooper(), this);

  /**
   * The "status" and "cardform" argument keys are read back in onCreate; a null form makes
   * onViewCreated create a new one from the status id.
   */
  public static EditorFragment newInstance(Status status, CardForm form) {
    EditorFragment fragment = new EditorFragment();
    Bundle bundle = new Bundle();
    bundle.putSerializable("status", status);
    bundle.putSerializable("cardform", form);
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * Records the form's id as cardId, which is kept in saved state, before passing the form to the
   * presenter with event 51.
   */
  public void submitCard()
  {
    this.cardId = this.cardForm.id;
    getPresenter().handleEvent(51, this.cardForm);
  }

  /**
   * Sends event 49 with no payload; reached from the Yes button of the back-press dialog.
   */
  public void discardCard()
  {
    getPresenter().handleEvent(49);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_editor, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    this.slidingLayout = ((SlidingUpPanelLayout)view.findViewById(R.id.sliding_layout));
    this.panelTitle = ((TextView)view.findViewById(R.id.media_panel_title));
    this.cardList = ((EnhancedListView)view.findViewById(R.id.card_list));
    this.textButton = ((ImageView)view.findViewById(R.id.media_text));
    this.photoButton = ((ImageView)view.findViewById(R.id.media_photo));
    this.audioButton = ((ImageView)view.findViewById(R.id.media_audio));
    this.videoButton = ((ImageView)view.findViewById(R.id.media_video));
    this.locationButton = ((ImageView)view.findViewById(R.id.media_location));
    this.snsButton = ((ImageView)view.findViewById(R.id.media_sns));
    if (savedInstanceState != null)
    {
      // Saved state wins over the arguments read in onCreate(), so edits made before a configuration
      // change are kept.
      this.cardForm = ((CardForm)Serializables.cast(savedInstanceState.getSerializable(KEY_CARDFORM)));
      this.cardId = savedInstanceState.getString(KEY_CARD);
    }
    // Reached when neither the arguments nor saved state gave a form, so status must have come
    // from the arguments.
    if (this.cardForm == null)
      this.cardForm = CardForm.createInstance(this.status.id);
    this.textButton.setOnClickListener(this);
    this.photoButton.setOnClickListener(this);
    this.audioButton.setOnClickListener(this);
    this.videoButton.setOnClickListener(this);
    this.locationButton.setOnClickListener(this);
    this.snsButton.setOnClickListener(this);
    this.panelTitle.setOnClickListener(this);
    // Built only after the form is settled, so the adapter shows restored widgets after a
    // configuration change.
    this.widgetList = new WidgetEditAdapter(getActivity(), this.cardForm.widgets);
    this.mediaService = new MediaService(this);
    this.mediaService.setCallback(this);
    // savedInstanceState is null on first creation and non-null after recreation.
    this.mediaService.restoreState(savedInstanceState);
    this.intentSender = new IntentSender(getActivity());
    // Kept while the fragment object lives, even if its view is recreated; it is released only in
    // onDestroy.
    if (this.mediaPlayer == null)
      this.mediaPlayer = new MediaPlayer();
    this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    this.widgetList.setExtra(AdapterKeys.ACTIVITY, getActivity());
    this.widgetList.setExtra(AdapterKeys.FRAGMENT, this);
    this.widgetList.setExtra(AdapterKeys.MEDIA_SERVICE, this.mediaService);
    this.widgetList.setExtra(AdapterKeys.SPICE_MANAGER, getJacksonSpiceManager());
    this.widgetList.setExtra(AdapterKeys.INTENT_SENDER, this.intentSender);
    this.widgetList.setExtra(AdapterKeys.MEDIA_PLAYER, this.mediaPlayer);
    // Inflated with no parent; tapping or focusing it opens the media panel.
    this.footerView = ((ViewGroup)getLayoutInflater(savedInstanceState).inflate(R.layout.widget_edit_footer, null));
    this.cardList.addFooterView(this.footerView);
    this.cardList.setAdapter(this.widgetList);
    this.cardList.setDismissCallback(this);
    // A swiped-away row is removed through onDismiss.
    this.cardList.enableSwipeToDismiss();
    this.footerView.setOnClickListener(this);
    this.footerView.setOnFocusChangeListener(this);
    this.cardList.setOnItemClickListener(this);
    this.cardList.setOnItemLongClickListener(this);
    this.slidingLayout.setEnableDragViewTouchEvents(true);
  }

  @Override
  public EnhancedListView.Undoable onDismiss(EnhancedListView listView, int position)
  {
    // Focus is cleared first so no row keeps focus while its item leaves the list. Returning null
    // offers no Undoable. updateMediaButtons then re-enables a single-use button whose widget was
    // removed, and expands the panel if the list became empty.
    this.cardList.clearFocus();
    this.widgetList.remove(position);
    updateMediaButtons();
    return null;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Cancelled results are dropped. MediaService turns the request code into a code that the
    // IntentSender then handles.
    if (resultCode == Activity.RESULT_OK) {
      int code = this.mediaService.handleResult(requestCode, data);
      this.intentSender.handleResult(code, resultCode, data);
    }
  }

  @Override
  public void deliverFile(File file, int widgetIndex)
  {
    // widgetIndex is the position in the form's list. getViewAt returns null for a row that is not
    // on screen, and then only the model is updated.
    Widget widget = this.cardForm.widgets.get(widgetIndex);
    widget.file = file;
    View view = ViewUtils.getViewAt(this.cardList, widgetIndex);
    if (view != null)
      ((WidgetHolder)view.getTag()).refresh();
  }

  @Override
  public void deliverLocation(Location location, int widgetIndex)
  {
    Widget widget = this.cardForm.widgets.get(widgetIndex);
    // Coordinates are stored as decimal strings, e.g. latitude 31.5 becomes "31.5".
    widget.latitude = Double.toString(location.getLatitude());
    widget.longitude = Double.toString(location.getLongitude());
    View view = ViewUtils.getViewAt(this.cardList, widgetIndex);
    if (view != null)
      ((WidgetHolder)view.getTag()).refresh();
  }

  @Override
  public void deliverError(Exception ex)
  {
    // Every media error shows the same blank-media toast, and the exception text is not shown.
    getCardActivity().trackToast(Toast.makeText(getActivity(), R.string.error_blank_media, Toast.LENGTH_LONG)).show();
  }

  /**
   * Enables all four single-use buttons, then disables each one whose type is already present; the
   * text and photo buttons are never touched. Example: widgets [text, audio, geo] leave audio and
   * location disabled and video and weibo enabled. An empty list posts message 40981, which
   * expands the panel.
   */
  public void updateMediaButtons()
  {
    Iterator<Widget> iterator;
    this.audioButton.setEnabled(true);
    this.videoButton.setEnabled(true);
    this.snsButton.setEnabled(true);
    this.locationButton.setEnabled(true);
    Widget widget = null;
    iterator = this.cardForm.widgets.iterator();
    // Video, audio, location and weibo may each be added only once per card.
    while (iterator.hasNext()) {
      widget = iterator.next();
      if ("video".equals(widget.type))
        videoButton.setEnabled(false);
      else if ("audio".equals(widget.type))
        audioButton.setEnabled(false);
      else if ("weibo".equals(widget.type))
        snsButton.setEnabled(false);
      else if ("geo".equals(widget.type))
        locationButton.setEnabled(false);
    }
    if (widgetList.getCount() == 0)
      handler.sendEmptyMessage(40981);
  }

  /**
   * Appends a widget of the given type. A focused footer only has its focus cleared, and
   * onFocusChange then collapses the panel; otherwise the panel is collapsed here. A pending
   * scroll message is dropped so that only the latest add scrolls: 100 ms later the list jumps to
   * its last row, and after another 100 ms that row is activated.
   */
  public void addWidget(String type)
  {
    Widget widget = new Widget();
    widget.type = type;
    widgetList.add(widget);
    if (footerView.hasFocus())
      footerView.clearFocus();
    else
      slidingLayout.collapsePanel();
    handler.removeMessages(40976);
    handler.sendMessageDelayed(handler.obtainMessage(40976, widget), 100L);
    updateMediaButtons();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    inflater.inflate(R.menu.next, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int id = item.getItemId();
    boolean ok = true;
    // The card is submitted only when validation passes; the item counts as handled either way.
    if (id == R.id.action_next) {
      if (validateWidgets())
        submitCard();
    } else
      ok = super.onOptionsItemSelected(item);
    return ok;
  }

  /**
   * An empty card shows a toast, expands the panel and returns false. Otherwise the loop stops at
   * the first widget without content, or returns true once every widget has content. Example:
   * [filled text, empty audio, geo] stops at index 1, selects row 1 and posts 40978 with arg1 = 1
   * to shake it.
   */
  public boolean validateWidgets()
  {
    boolean valid = false;
    if (cardForm.widgets.size() == 0)
    {
      getCardActivity().trackToast(Toast.makeText(getActivity(), R.string.error_blank_card, Toast.LENGTH_LONG)).show();
      slidingLayout.expandPanel();
      valid = false;
    }
    else
    {
      Iterator<Widget> iterator = cardForm.widgets.iterator();
      Widget widget;
      do
      {
        if (!iterator.hasNext())
          return true;
        widget = iterator.next();
      }
      while (widget.hasContent());
      getCardActivity().trackToast(Toast.makeText(getActivity(), R.string.error_blank_media, Toast.LENGTH_LONG)).show();
      int index = cardForm.widgets.indexOf(widget);
      cardList.setSelection(index);
      handler.obtainMessage(40978, index, 0).sendToTarget();
      valid = false;
    }
    return valid;
  }

  /**
   * Returns true when the press is handled here. An expanded panel is collapsed first. A card with
   * widgets asks for confirmation, and Yes discards it through event 49. An empty card returns
   * false so the caller can handle back normally.
   */
  public boolean handleBackPress()
  {
    boolean consumed = true;
    if (slidingLayout.isPanelExpanded())
    {
      slidingLayout.collapsePanel();
      consumed = true;
    }
    else
    {
      if (cardForm.widgets.size() > 0)
      {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.title_alert_cancellation)
               .setMessage(R.string.note_alert_cancellation)
               .setCancelable(true)
               .setPositiveButton(R.string.choice_yes, new DiscardListener(this))
               .setNegativeButton(R.string.choice_no, new KeepEditingListener(this))
               .create()
               .show();
        consumed = true;
      }
      else
      {
        consumed = false;
      }
    }
    return consumed;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    // Without arguments, status and cardForm stay null until onViewCreated.
    if (getArguments() != null) {
      this.status = ((Status)Serializables.cast(getArguments().getSerializable("status")));
      this.cardForm = ((CardForm)Serializables.cast(getArguments().getSerializable("cardform")));
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // Saves the media service state, the form and cardId, all read back in onViewCreated.
    this.mediaService.saveState(outState);
    outState.putSerializable(KEY_CARDFORM, this.cardForm);
    outState.putString(KEY_CARD, this.cardId);
  }

  @Override
  public void onStart()
  {
    super.onStart();
    // Stops any playback or work bound to visible rows when the fragment stops; rows without a
    // holder tag are skipped.
    for (int i = 0; i != this.cardList.getChildCount(); i++) {
      WidgetHolder holder = (WidgetHolder)Serializables.cast(this.cardList.getChildAt(i).getTag());
      if (holder != null)
        holder.stop();
    }
  }

  @Override
  public void onResume()
  {
    super.onResume();
    updateMediaButtons();
  }

  @Override
  public void onStop()
  {
    super.onStop();
    // Stopping resets the shared player and drops a pending scroll-to-new-widget step.
    this.mediaPlayer.reset();
    this.handler.removeMessages(40976);
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // Releases the player created in onViewCreated; it is done with after this.
    this.mediaPlayer.release();
  }

  @Override
  public void onClick(View v)
  {
    // Each media button adds a widget type string, the same strings that updateMediaButtons
    // checks; the photo button adds "album".
    switch (v.getId()) {
    case R.id.media_text:
      addWidget("text");
      break;
    case R.id.media_photo:
      addWidget("album");
      break;
    case R.id.media_audio:
      addWidget("audio");
      break;
    case R.id.media_video:
      addWidget("video");
      break;
    case R.id.media_location:
      addWidget("geo");
      break;
    case R.id.media_sns:
      addWidget("weibo");
      break;
    case R.id.media_panel_title:
    case R.id.media_footer:
      // The panel title and the footer both clear any focused row, then open the panel.
      View focus = this.cardList.getFocusedChild();
      if (focus != null)
        focus.clearFocus();
      if (!this.slidingLayout.isPanelExpanded())
        this.slidingLayout.expandPanel();
    }
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus)
  {
    // Footer focus drives the panel: gaining focus expands it and losing focus collapses it, which
    // addWidget relies on.
    switch (v.getId()) {
    case R.id.media_footer:
      if (hasFocus)
      {
        if (!this.slidingLayout.isPanelExpanded())
          this.slidingLayout.expandPanel();
      } else if (this.slidingLayout.isPanelExpanded())
        this.slidingLayout.collapsePanel();
      break;
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // A row tap is forwarded to its holder's content view only when the holder is an
    // OnClickListener; other rows ignore taps.
    WidgetHolder holder = (WidgetHolder)Serializables.cast(view.getTag());
    if ((holder instanceof View.OnClickListener))
      ((View.OnClickListener)holder).onClick(view.findViewById(R.id.widget_content));
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
  {
    boolean consumed = false;
    WidgetHolder holder = (WidgetHolder)Serializables.cast(view.getTag());
    // Returns false, so the list does not consume the long press, unless the holder handles it.
    if ((holder instanceof View.OnLongClickListener))
      consumed = ((View.OnLongClickListener)holder).onLongClick(view.findViewById(R.id.widget_content));
    return consumed;
  }

  @Override
  public boolean handleMessage(Message msg)
  {
    boolean consumed = true;
    View view;
    switch (msg.what) {
    case 40976:
      // Scroll to the newly added widget, then activate it shortly after.
      cardList.setSelection(cardList.getCount() - 1);
      handler.sendMessageDelayed(Message.obtain(handler, 40977), 100L);
      break;
    case 40977:
      // The last row is where addWidget appended the new widget.
      view = ViewUtils.getViewAt(cardList, widgetList.getCount() - 1);
      if (view != null)
        ((WidgetHolder)view.getTag()).activate();
      break;
    case 40978:
      // Shake the widget that still lacks content.
      view = ViewUtils.getViewAt(cardList, msg.arg1);
      if (view != null)
        view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake));
      break;
    case 40981:
    {
      // Posted by updateMediaButtons when the list is empty, inviting the user to add a widget.
      slidingLayout.expandPanel();
      break;
    }
    default:
      consumed = false;
    }
    return consumed;
  }

  /**
   * Handles No in the back-press dialog: nothing changes and the dialog closes itself.
   */
  private static class KeepEditingListener
    implements DialogInterface.OnClickListener
  {
    final EditorFragment fragment;

    KeepEditingListener(EditorFragment fragment)
    {
      this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }
  }

  /**
   * Handles Yes in the back-press dialog by discarding the card.
   */
  private static class DiscardListener
    implements DialogInterface.OnClickListener
  {
    final EditorFragment fragment;

    DiscardListener(EditorFragment fragment)
    {
      this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
      this.fragment.discardCard();
    }
  }
}
