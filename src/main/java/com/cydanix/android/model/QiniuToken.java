/*
 * JSON model holding a single uptoken string alongside the inherited message; unknown fields are
 * ignored.
 */
package com.cydanix.android.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class QiniuToken extends Message implements Serializable {
  private static final long serialVersionUID = -6065311178780964814L;

  public String uptoken;
}
