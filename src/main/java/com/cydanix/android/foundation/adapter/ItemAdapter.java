/*
 * Base adapter whose rows come from the list handed in, plus a map of named extras for subclasses'
 * rows. Each add, remove or extra change calls notifyDataSetChanged so the attached view redraws.
 */
package com.cydanix.android.foundation.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An adapter over its caller's own list, with extras that it hands to every row.
 */
public abstract class ItemAdapter<T> extends BaseAdapter {
  protected final Context context;
  /**
   * The caller's own list, not a copy: changes made to it outside add and remove reach the adapter
   * without any notification.
   */
  protected final List<T> items;
  protected final Map<String, Object> extras = new HashMap<String, Object>();

  public ItemAdapter(Context context, List<T> items) {
    this.context = context;
    this.items = items;
  }

  public void add(T item) {
    items.add(item);
    notifyDataSetChanged();
  }

  public void remove(int position) {
    items.remove(position);
    notifyDataSetChanged();
  }

  public void setExtra(String key, Object value) {
    extras.put(key, value);
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public T getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The id is the position, so after a remove the later rows' ids shift down by one.
    return position;
  }
}
