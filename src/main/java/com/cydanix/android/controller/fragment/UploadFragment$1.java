package com.cydanix.android.controller.fragment;

import android.content.DialogInterface;

/**
 * The "No" button of the cancel-upload dialog; it leaves the upload running.
 */
class UploadFragment$1 implements DialogInterface.OnClickListener {

  final UploadFragment  fragment;

  UploadFragment$1(UploadFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    /* do nothing... */
  }
}
