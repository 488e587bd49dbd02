/*
 * Row holder for a text widget, and the base of the weibo holder. value and setValue choose which
 * widget field is read and written, and refresh copies that field into the view. In the editor a
 * text watcher writes every change back to the widget.
 */
package com.cydanix.android.controller.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.Map;

/**
 * A text: shown, or typed in the editor.
 */
class TextWidgetHolder extends WidgetHolder implements TextWatcher {
  protected final TextView text;

  TextWidgetHolder(View view, Map<String, Object> extras, boolean editing) {
    super(view, extras, editing);
    text = (TextView) content();
    if (editing) {
      // Only the editor writes typing back; in the viewer the text is only displayed.
      text.addTextChangedListener(this);
    }
  }

  protected String value() {
    return widget.text;
  }

  protected void setValue(String value) {
    widget.text = value;
  }

  @Override
  public void refresh() {
    // In the editor, setText also fires afterTextChanged, which writes the same value back to the
    // widget.
    text.setText(value());
  }

  @Override
  public void activate() {
    // Focus comes first because the soft keyboard is shown for the focused view.
    text.requestFocus();
    InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
  }

  @Override
  public void afterTextChanged(Editable typed) {
    setValue(typed.toString());
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }
}
