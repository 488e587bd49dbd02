/*
 * JSON model with hash, key and persistentId strings plus the inherited message; unknown JSON
 * fields are ignored when reading.
 */
package com.cydanix.android.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class QiniuKey extends Message implements Serializable {
  private static final long serialVersionUID = -2643931696525838448L;

  public String hash;
  public String key;
  public String persistentId;
}
