package com.cydanix.android.controller.fragment;

import android.content.DialogInterface;

class ViewerFragment$2 implements DialogInterface.OnClickListener {

  final ViewerFragment  fragment;

  ViewerFragment$2(ViewerFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    fragment.getFileSpiceManager().cancelAllRequests();
    fragment.getPresenter().handleEvent(146);
  }
}
