package com.cydanix.android.controller.fragment;

import android.view.View;

import com.cydanix.android.model.QiniuKey;
import com.cydanix.android.request.Api;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

/**
 * Records an uploaded file on its widget and goes on with the next; with no upload pending under
 * the key, uploads the file again.
 */
class QiniuKeyListener implements PendingRequestListener<QiniuKey> {

  private final UploadFragment fragment;

  QiniuKeyListener(UploadFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onRequestSuccess(QiniuKey key) {
    if (!fragment.isAdded()) {
      return; // the upload was given up
    }
    fragment.currentWidget.filekey = key.key;
    fragment.currentWidget.setRemoteURL(Api.BASE_URL + "files/" + key.key);
    fragment.uploadedPaths.add(fragment.currentWidget.file.getAbsolutePath());
    fragment.uploadFiles(false);
  }

  @Override
  public void onRequestNotFound() {
    if (!fragment.isAdded()) {
      return;
    }
    fragment.uploadFiles(true);
  }

  @Override
  public void onRequestFailure(SpiceException exception) {
    fragment.failedView.setVisibility(View.VISIBLE);
    fragment.loadingView.setVisibility(View.INVISIBLE);
  }
}
