package com.cydanix.android.foundation;

import java.io.Serializable;

/**
 * A point that can be kept in a serialized widget.
 */
public class SerializablePoint implements Serializable {
  /**
   * Fixed, so saved points still deserialize after the class changes.
   */
  private static final long serialVersionUID = -3391637261545738722L;

  public int x;
  public int y;
}
