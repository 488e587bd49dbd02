/*
 * Base JSON model carrying a message string that subclasses inherit; MSG_AUTH_FAILED is one known
 * message value.
 */
package com.cydanix.android.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Message implements Serializable {
	private static final long serialVersionUID = 4255163079940465184L;

  public static final String MSG_AUTH_FAILED = "Authentication Failed";
  
	public String message;
}
