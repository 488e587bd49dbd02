package com.cydanix.android.controller.fragment;

import android.content.DialogInterface;

/**
 * Negative button of the discard prompt; it does nothing, so the dialog just closes and editing
 * continues.
 */
class EditorFragment$1
  implements DialogInterface.OnClickListener
{
  final EditorFragment fragment;

  EditorFragment$1(EditorFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
  }
}
