/*
 * JSON model with an id, usage and destruction flags, an open date, type, allowed utilities,
 * timestamps, password hint and an Ad, plus the inherited message; unknown fields are ignored.
 */
package com.cydanix.android.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Status extends Message implements Serializable {
	private static final long serialVersionUID = -4860720716370735460L;

	public static final String PASSWORD_HINT_TYPE_BUILTIN = "built-in";
	public static final String PASSWORD_HINT_TYPE_CUSTOM = "custom";

  public static final String TYPE_PUBLIC   = "public";
	public static final String TYPE_PERSONAL = "personal";

  public static final String UTILITY_PASSWORD     = "password";
  public static final String UTILITY_READONCE     = "readonce";
  public static final String UTILITY_TIMEMACHINE  = "timemachine";
  
	public String id;
	/**
	 * Boolean wrappers rather than primitives, so a field absent from the JSON stays null instead
	 * of becoming false.
	 */
	public Boolean used;
  public Boolean webview;
	public String url;

	public Boolean destroyed;
	public String date_allow_open;

	public String type;
	public ArrayList<String> utility_allowed;

	public String date_create;
	public String date_update;

	public String password_hint;
	public String password_hint_type;

  public Ad ad;
}
