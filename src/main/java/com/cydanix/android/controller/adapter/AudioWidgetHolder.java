/*
 * Row holder for a sound widget: a recorder in the editor, a player elsewhere. The
 * FancyAudioBackground polls getLevel and getProgress through AudioLevelSource. Playback runs from
 * a tap, through a fetch of the URL via the file spice manager, to onRequestSuccess, which
 * prepares the shared MediaPlayer extra; onCompletion or stop then clears the playing flag.
 * Recording runs from record, which writes a new .3gp file from the MediaService, to stop, called
 * by a tap, the time limit or the holder's stop(), which puts the file on the widget. The playing
 * flag and the recorder field decide both the label and what a tap does.
 */
package com.cydanix.android.controller.adapter;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.cydanix.android.R;
import com.cydanix.android.foundation.MediaService;
import com.cydanix.android.view.AudioLevelSource;
import com.cydanix.android.view.FancyAudioBackground;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * A sound: a tap downloads it, then plays it through the shared player, with the background
 * showing its progress; another tap stops it. In the editor a tap records one, up to a minute,
 * with the background showing its level, and another tap ends it.
 */
class AudioWidgetHolder extends WidgetHolder
    implements View.OnClickListener, AudioLevelSource, MediaPlayer.OnCompletionListener, RequestListener<File>,
    MediaRecorder.OnInfoListener {
  /**
   * Recording limit in milliseconds: 60000 is one minute. It is also the divisor for recording
   * progress.
   */
  private static final int MAX_RECORDING = 60000;

  private final FancyAudioBackground background;
  private final TextView label;
  private boolean playing;
  private MediaRecorder recorder;
  private File recording;
  private long recordingStart;

  AudioWidgetHolder(View view, Map<String, Object> extras, boolean editing) {
    super(view, extras, editing);
    background = (FancyAudioBackground) content();
    label = (TextView) view.findViewById(R.id.widget_label);
    background.setHolder(this);
    if (!editing) {
      background.setOnClickListener(this);
    }
  }

  /**
   * The player comes from the shared extras, so starting a sound in one row resets the same player
   * used by every row.
   */
  private MediaPlayer player() {
    return extra(AdapterKeys.MEDIA_PLAYER);
  }

  @Override
  public void refresh() {
    if (editing) {
      // In the editor the label reads stop while recording, again once a file exists, and record
      // otherwise.
      label.setText(recorder != null ? R.string.widget_audio_stop
          : widget.file != null ? R.string.widget_audio_again : R.string.widget_audio_record);
      return;
    }
    label.setText(playing ? R.string.widget_audio_stop
        : isEmpty(widget.audio_url) ? R.string.widget_audio_none : R.string.widget_audio_play);
  }

  @Override
  public void onClick(View v) {
    if (editing) {
      if (recorder != null) {
        stop();
      } else {
        record();
      }
    } else if (playing) {
      stop();
    } else if (!isEmpty(widget.audio_url)) {
      // The holder is its own listener, so playback starts in onRequestSuccess once the file is on
      // disk.
      fetch(widget.audio_url, this);
    }
  }

  @Override
  public void onRequestSuccess(File file) {
    MediaPlayer player = player();
    try {
      // reset returns the player to its idle state, which setDataSource needs when the player was
      // used before.
      player.reset();
      player.setDataSource(file.getPath());
      // The player is shared, so the completion listener is set on each play to route the callback
      // to this row.
      player.setOnCompletionListener(this);
      player.prepare();
      player.start();
      playing = true;
      background.setActive(true);
      refresh();
    } catch (IOException e) {
      // After an IOException the player is left reset and playing stays false, so the label keeps
      // offering play.
      player.reset();
    }
  }

  @Override
  public void onRequestFailure(SpiceException exception) {
  }

  private void record() {
    MediaService mediaService = extra(AdapterKeys.MEDIA_SERVICE);
    // A fresh file is used each time; the widget only gets it in stop, so a recording whose
    // prepare fails leaves the widget's earlier file in place.
    recording = mediaService.newFile(".3gp");
    recorder = new MediaRecorder();
    // MediaRecorder needs source, format, encoder and output file set in this order before
    // prepare.
    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
    recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
    recorder.setOutputFile(recording.getPath());
    recorder.setMaxDuration(MAX_RECORDING);
    recorder.setOnInfoListener(this);
    try {
      recorder.prepare();
      recorder.start();
      // Recording progress is measured from this moment on the uptime clock.
      recordingStart = SystemClock.uptimeMillis();
      background.setActive(true);
    } catch (IOException e) {
      // On an IOException the recorder is released and cleared, so the label shows record again.
      recorder.release();
      recorder = null;
    }
    refresh();
  }

  @Override
  public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
    // Fires when the 60000 ms limit is reached, ending the recording just as a tap would.
    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
      stop();
    }
  }

  @Override
  public void onCompletion(MediaPlayer player) {
    playing = false;
    background.setActive(false);
    refresh();
  }

  @Override
  public void stop() {
    // Handles both modes in turn; a recording becomes the widget's file only when it ends here.
    if (recorder != null) {
      recorder.stop();
      recorder.release();
      recorder = null;
      widget.file = recording;
      background.setActive(false);
      refresh();
    }
    if (playing) {
      player().stop();
      // Reuses the completion path to clear the flag, the background and the label.
      onCompletion(player());
    }
  }

  @Override
  public float getLevel() {
    // getMaxAmplitude is the peak since the previous call, up to 32767, so a peak of 16384 gives
    // about 0.5.
    return recorder != null ? recorder.getMaxAmplitude() / 32767f : 0;
  }

  @Override
  public float getProgress() {
    if (recorder != null) {
      // Elapsed time over the limit, capped at 1: 30000 ms into a recording gives 0.5.
      return Math.min(1f, (float) (SystemClock.uptimeMillis() - recordingStart) / MAX_RECORDING);
    }
    // While playing, position over duration: 15000 of 60000 ms gives 0.25.
    return playing ? (float) player().getCurrentPosition() / player().getDuration() : 0;
  }
}
