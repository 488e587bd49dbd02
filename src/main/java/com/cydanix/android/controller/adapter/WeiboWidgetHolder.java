/*
 * A text holder bound to the widget's screen_name instead of its text. The editor edits the bare
 * name; the viewer shows it with an @ prefix, and a tap opens the profile page.
 */
package com.cydanix.android.controller.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.cydanix.android.foundation.IntentSender;

import java.util.Map;

/**
 * A weibo name: a tap opens its profile page; typed in the editor.
 */
class WeiboWidgetHolder extends TextWidgetHolder implements View.OnClickListener {

  WeiboWidgetHolder(View view, Map<String, Object> extras, boolean editing) {
    super(view, extras, editing);
    if (!editing) {
      text.setOnClickListener(this);
    }
  }

  @Override
  protected String value() {
    return widget.screen_name;
  }

  @Override
  protected void setValue(String value) {
    widget.screen_name = value;
  }

  @Override
  public void refresh() {
    if (editing) {
      super.refresh();
    } else {
      // An empty name shows nothing rather than a lone @.
      text.setText(isEmpty(widget.screen_name) ? "" : "@" + widget.screen_name);
    }
  }

  @Override
  public void onClick(View v) {
    if (editing) {
      activate();
    } else if (!isEmpty(widget.screen_name)) {
      IntentSender intentSender = extra(AdapterKeys.INTENT_SENDER);
      // The name is URL-encoded so that spaces or non-ASCII characters still form a valid path
      // segment.
      intentSender.send(new Intent(Intent.ACTION_VIEW, Uri.parse("http://weibo.com/n/" + Uri.encode(widget.screen_name))));
    }
  }
}
