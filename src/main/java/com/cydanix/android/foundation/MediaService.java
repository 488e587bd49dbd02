package com.cydanix.android.foundation;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gets the media that a card's widgets are filled with: it starts the pickers for a widget
 * through its fragment, keeps that widget's index across restarts, and turns a picker's result
 * into a file or a location for its callback.
 */
public class MediaService {
  private static final int REQUEST_PICK_IMAGE = 0x3e1;
  private static final int REQUEST_RECORD_VIDEO = 0x3e2;
  /**
   * The bundle key under which the widget index survives the fragment being recreated while a
   * picker is open.
   */
  private static final String KEY_INDEX = "MediaService.index";

  private final Fragment fragment;
  private MediaCallback callback;
  /**
   * -1 until a widget asks for media; also restored as -1 when the bundle lacks the key.
   */
  private int widgetIndex = -1;

  public MediaService(Fragment fragment) {
    this.fragment = fragment;
  }

  public void setCallback(MediaCallback callback) {
    this.callback = callback;
  }

  public void saveState(Bundle outState) {
    outState.putInt(KEY_INDEX, widgetIndex);
  }

  public void restoreState(Bundle savedInstanceState) {
    // A null bundle means a fresh start, and the index is left as it is.
    if (savedInstanceState != null) {
      widgetIndex = savedInstanceState.getInt(KEY_INDEX, -1);
    }
  }

  /** A new file for a widget's media, with the given suffix. */
  public File newFile(String suffix) {
    // The millisecond time keeps names apart; two calls in the same millisecond with one suffix
    // name the same file.
    return new File(fragment.getActivity().getExternalCacheDir(), "media-" + System.currentTimeMillis() + suffix);
  }

  public void pickImage(int index) {
    // Set before the picker starts, because its result arrives later, possibly in a recreated
    // instance.
    widgetIndex = index;
    fragment.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK_IMAGE);
  }

  public void recordVideo(int index) {
    widgetIndex = index;
    fragment.startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_RECORD_VIDEO);
  }

  public void requestLocation(final int index) {
    LocationManager locationManager = (LocationManager) fragment.getActivity().getSystemService(Context.LOCATION_SERVICE);
    // The index travels in the closure rather than in widgetIndex, so a later pick cannot redirect
    // the location.
    locationManager.requestSingleUpdate(new Criteria(), new LocationListener() {
      @Override
      public void onLocationChanged(Location location) {
        callback.deliverLocation(location, index);
      }

      @Override
      public void onStatusChanged(String provider, int status, Bundle extras) {
      }

      @Override
      public void onProviderEnabled(String provider) {
      }

      @Override
      public void onProviderDisabled(String provider) {
      }
    }, null);
  }

  /**
   * Hands a picker's result to the callback. Returns the request code when the result is not one
   * of its pickers', else 0.
   */
  public int handleResult(int requestCode, Intent data) {
    switch (requestCode) {
      case REQUEST_PICK_IMAGE:
        deliver(data.getData(), ".jpg");
        return 0;
      case REQUEST_RECORD_VIDEO:
        deliver(data.getData(), ".mp4");
        return 0;
      default:
        // Codes of other callers are returned for them to handle; 0 means this service took the
        // result.
        return requestCode;
    }
  }

  /** Copies what a picker returned into a file of the widget's. */
  private void deliver(Uri uri, String suffix) {
    File file = newFile(suffix);
    try (InputStream in = fragment.getActivity().getContentResolver().openInputStream(uri);
         OutputStream out = new FileOutputStream(file)) {
      byte[] buffer = new byte[8192];
      int count;
      while ((count = in.read(buffer)) != -1) {
        out.write(buffer, 0, count);
      }
      // Delivered only after the whole copy; a failed copy reports the error instead.
      callback.deliverFile(file, widgetIndex);
    } catch (IOException e) {
      callback.deliverError(e);
    }
  }
}
