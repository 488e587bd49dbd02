/*
 * Card data written as JSON by Jackson with null fields left out; id is kept only locally because
 * of @JsonIgnore.
 */
package com.cydanix.android.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class CardForm implements Serializable {
	private static final long serialVersionUID = 3936926810114978792L;

	public final static String TYPE_BUILT_IN = "built-in";
	public final static String TYPE_CUSTOM = Card.BG_TYPE_CUSTOM;

	@JsonIgnore
	public String id;

	public String bg_type = TYPE_BUILT_IN;
	/**
	 * Here bg_url is an int defaulting to 0, unlike the String bg_url in Card.
	 */
	public int bg_url = 0;
	public int theme = 1;

	public String title;
	public String subtitle;
	public String description;

	public Boolean destroyed;

	public String date_allow_open;

	public ArrayList<Widget> widgets;
	
	public String password;
	public String password_hint;
	public String password_hint_type;

	public static CardForm createInstance(String card_id) {
		CardForm card = new CardForm();
		card.id = card_id;
		// An empty list rather than null, so widgets is written as an empty array instead of being
		// omitted.
		card.widgets = new ArrayList<Widget>();
		return card;
	}
}
