package com.cydanix.android.request;

/**
 * Where the app's REST server is.
 */
public final class Api {
  /**
   * Request URLs append their paths directly, so this must end with a slash.
   */
  public static final String BASE_URL = "http://localhost:8808/";

  private Api() {
  }
}
