package com.cydanix.android.foundation;

/**
 * Casts a value read back from a bundle, tag or view lookup to the type that its caller expects.
 */
public final class Serializables {

  private Serializables() {
  }

  @SuppressWarnings("unchecked")
  public static <T> T cast(Object value) {
    // Unchecked: a wrong type throws ClassCastException at the caller, not here.
    return (T) value;
  }
}
