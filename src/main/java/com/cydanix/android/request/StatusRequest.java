package com.cydanix.android.request;

import com.cydanix.android.model.Status;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

/**
 * Loads a card's status. A built-in password hint arrives as an index into the built-in hints,
 * and is replaced by that hint's text.
 */
public class StatusRequest extends SpringAndroidSpiceRequest<Status> {
  private final String cardId;
  private final String[] builtinHints;

  public StatusRequest(String cardId, String[] builtinHints) {
    super(Status.class);
    this.cardId = cardId;
    this.builtinHints = builtinHints;
  }

  @Override
  public Status loadDataFromNetwork() throws Exception {
    Status status = getRestTemplate().getForObject(Api.BASE_URL + "card/{id}/status", Status.class, cardId);
    // The constant comes first, so a null hint type counts as not built in.
    if (Status.PASSWORD_HINT_TYPE_BUILTIN.equals(status.password_hint_type)) {
      // A built-in hint must parse as an integer within builtinHints, else the request fails with
      // the parse or index exception.
      status.password_hint = builtinHints[Integer.parseInt(status.password_hint)];
    }
    return status;
  }
}
