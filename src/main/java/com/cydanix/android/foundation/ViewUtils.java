package com.cydanix.android.foundation;

import android.view.View;
import android.widget.AdapterView;

/**
 * Small view helpers.
 */
public final class ViewUtils {

  private ViewUtils() {
  }

  /**
   * The row shown for an adapter position, or null when that row is not on screen.
   */
  public static View getViewAt(AdapterView<?> list, int position) {
    // Only visible rows are children: position 12 with first visible 10 is child 2.
    int index = position - list.getFirstVisiblePosition();
    return index >= 0 && index < list.getChildCount() ? list.getChildAt(index) : null;
  }

  public static void show(View view) {
    view.setVisibility(View.VISIBLE);
  }

  public static void hide(View view) {
    view.setVisibility(View.GONE);
  }
}
