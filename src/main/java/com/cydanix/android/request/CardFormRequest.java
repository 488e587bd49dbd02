/*
 * Posts a card's form as the body to the card/{id} endpoint and parses the reply as a Message.
 */
package com.cydanix.android.request;

import com.cydanix.android.model.CardForm;
import com.cydanix.android.model.Message;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

/**
 * Sends a card's content; the card stays blank until it is confirmed.
 */
public class CardFormRequest extends SpringAndroidSpiceRequest<Message> {
  private final String cardId;
  private final CardForm form;

  public CardFormRequest(String cardId, CardForm form) {
    super(Message.class);
    this.cardId = cardId;
    this.form = form;
  }

  @Override
  public Message loadDataFromNetwork() throws Exception {
    // The card id fills the {id} URI variable through RestTemplate's template expansion rather
    // than string concatenation.
    return getRestTemplate().postForObject(Api.BASE_URL + "card/{id}", form, Message.class, cardId);
  }
}
