package com.cydanix.android.controller.fragment;

import com.cydanix.android.model.QiniuKey;
import com.cydanix.android.request.Api;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.PendingRequestListener;

/**
 * Records an uploaded file on its widget and goes on with the next; with no upload pending under
 * the key, uploads the file again.
 */
class QiniuKeyListener implements PendingRequestListener<QiniuKey> {

  private final UploadFragment fragment;
  /** The request listened to, which goes no further once the fragment holds another or none. */
  private final SpiceRequest<?> request;

  QiniuKeyListener(UploadFragment fragment) {
    this.fragment = fragment;
    // Captured at construction, so this must be made just after the upload request is set as the
    // fragment's uploadRequest.
    this.request = fragment.uploadRequest;
  }

  @Override
  public void onRequestSuccess(QiniuKey key) {
    if (!fragment.isAdded() || fragment.uploadRequest != request) {
      return; // the upload was given up
    }
    // The key returned by the upload names the remote file and its URL.
    fragment.currentWidget.filekey = key.key;
    fragment.currentWidget.setRemoteURL(Api.BASE_URL + "files/" + key.key);
    fragment.uploadedPaths.add(fragment.currentWidget.file.getAbsolutePath());
    // The path added above marks this file as uploaded before the next one is taken.
    fragment.uploadFiles(false);
  }

  @Override
  public void onRequestNotFound() {
    // Only attachment is checked: with nothing pending, the file is uploaded again.
    if (!fragment.isAdded()) {
      return;
    }
    fragment.uploadFiles(true);
  }

  @Override
  public void onRequestFailure(SpiceException exception) {
    if (fragment.uploadRequest == request) {
      fragment.showFailed();
    }
  }
}
