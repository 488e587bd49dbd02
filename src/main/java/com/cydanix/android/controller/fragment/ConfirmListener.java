/*
 * Shows a long toast when confirming a card fails; success needs no action, because the confirm
 * step has already moved on by then.
 */
package com.cydanix.android.controller.fragment;

import android.content.Context;
import android.widget.Toast;

import com.cydanix.android.R;
import com.cydanix.android.model.Message;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

/**
 * Tells of a failed confirmation; by then the step has moved on.
 */
class ConfirmListener implements RequestListener<Message> {

  private final Context context;

  ConfirmListener(ConfirmFragment fragment) {
    // Needs the fragment to be attached here, since getActivity() is read; the application context
    // lets the toast show after the fragment is gone.
    context = fragment.getActivity().getApplicationContext();
  }

  @Override
  public void onRequestSuccess(Message message) {
  }

  @Override
  public void onRequestFailure(SpiceException exception) {
    Toast.makeText(context, R.string.error_confirm, Toast.LENGTH_LONG).show();
  }
}
