package com.cydanix.android.foundation;

import android.content.Context;
import android.content.Intent;

/**
 * Starts the outside activities that the widgets ask for: a page, a map, a player.
 */
public class IntentSender {
  private final Context context;

  public IntentSender(Context context) {
    this.context = context;
  }

  public void send(Intent intent) {
    // The context must be able to start activities; a non-activity context needs
    // FLAG_ACTIVITY_NEW_TASK.
    context.startActivity(intent);
  }

  /**
   * Takes the result of an activity that it started for one; what it starts wants no result, so
   * none is its own.
   */
  public boolean handleResult(int requestCode, int resultCode, Intent data) {
    return false;
  }
}
