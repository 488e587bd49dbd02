package com.cydanix.android.foundation;

import android.location.Location;

import java.io.File;

/**
 * Told what a {@link MediaService} got for a widget.
 */
public interface MediaCallback {
  /**
   * The index is the one given when the media was asked for.
   */
  void deliverFile(File file, int widgetIndex);

  void deliverLocation(Location location, int widgetIndex);

  void deliverError(Exception ex);
}
