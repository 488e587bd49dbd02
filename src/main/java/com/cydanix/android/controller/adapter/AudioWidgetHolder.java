package com.cydanix.android.controller.adapter;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.cydanix.android.R;
import com.cydanix.android.view.AudioLevelSource;
import com.cydanix.android.view.FancyAudioBackground;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * A sound: a tap downloads it, then plays it through the shared player, with the background
 * showing its progress; another tap stops it.
 */
class AudioWidgetHolder extends WidgetHolder
    implements View.OnClickListener, AudioLevelSource, MediaPlayer.OnCompletionListener, RequestListener<File> {
  private final FancyAudioBackground background;
  private final TextView label;
  private boolean playing;

  AudioWidgetHolder(View view, Map<String, Object> extras, boolean editing) {
    super(view, extras, editing);
    background = (FancyAudioBackground) content();
    label = (TextView) view.findViewById(R.id.widget_label);
    background.setHolder(this);
    background.setOnClickListener(this);
  }

  private MediaPlayer player() {
    return extra(AdapterKeys.MEDIA_PLAYER);
  }

  @Override
  public void refresh() {
    label.setText(playing ? R.string.widget_audio_stop
        : isEmpty(widget.audio_url) ? R.string.widget_audio_none : R.string.widget_audio_play);
  }

  @Override
  public void onClick(View v) {
    if (playing) {
      stop();
    } else if (!isEmpty(widget.audio_url)) {
      fetch(widget.audio_url, this);
    }
  }

  @Override
  public void onRequestSuccess(File file) {
    MediaPlayer player = player();
    try {
      player.reset();
      player.setDataSource(file.getPath());
      player.setOnCompletionListener(this);
      player.prepare();
      player.start();
      playing = true;
      background.setActive(true);
      refresh();
    } catch (IOException e) {
      player.reset();
    }
  }

  @Override
  public void onRequestFailure(SpiceException exception) {
  }

  @Override
  public void onCompletion(MediaPlayer player) {
    playing = false;
    background.setActive(false);
    refresh();
  }

  @Override
  public void stop() {
    if (playing) {
      player().stop();
      onCompletion(player());
    }
  }

  @Override
  public float getLevel() {
    return 0;
  }

  @Override
  public float getProgress() {
    return playing ? (float) player().getCurrentPosition() / player().getDuration() : 0;
  }
}
