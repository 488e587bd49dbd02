/*
 * Sends one file as the raw POST body to qiniu/put/ followed by its key, with the upload token in
 * the Authorization header, and parses the reply as a QiniuKey.
 */
package com.cydanix.android.request;

import com.cydanix.android.model.QiniuKey;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

import java.io.File;

/**
 * Uploads one file under its key with an upload token; the file is the raw request body.
 */
public class QiniuUploadRequest extends SpringAndroidSpiceRequest<QiniuKey> {
  private final String token;
  private final String key;
  private final File file;

  public QiniuUploadRequest(String token, String key, File file) {
    super(QiniuKey.class);
    this.token = token;
    this.key = key;
    this.file = file;
  }

  @Override
  public QiniuKey loadDataFromNetwork() throws Exception {
    HttpHeaders headers = new HttpHeaders();
    // The token goes only in this header, prefixed with the word UpToken and a space.
    headers.set("Authorization", "UpToken " + token);
    headers.setContentType(MediaType.APPLICATION_OCTET_STREAM);
    // A File body can only be written if the RestTemplate has a converter for File, such as
    // UploadMessageConverter.
    return getRestTemplate().postForObject(Api.BASE_URL + "qiniu/put/" + key, new HttpEntity<File>(file, headers),
        QiniuKey.class);
  }
}
