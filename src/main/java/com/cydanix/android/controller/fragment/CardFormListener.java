package com.cydanix.android.controller.fragment;

import com.cydanix.android.model.Message;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

/**
 * Ends the upload step once the card's content is sent.
 */
class CardFormListener implements RequestListener<Message> {

  private final UploadFragment fragment;

  CardFormListener(UploadFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onRequestSuccess(Message message) {
    if (!fragment.isAdded()) {
      return; // the upload was given up
    }
    // Reached only while the fragment is still added, so finishing never acts on a detached
    // fragment.
    fragment.finish();
  }

  @Override
  public void onRequestFailure(SpiceException exception) {
    fragment.showFailed();
  }
}
