package com.cydanix.android.controller.adapter;

/**
 * The keys of the extras that the widget adapters hand to each row's holder.
 */
public final class AdapterKeys {
  /**
   * Every holder shares one map under these keys. extra() casts each value, so a value of the
   * wrong type fails only where a holder reads it.
   */
  public static final String ACTIVITY = "activity";
  public static final String FRAGMENT = "fragment";
  public static final String MEDIA_SERVICE = "media_service";
  public static final String MEDIA_PLAYER = "media_player";
  public static final String INTENT_SENDER = "intent_sender";
  public static final String SPICE_MANAGER = "spice_manager";
  public static final String FILE_SPICE_MANAGER = "file_spice_manager";
  public static final String THUMBNAIL_SPICE_MANAGER = "thumbnail_spice_manager";

  private AdapterKeys() {
  }
}
