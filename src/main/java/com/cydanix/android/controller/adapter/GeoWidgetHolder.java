/*
 * Row holder for a location widget. It shows the coordinates, or a placeholder when there are
 * none. In the editor it asks MediaService for a location for this row's position; elsewhere a tap
 * opens the point in a map app through a geo: view intent.
 */
package com.cydanix.android.controller.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.cydanix.android.R;
import com.cydanix.android.foundation.IntentSender;
import com.cydanix.android.foundation.MediaService;

import java.util.Map;

/**
 * A place: a tap opens it on a map.
 */
class GeoWidgetHolder extends WidgetHolder implements View.OnClickListener {
  private final TextView place;

  GeoWidgetHolder(View view, Map<String, Object> extras, boolean editing) {
    super(view, extras, editing);
    place = (TextView) content();
    if (!editing) {
      place.setOnClickListener(this);
    }
  }

  private String coordinates() {
    // Joins latitude and longitude with a comma: 48.85 and 2.35 give "48.85,2.35".
    return widget.latitude + "," + widget.longitude;
  }

  @Override
  public void refresh() {
    if (widget.hasContent()) {
      place.setText(view.getContext().getString(R.string.widget_geo_place, widget.latitude, widget.longitude));
    } else {
      // Without content, the editor prompts the user to locate and the viewer says there is no
      // place.
      place.setText(editing ? R.string.widget_geo_locate : R.string.widget_geo_none);
    }
  }

  @Override
  public void activate() {
    MediaService mediaService = extra(AdapterKeys.MEDIA_SERVICE);
    mediaService.requestLocation(position);
  }

  @Override
  public void onClick(View v) {
    if (editing) {
      activate();
    } else if (widget.hasContent()) {
      IntentSender intentSender = extra(AdapterKeys.INTENT_SENDER);
      // The point goes both in the geo: part and in the q parameter, e.g.
      // geo:48.85,2.35?q=48.85,2.35.
      intentSender.send(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + coordinates() + "?q=" + coordinates())));
    }
  }
}
