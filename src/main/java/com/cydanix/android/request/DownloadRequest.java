/*
 * Gets a card by id from card/{id}, with the password as a query parameter, and parses the reply
 * as a Card.
 */
package com.cydanix.android.request;

import com.cydanix.android.model.Card;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

/**
 * Downloads a written card, with its password when it has one.
 */
public class DownloadRequest extends SpringAndroidSpiceRequest<Card> {
  private final String cardId;
  private final String password;

  public DownloadRequest(String cardId, String password) {
    super(Card.class);
    this.cardId = cardId;
    this.password = password;
  }

  @Override
  public Card loadDataFromNetwork() throws Exception {
    // A null password is sent as an empty value, so the password parameter is present in every
    // request.
    return getRestTemplate().getForObject(Api.BASE_URL + "card/{id}?password={password}", Card.class,
        cardId, password != null ? password : "");
  }
}
