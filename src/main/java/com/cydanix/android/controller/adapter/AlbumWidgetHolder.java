package com.cydanix.android.controller.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.cydanix.foundation.util.CacheKeyUtils;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.simple.BitmapRequest;

import java.io.File;
import java.util.Map;

/**
 * A photo, loaded through the thumbnail spice manager.
 */
class AlbumWidgetHolder extends WidgetHolder {
  private final ImageView image;

  AlbumWidgetHolder(View view, Map<String, Object> extras, boolean editing) {
    super(view, extras, editing);
    image = (ImageView) content();
  }

  @Override
  public void refresh() {
    image.setImageDrawable(null);
    if (widget.photo_urls != null && !widget.photo_urls.isEmpty() && !isEmpty(widget.photo_urls.get(0))) {
      final String url = widget.photo_urls.get(0);
      String key = CacheKeyUtils.fromUrl(url);
      SpiceManager spiceManager = extra(AdapterKeys.THUMBNAIL_SPICE_MANAGER);
      spiceManager.execute(new BitmapRequest(url, new File(view.getContext().getCacheDir(), key)), key,
          DurationInMillis.ONE_WEEK, new RequestListener<Bitmap>() {
            @Override
            public void onRequestSuccess(Bitmap bitmap) {
              // the row may show another widget by now
              if (widget.photo_urls != null && widget.photo_urls.contains(url)) {
                image.setImageBitmap(bitmap);
              }
            }

            @Override
            public void onRequestFailure(SpiceException exception) {
            }
          });
    }
  }
}
