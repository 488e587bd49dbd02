package com.cydanix.android.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The advertisement a card's status may carry; the app reads none of its fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Ad implements Serializable {
  /**
   * Fixed, so serialized ads still read back after the class changes.
   */
  private static final long serialVersionUID = 4519316574218447630L;
}
