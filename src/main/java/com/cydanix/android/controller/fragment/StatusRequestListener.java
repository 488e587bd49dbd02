/*
 * Receives a card's status for its fragment: the status is stored and opened on success; on
 * failure the failed view replaces the loading view.
 */
package com.cydanix.android.controller.fragment;

import android.view.View;

import com.cydanix.android.model.Status;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

/**
 * Hands a loaded status to its fragment, or shows that loading failed.
 */
class StatusRequestListener implements RequestListener<Status> {

  private final StatusFragment fragment;

  StatusRequestListener(StatusFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onRequestSuccess(Status status) {
    // Set before openStatus, so the fragment already holds the new status when it opens it.
    fragment.status = status;
    fragment.openStatus();
  }

  @Override
  public void onRequestFailure(SpiceException exception) {
    fragment.failedView.setVisibility(View.VISIBLE);
    // INVISIBLE rather than GONE, so the loading view keeps its place in the layout.
    fragment.loadingView.setVisibility(View.INVISIBLE);
  }
}
