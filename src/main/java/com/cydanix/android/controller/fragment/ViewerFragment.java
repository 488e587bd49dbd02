/*
 * Shows the widgets of one card in a list and manages the single media player that its rows use.
 * The card comes from the arguments. onViewCreated builds a WidgetListAdapter and hands it, as
 * extras, the activity, this fragment, the file and thumbnail spice managers, a MediaService and
 * the player. onStart refreshes the visible rows, onStop resets the player and onDestroy releases
 * it. confirmClose either shows a dialog, whose close button cancels file requests and sends event
 * 146, or cancels the file requests at once.
 */
package com.cydanix.android.controller.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydanix.android.R;
import com.cydanix.android.controller.activity.CardActivity;
import com.cydanix.android.controller.activity.CardActivity.CardFragment;
import com.cydanix.android.controller.adapter.AdapterKeys;
import com.cydanix.android.controller.adapter.WidgetHolder;
import com.cydanix.android.controller.adapter.WidgetListAdapter;
import com.cydanix.android.foundation.MediaService;
import com.cydanix.android.foundation.Serializables;
import com.cydanix.android.foundation.adapter.ItemAdapter;
import com.cydanix.android.model.Card;
import com.cydanix.android.model.Widget;

import de.timroes.android.listview.EnhancedListView;

/**
 * 展示名片内容；关闭阅后即焚的名片前会提醒用户。
 */
public final class ViewerFragment
extends    CardActivity.CardFragment {

  public static final String TAG = ViewerFragment.class.getSimpleName();

  /** 名片项目列表 */
  private EnhancedListView              listView;

  /** 展示预览数据 */
  private ItemAdapter<Widget>   widgetAdapter;

  /** 当前展示的名片 */
  private Card                  card;

  /** 用于播放音频和视频 */
  private MediaService          mediaService;
  private MediaPlayer           mediaPlayer;

  public static ViewerFragment newInstance(Card card) {
    Bundle args = new Bundle();
    args.putSerializable("card", card);

    ViewerFragment fragment = new ViewerFragment();
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if(getArguments() != null) {
      card = (Card) Serializables.cast(getArguments().getSerializable("card"));
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                ViewGroup container,
                Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_viewer, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    listView = (EnhancedListView) view.findViewById(R.id.card_list);

    // The adapter and the MediaService are built anew for each view, while the player object is
    // kept.
    widgetAdapter  = new WidgetListAdapter(getActivity(), card.widgets);
    mediaService   = new MediaService(this);
    // A single player is shared by all list items through the adapter extras; it is reset when the
    // fragment stops and released when it is destroyed, so a view that returns reuses it.
    if(mediaPlayer == null) mediaPlayer = new MediaPlayer();

    // The stream type must be set before the player is prepared, so it is set here before any row
    // can start playback.
    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

    widgetAdapter.setExtra(AdapterKeys.ACTIVITY, getActivity());
    widgetAdapter.setExtra(AdapterKeys.FRAGMENT, this);
    widgetAdapter.setExtra(AdapterKeys.FILE_SPICE_MANAGER, getFileSpiceManager());
    widgetAdapter.setExtra(AdapterKeys.MEDIA_SERVICE, mediaService);
    widgetAdapter.setExtra(AdapterKeys.THUMBNAIL_SPICE_MANAGER, getThumbnailSpiceManager());
    widgetAdapter.setExtra(AdapterKeys.MEDIA_PLAYER, mediaPlayer);

    // The extras are set before the adapter is attached, so rows have them from their first bind.
    listView.setAdapter(widgetAdapter);
  }

  /**
   * 确认关闭名片
   */
  public boolean confirmClose(boolean needConfirm) {
    // With needConfirm the dialog decides; the method returns needConfirm, so true tells the
    // caller the close is left to the dialog.
    if(needConfirm) {
      new AlertDialog.Builder(getActivity())
        .setTitle(R.string.title_close_readonce)
        .setMessage(R.string.note_close_readonce)
        .setCancelable(true)
        .setPositiveButton(R.string.action_iknow, new CloseListener(this))
        .setNegativeButton(R.string.choice_stay_here, new StayListener(this))
        .create()
        .show();
    } else {
      // Cancelling can throw when the file spice manager has not been started; that is logged and
      // ignored, so closing goes on.
      try {
        getFileSpiceManager().cancelAllRequests();
      } catch (RuntimeException e) {
        Log.e(TAG, "FSM not started", e);
      }
    }

    return needConfirm;
  }

  @Override
  public void onStart() {
    super.onStart();

    /* 通知列表中的每一项 */
    for(int count = 0; count != listView.getChildCount(); ++count) {
      // Only list rows that are currently visible get refreshed; rows without a WidgetHolder tag
      // are skipped.
      WidgetHolder holder = (WidgetHolder) Serializables.cast(listView.getChildAt(count).getTag());

      if(holder != null) {
        holder.refresh();
      }
    }
  }

  @Override
  public void onStop() {
    // Resetting stops any playback once the fragment is no longer visible and returns the player
    // to its idle state for later use.
    super.onStop();

    /* 重置 mediaPlayer */
    mediaPlayer.reset();
  }

  @Override
  public void onDestroy() {
    // Release comes after onStop's reset and frees the player's resources for good.
    super.onDestroy();

    /* 释放 mediaPlayer 分配的资源 */
    mediaPlayer.release();
  }

  private static class StayListener implements DialogInterface.OnClickListener {

    final ViewerFragment  fragment;

    StayListener(ViewerFragment fragment) {
      this.fragment = fragment;
    }

    /**
     * Choosing to stay only closes the dialog; the card remains open.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
      /* do nothing... */
    }
  }

  private static class CloseListener implements DialogInterface.OnClickListener {

    final ViewerFragment  fragment;

    CloseListener(ViewerFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      // File requests are cancelled before event 146 is sent, so this card's downloads stop as
      // soon as the user confirms.
      fragment.getFileSpiceManager().cancelAllRequests();
      fragment.getPresenter().handleEvent(146);
    }
  }
}
