package com.cydanix.android.foundation;

import com.cydanix.foundation.util.CacheKeyUtils;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Helpers for the keys and names of uploaded files.
 */
public final class DataParser {

  private static final String LETTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
  /**
   * SecureRandom draws from a cryptographically strong source, not a seeded sequence.
   */
  private static final Random random = new SecureRandom();

  private DataParser() {
  }

  /**
   * The cache key under which the upload of a file key is kept.
   */
  public static String cacheKey(String key) {
    return CacheKeyUtils.fromUrl(key);
  }

  /**
   * The suffix of a file's name with its dot, such as ".jpg", or "" when it has none.
   */
  public static String fileSuffix(String path) {
    int dot = path.lastIndexOf('.');
    // A dot before the last slash belongs to a directory: "a.b/c" gives "", "x/p.jpg" gives
    // ".jpg".
    return dot > path.lastIndexOf('/') ? path.substring(dot) : "";
  }

  /**
   * Each of the length characters is drawn uniformly from the 62 letters and digits.
   */
  public static String randomString(int length) {
    StringBuilder builder = new StringBuilder(length);
    for (int i = 0; i < length; ++i) {
      builder.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
    }
    return builder.toString();
  }
}
