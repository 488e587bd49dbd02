/*
 * Row holder for a photo widget. refresh shows either a locally picked file or the first remote
 * photo URL. A local file is decoded once at reduced size and kept on the widget through a bitmap
 * reference. A remote photo is loaded through the thumbnail spice manager into a file in the cache
 * directory, with a one-week cache duration. activate asks the shared MediaService to pick an
 * image for this row's position.
 */
package com.cydanix.android.controller.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.cydanix.android.foundation.MediaService;
import com.cydanix.android.model.Widget;
import com.cydanix.foundation.util.CacheKeyUtils;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.simple.BitmapRequest;

import java.io.File;
import java.util.Map;

/**
 * A photo, loaded through the thumbnail spice manager; in the editor, a tap picks one.
 */
class AlbumWidgetHolder extends WidgetHolder implements View.OnClickListener {
  private final ImageView image;

  AlbumWidgetHolder(View view, Map<String, Object> extras, boolean editing) {
    super(view, extras, editing);
    image = (ImageView) content();
    if (!editing) {
      // in the editor, taps come through EditorFragment.onItemClick, so a swipe reaches the list
      image.setOnClickListener(this);
    }
  }

  @Override
  public void activate() {
    // The position tells the media service which row the picked image belongs to.
    MediaService mediaService = extra(AdapterKeys.MEDIA_SERVICE);
    mediaService.pickImage(position);
  }

  @Override
  public void onClick(View v) {
    if (editing) {
      activate();
    }
  }

  /** The picked photo, scaled down to at most 1024 pixels a side and kept for the next time. */
  private Bitmap picked() {
    // Reuses an earlier decode while the reference still holds it; only a null result reads the
    // file again.
    Bitmap bitmap = Widget.BitmapReference.obtain(widget.ref_bitmap);
    if (bitmap == null) {
      BitmapFactory.Options options = new BitmapFactory.Options();
      // The first pass fills only outWidth and outHeight, without allocating pixels.
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(widget.file.getPath(), options);
      options.inJustDecodeBounds = false;
      options.inSampleSize = 1;
      // Doubles the sample size until the longer side fits within 1024. For a 3000x2000 photo:
      // 3000/1 and 3000/2 are too large, 3000/4 = 750 fits, so inSampleSize ends at 4.
      while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1024) {
        options.inSampleSize *= 2;
      }
      bitmap = BitmapFactory.decodeFile(widget.file.getPath(), options);
      // Kept on the widget so that rebinding the row after scrolling skips the decode.
      widget.ref_bitmap = new Widget.BitmapReference(bitmap);
    }
    return bitmap;
  }

  @Override
  public void refresh() {
    // Cleared first so a recycled row does not keep the previous widget's image while a download
    // runs.
    image.setImageDrawable(null);
    if (widget.file != null) {
      image.setImageBitmap(picked());
    } else if (widget.photo_urls != null && !widget.photo_urls.isEmpty() && !isEmpty(widget.photo_urls.get(0))) {
      final String url = widget.photo_urls.get(0);
      // The same key names both the spice cache entry and the file in the cache directory.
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

            // A failed load leaves the image cleared.
            @Override
            public void onRequestFailure(SpiceException exception) {
            }
          });
    }
  }
}
