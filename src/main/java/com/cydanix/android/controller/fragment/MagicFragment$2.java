package com.cydanix.android.controller.fragment;

import android.content.DialogInterface;

/**
 * Handles a pick from the built-in hint list.
 */
class MagicFragment$2
  implements DialogInterface.OnClickListener
{
  final MagicFragment fragment;
  final String[] items;

  MagicFragment$2(MagicFragment fragment, String[] items)
  {
    this.fragment = fragment;
    this.items = items;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // The last entry lets the user type a custom hint.
    if (which == this.items.length - 1) {
      // Selecting the whole existing hint lets the user type over it.
      this.fragment.passwordHintInput.requestFocusFromTouch();
      this.fragment.passwordHintInput.setSelection(0, this.fragment.passwordHintInput.getText().length());
      MagicFragment.showKeyboard(this.fragment, this.fragment.passwordHintInput);
    } else {
      // A built-in hint is filled in and focus moves on to the password, with its text selected
      // for overwriting.
      String text = this.items[which];
      this.fragment.passwordHintInput.setText(text);
      this.fragment.passwordInput.requestFocusFromTouch();
      this.fragment.passwordInput.setSelection(0, this.fragment.passwordInput.getText().length());
      MagicFragment.showKeyboard(this.fragment, this.fragment.passwordInput);
    }
  }
}
