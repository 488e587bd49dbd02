package com.cydanix.android.controller.fragment;

import android.content.DialogInterface;

/**
 * Positive button of the discard prompt; confirms dropping the card.
 */
class EditorFragment$2
  implements DialogInterface.OnClickListener
{
  final EditorFragment fragment;

  EditorFragment$2(EditorFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    this.fragment.discardCard();
  }
}
