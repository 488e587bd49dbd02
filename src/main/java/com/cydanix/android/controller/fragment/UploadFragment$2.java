package com.cydanix.android.controller.fragment;

import android.content.DialogInterface;

/**
 * The "Yes" button of the cancel-upload dialog: it cancels the upload that is running.
 */
class UploadFragment$2 implements DialogInterface.OnClickListener {

  final UploadFragment  fragment;

  UploadFragment$2(UploadFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    if(fragment.uploadRequest != null) {
      fragment.uploadRequest.cancel();
      // Setting this to null makes a later confirmCancel discard straight away.
      fragment.uploadRequest = null;
      fragment.showFailed();
    }
  }
}
