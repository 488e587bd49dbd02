package com.cydanix.android.controller.fragment;

import com.cydanix.android.foundation.DataParser;
import com.cydanix.android.model.QiniuToken;
import com.cydanix.android.request.QiniuUploadRequest;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

/**
 * With an upload token, uploads the current widget's file under the newest key.
 */
class FileUploadListener implements RequestListener<QiniuToken> {

  private final UploadFragment fragment;
  /** The request listened to, which goes no further once the fragment holds another or none. */
  private final SpiceRequest<?> request;

  FileUploadListener(UploadFragment fragment) {
    this.fragment = fragment;
    // Captured at construction, so this listener must be made just after the token request is set
    // as the fragment's uploadRequest.
    this.request = fragment.uploadRequest;
  }

  @Override
  public void onRequestSuccess(QiniuToken token) {
    if (!fragment.isAdded() || fragment.uploadRequest != request) {
      return; // the upload was given up
    }
    // The newest key is the last in uploadedKeys, which must not be empty here.
    String key = fragment.uploadedKeys.get(fragment.uploadedKeys.size() - 1);
    // Replacing uploadRequest makes any listener still holding the token request stale.
    fragment.uploadRequest = new QiniuUploadRequest(token.uptoken, key, fragment.currentWidget.file);
    fragment.getUploadSpiceManager().execute(fragment.uploadRequest,
        DataParser.cacheKey(key), DurationInMillis.ALWAYS_EXPIRED, new QiniuKeyListener(fragment));
  }

  @Override
  public void onRequestFailure(SpiceException exception) {
    // A stale request's failure is dropped, so it cannot mark a newer upload as failed.
    if (fragment.uploadRequest == request) {
      fragment.showFailed();
    }
  }
}
