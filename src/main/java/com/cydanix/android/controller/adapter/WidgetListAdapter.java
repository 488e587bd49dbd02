/*
 * List adapter for a card's widgets. Each row gets a holder class chosen from the widget's type;
 * it is inflated once and then reused through the view's tag. TYPES fixes both the number of view
 * types and each type's index, so the list only recycles rows between widgets of the same type.
 * All holders share the adapter's extras map, into which the constructor puts an IntentSender.
 */
package com.cydanix.android.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydanix.android.R;
import com.cydanix.android.foundation.IntentSender;
import com.cydanix.android.foundation.adapter.ItemAdapter;
import com.cydanix.android.model.Widget;

import java.util.Arrays;
import java.util.List;

/**
 * Shows a card's widgets, one holder of the widget's type for each row.
 */
public class WidgetListAdapter extends ItemAdapter<Widget> {
  /**
   * A type's index in this list is its view type, and the list's size is the view type count.
   */
  private static final List<String> TYPES = Arrays.asList(Widget.WIDGET_TYPE_TEXT, Widget.WIDGET_TYPE_SNS,
      Widget.WIDGET_TYPE_ALBUM, Widget.WIDGET_TYPE_VIDEO, Widget.WIDGET_TYPE_AUDIO,
      Widget.WIDGET_TYPE_LOCATION, Widget.WIDGET_TYPE_AD);

  private final boolean editing;

  public WidgetListAdapter(Context context, List<Widget> widgets) {
    this(context, widgets, false);
  }

  protected WidgetListAdapter(Context context, List<Widget> widgets, boolean editing) {
    super(context, widgets);
    this.editing = editing;
    extras.put(AdapterKeys.INTENT_SENDER, new IntentSender(context));
  }

  @Override
  public int getViewTypeCount() {
    return TYPES.size();
  }

  @Override
  public int getItemViewType(int position) {
    // A type missing from TYPES gives -1 from indexOf.
    return TYPES.indexOf(getItem(position).type);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Widget widget = getItem(position);
    // A recycled view already carries a holder of the matching class, because rows are recycled
    // only within one view type; a new row's holder tags the view in its constructor.
    WidgetHolder holder = convertView != null ? (WidgetHolder) convertView.getTag() : createHolder(widget.type, parent);
    // bind stores the widget and position and refreshes, so a reused holder shows the new widget.
    holder.bind(widget, position);
    return holder.view;
  }

  /** The row layout of a type: the viewer shows the text-like types with one label. */
  protected int layoutOf(String type) {
    switch (type) {
      case Widget.WIDGET_TYPE_ALBUM:
        return R.layout.widget_album;
      case Widget.WIDGET_TYPE_AUDIO:
        return R.layout.widget_audio;
      default:
        // Text, sns, video, location, ad and unknown types all get the single-label layout.
        return R.layout.widget_text;
    }
  }

  private WidgetHolder createHolder(String type, ViewGroup parent) {
    View view = LayoutInflater.from(context).inflate(layoutOf(type), parent, false);
    // Unknown types fall through to the text holder.
    switch (type) {
      case Widget.WIDGET_TYPE_SNS:
        return new WeiboWidgetHolder(view, extras, editing);
      case Widget.WIDGET_TYPE_ALBUM:
        return new AlbumWidgetHolder(view, extras, editing);
      case Widget.WIDGET_TYPE_VIDEO:
        return new VideoWidgetHolder(view, extras, editing);
      case Widget.WIDGET_TYPE_AUDIO:
        return new AudioWidgetHolder(view, extras, editing);
      case Widget.WIDGET_TYPE_LOCATION:
        return new GeoWidgetHolder(view, extras, editing);
      case Widget.WIDGET_TYPE_AD:
        return new AdWidgetHolder(view, extras, editing);
      default:
        return new TextWidgetHolder(view, extras, editing);
    }
  }
}
