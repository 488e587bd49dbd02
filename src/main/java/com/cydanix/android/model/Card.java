/*
 * JSON-mapped card with a background (bg_type takes a BG_TYPE_* value), theme, texts and widgets,
 * plus the inherited message; unknown JSON fields are ignored when reading.
 */
package com.cydanix.android.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Card extends Message implements Serializable {
  private static final long serialVersionUID = -2808009532100791452L;

  public final static String BG_TYPE_BUILTIN = "built-in";
  public final static String BG_TYPE_CUSTOM = "custom";

  public String bg_type;
  public String bg_url;
  public int theme;

  public String title;
  public String subtitle;
  public String description;

  public ArrayList<Widget> widgets;

}
