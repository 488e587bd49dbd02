/*
 * Row holder for an ad widget. It shows the ad's wording, and outside the editor a tap sends a
 * view intent for the widget's URL through the shared IntentSender extra.
 */
package com.cydanix.android.controller.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.cydanix.android.foundation.IntentSender;

import java.util.Map;

/**
 * An advertisement: its wording, and a tap opens its page.
 */
class AdWidgetHolder extends WidgetHolder implements View.OnClickListener {
  private final TextView wording;

  AdWidgetHolder(View view, Map<String, Object> extras, boolean editing) {
    super(view, extras, editing);
    wording = (TextView) content();
    // In the editor no listener is set, so a tap never leaves the editor for the ad page.
    if (!editing) {
      wording.setOnClickListener(this);
    }
  }

  @Override
  public void refresh() {
    wording.setText(widget.wording);
  }

  @Override
  public void onClick(View v) {
    // A null or empty URL makes the tap do nothing.
    if (!isEmpty(widget.url)) {
      IntentSender intentSender = extra(AdapterKeys.INTENT_SENDER);
      intentSender.send(new Intent(Intent.ACTION_VIEW, Uri.parse(widget.url)));
    }
  }
}
