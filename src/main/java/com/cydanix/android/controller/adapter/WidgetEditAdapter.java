/*
 * Editor version of the widget list. It builds the same holders in editing mode, but text and sns
 * rows use editable layouts; every other type falls back to the viewer's layouts.
 */
package com.cydanix.android.controller.adapter;

import android.content.Context;

import com.cydanix.android.R;
import com.cydanix.android.model.Widget;

import java.util.List;

/**
 * The editor's widget list: the same holders, filling their widgets.
 */
public class WidgetEditAdapter extends WidgetListAdapter {

  public WidgetEditAdapter(Context context, List<Widget> widgets) {
    super(context, widgets, true);
  }

  @Override
  protected int layoutOf(String type) {
    switch (type) {
      case Widget.WIDGET_TYPE_TEXT:
        return R.layout.widget_text_edit;
      case Widget.WIDGET_TYPE_SNS:
        return R.layout.widget_weibo_edit;
      default:
        return super.layoutOf(type);
    }
  }
}
