package com.cydanix.android.controller.fragment;

import android.content.DialogInterface;

/**
 * The "stay here" button: the card stays open.
 */
class ViewerFragment$1 implements DialogInterface.OnClickListener {

  final ViewerFragment  fragment;

  ViewerFragment$1(ViewerFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    /* do nothing... */
  }
}
