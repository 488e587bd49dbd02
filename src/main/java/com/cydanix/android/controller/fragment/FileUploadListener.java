package com.cydanix.android.controller.fragment;

import android.view.View;

import com.cydanix.android.foundation.DataParser;
import com.cydanix.android.model.QiniuToken;
import com.cydanix.android.request.QiniuUploadRequest;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

/**
 * With an upload token, uploads the current widget's file under the newest key.
 */
class FileUploadListener implements RequestListener<QiniuToken> {

  private final UploadFragment fragment;

  FileUploadListener(UploadFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onRequestSuccess(QiniuToken token) {
    if (!fragment.isAdded()) {
      return; // the upload was given up
    }
    String key = fragment.uploadedKeys.get(fragment.uploadedKeys.size() - 1);
    fragment.getUploadSpiceManager().execute(new QiniuUploadRequest(token.uptoken, key, fragment.currentWidget.file),
        DataParser.cacheKey(key), DurationInMillis.ALWAYS_EXPIRED, new QiniuKeyListener(fragment));
  }

  @Override
  public void onRequestFailure(SpiceException exception) {
    fragment.failedView.setVisibility(View.VISIBLE);
    fragment.loadingView.setVisibility(View.INVISIBLE);
  }
}
