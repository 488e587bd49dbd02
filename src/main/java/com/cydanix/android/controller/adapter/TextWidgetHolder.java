package com.cydanix.android.controller.adapter;

import android.view.View;
import android.widget.TextView;

import java.util.Map;

/**
 * A text: shown, or typed in the editor.
 */
class TextWidgetHolder extends WidgetHolder {
  protected final TextView text;

  TextWidgetHolder(View view, Map<String, Object> extras, boolean editing) {
    super(view, extras, editing);
    text = (TextView) content();
  }

  @Override
  public void refresh() {
    text.setText(widget.text);
  }
}
