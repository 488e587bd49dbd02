package com.cydanix.android.controller.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.cydanix.android.R;
import com.cydanix.android.foundation.IntentSender;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.File;
import java.util.Map;

/**
 * A video: a tap downloads it, then plays it in a player.
 */
class VideoWidgetHolder extends WidgetHolder implements View.OnClickListener, RequestListener<File> {
  private final TextView label;

  VideoWidgetHolder(View view, Map<String, Object> extras, boolean editing) {
    super(view, extras, editing);
    label = (TextView) content();
    label.setOnClickListener(this);
  }

  @Override
  public void refresh() {
    label.setText(isEmpty(widget.video_url) ? R.string.widget_video_none : R.string.widget_video_play);
  }

  @Override
  public void onClick(View v) {
    if (!isEmpty(widget.video_url)) {
      fetch(widget.video_url, this);
    }
  }

  @Override
  public void onRequestSuccess(File file) {
    IntentSender intentSender = extra(AdapterKeys.INTENT_SENDER);
    intentSender.send(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "video/*"));
  }

  @Override
  public void onRequestFailure(SpiceException exception) {
  }
}
