/*
 * Confirms a card by posting to card/{id}/confirm, and parses the reply as a Message.
 */
package com.cydanix.android.request;

import com.cydanix.android.model.Message;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

/**
 * Confirms a card's content: the card is written.
 */
public class ConfirmRequest extends SpringAndroidSpiceRequest<Message> {
  private final String cardId;

  public ConfirmRequest(String cardId) {
    super(Message.class);
    this.cardId = cardId;
  }

  @Override
  public Message loadDataFromNetwork() throws Exception {
    // The body is null: the card id in the path is the only data sent.
    return getRestTemplate().postForObject(Api.BASE_URL + "card/{id}/confirm", null, Message.class, cardId);
  }
}
