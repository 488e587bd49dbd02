/*
 * Receives a card download for its fragment. A returned card is stored on the fragment and then
 * goes to the error path or the done path, depending on whether it carries a message. A failed
 * request swaps the loading view for the failed view.
 */
package com.cydanix.android.controller.fragment;

import android.view.View;

import com.cydanix.android.model.Card;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

/**
 * Hands a downloaded card to its fragment; a card that carries a message is an error.
 */
class DownloadListener implements RequestListener<Card> {

  private final DownloadFragment fragment;

  DownloadListener(DownloadFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onRequestSuccess(Card card) {
    // Stored in both cases, so the fragment holds the card, message included, whichever method
    // runs next.
    fragment.card = card;
    if (card.message != null) {
      fragment.handleDownloadError();
    } else {
      fragment.notifyDownloadDone();
    }
  }

  @Override
  public void onRequestFailure(SpiceException exception) {
    fragment.failedView.setVisibility(View.VISIBLE);
    fragment.loadingView.setVisibility(View.INVISIBLE);
  }
}
