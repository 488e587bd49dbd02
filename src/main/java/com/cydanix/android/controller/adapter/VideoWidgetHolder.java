/*
 * Row holder for a video widget. In the viewer a tap downloads the video URL through the file
 * spice manager, and onRequestSuccess hands the local file to a player app through the
 * IntentSender extra. In the editor, activate asks MediaService to record a video for this row's
 * position.
 */
package com.cydanix.android.controller.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.cydanix.android.R;
import com.cydanix.android.foundation.IntentSender;
import com.cydanix.android.foundation.MediaService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.File;
import java.util.Map;

/**
 * A video: a tap downloads it, then plays it in a player; in the editor, a tap records one with
 * the camera app.
 */
class VideoWidgetHolder extends WidgetHolder implements View.OnClickListener, RequestListener<File> {
  private final TextView label;

  VideoWidgetHolder(View view, Map<String, Object> extras, boolean editing) {
    super(view, extras, editing);
    label = (TextView) content();
    if (!editing) {
      label.setOnClickListener(this);
    }
  }

  @Override
  public void refresh() {
    if (editing) {
      // Offers to record again once the widget holds a file.
      label.setText(widget.file != null ? R.string.widget_video_again : R.string.widget_video_record);
    } else {
      label.setText(isEmpty(widget.video_url) ? R.string.widget_video_none : R.string.widget_video_play);
    }
  }

  @Override
  public void activate() {
    MediaService mediaService = extra(AdapterKeys.MEDIA_SERVICE);
    mediaService.recordVideo(position);
  }

  @Override
  public void onClick(View v) {
    if (editing) {
      activate();
    } else if (!isEmpty(widget.video_url)) {
      // fetch caches the file with no expiry, so a later tap can open it without downloading
      // again.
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
