/*
 * JSON model holding a supported version code and the newest version's name, code, update text and
 * URL; the Integer codes stay null when absent.
 */
package com.cydanix.android.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateInfo extends Message implements Serializable {
  private static final long serialVersionUID = -2054201755564168705L;

  public Integer supported_version_code;

  public String newest_version;
  public Integer newest_version_code;
  public String update_info;
  public String update_url;
}
