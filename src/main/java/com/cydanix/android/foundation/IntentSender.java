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
    context.startActivity(intent);
  }
}
