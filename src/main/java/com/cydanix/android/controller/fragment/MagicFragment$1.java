package com.cydanix.android.controller.fragment;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows the soft keyboard for one view, posted after a short delay.
 */
class MagicFragment$1
  implements Runnable
{
  final MagicFragment fragment;
  final View view;

  MagicFragment$1(MagicFragment fragment, View view)
  {
    this.fragment = fragment;
    this.view = view;
  }

  @Override
  public void run()
  {
    InputMethodManager imm = (InputMethodManager)this.fragment.getActivity().getSystemService("input_method");
    // Flag 1 is SHOW_IMPLICIT.
    imm.showSoftInput(this.view, 1);
  }
}
