package com.cydanix.android.controller.adapter;

import android.view.View;

import com.cydanix.android.R;
import com.cydanix.android.foundation.DataParser;
import com.cydanix.android.model.Widget;
import com.cydanix.foundation.io.FileDownloadRequest;
import com.cydanix.foundation.util.CacheKeyUtils;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.File;
import java.util.Map;

/**
 * One row of a card's widget list, kept as the row's tag: it shows its widget and, in the
 * editor, fills it.
 */
public abstract class WidgetHolder {
  protected final View view;
  protected final Map<String, Object> extras;
  protected final boolean editing;
  protected Widget widget;
  protected int position;

  protected WidgetHolder(View view, Map<String, Object> extras, boolean editing) {
    this.view = view;
    this.extras = extras;
    this.editing = editing;
    // The tag lets getView find the holder of a recycled row.
    view.setTag(this);
  }

  void bind(Widget widget, int position) {
    // The widget is set before refresh, because refresh and the listeners it fires read this
    // field.
    this.widget = widget;
    this.position = position;
    refresh();
  }

  /** Shows the widget's current content. */
  public abstract void refresh();

  /** Starts filling the widget, in the editor. */
  public void activate() {
  }

  /** Ends playback or recording. */
  public void stop() {
  }

  @SuppressWarnings("unchecked")
  protected <T> T extra(String key) {
    // A missing key gives null; a value of another type throws ClassCastException in the caller.
    return (T) extras.get(key);
  }

  protected View content() {
    return view.findViewById(R.id.widget_content);
  }

  /** Downloads a widget's file through the file spice manager, which keeps it for the next time. */
  protected void fetch(String url, RequestListener<File> listener) {
    String key = CacheKeyUtils.fromUrl(url);
    // The name is the url's key plus its suffix, for example key + ".mp4".
    File file = new File(view.getContext().getExternalCacheDir(), key + DataParser.fileSuffix(url));
    SpiceManager spiceManager = extra(AdapterKeys.FILE_SPICE_MANAGER);
    // ALWAYS_RETURNED means a cached file never expires, so each url is downloaded once.
    spiceManager.execute(new FileDownloadRequest(url, file), key, DurationInMillis.ALWAYS_RETURNED, listener);
  }

  protected static boolean isEmpty(String text) {
    // Null and "" count as empty; whitespace does not.
    return text == null || text.length() == 0;
  }
}
