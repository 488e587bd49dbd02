package com.cydanix.android.request;

import com.cydanix.android.model.UpdateInfo;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

/**
 * Asks the server for the newest version of the app.
 */
public class UpdateRequest extends SpringAndroidSpiceRequest<UpdateInfo> {

  public UpdateRequest() {
    super(UpdateInfo.class);
  }

  @Override
  public UpdateInfo loadDataFromNetwork() throws Exception {
    return getRestTemplate().getForObject(Api.BASE_URL + "update", UpdateInfo.class);
  }
}
