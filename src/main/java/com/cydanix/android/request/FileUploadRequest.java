package com.cydanix.android.request;

import com.cydanix.android.model.QiniuToken;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

/**
 * Asks for a token to upload one file with, a video token for a video.
 */
public class FileUploadRequest extends SpringAndroidSpiceRequest<QiniuToken> {
  private final boolean video;

  public FileUploadRequest(boolean video) {
    super(QiniuToken.class);
    this.video = video;
  }

  @Override
  public QiniuToken loadDataFromNetwork() throws Exception {
    // The template expands the boolean into the URL as "true" or "false".
    return getRestTemplate().getForObject(Api.BASE_URL + "qiniu/token?video={video}", QiniuToken.class, video);
  }
}
