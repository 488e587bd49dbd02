/*
 * Uploads every widget file of a card form, one request per pass, and then submits the form
 * itself. onStart calls retry, which runs uploadFiles(false). Each pass walks the widgets, records
 * the ones that already hold a file key, and stops at the first one without a key. For that widget
 * it starts a FileUploadRequest with a FileUploadListener. A pass that finds every file keyed
 * sends a CardFormRequest instead. uploadedPaths and uploadedKeys are saved across rotation, and
 * comparing their sizes decides whether a new key is made. confirmCancel asks before cancelling a
 * running upload.
 */
package com.cydanix.android.controller.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.octo.android.robospice.request.SpiceRequest;
import com.cydanix.android.R;
import com.cydanix.android.controller.activity.CardActivity;
import com.cydanix.android.controller.activity.CardActivity.CardFragment;
import com.cydanix.android.foundation.DataParser;
import com.cydanix.android.foundation.Serializables;
import com.cydanix.android.model.CardForm;
import com.cydanix.android.model.QiniuKey;
import com.cydanix.android.model.Widget;
import com.cydanix.android.request.CardFormRequest;
import com.cydanix.android.request.FileUploadRequest;
import com.cydanix.android.view.ProgressCircle;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 当用户完成名片的填写时使用 {@link UploadFragment} 。这里将
 * 完成七牛上传方式的调用，调用 API 来更新名片数据项及列表。
 */
public final class UploadFragment
extends    CardActivity.CardFragment
implements View.OnClickListener {

  public static final String TAG                = UploadFragment.class.getSimpleName();

  /** 数据的 key。用于屏幕旋转的状态恢复 */
  private static final String UPLOADED_KEY      = TAG + ".Uploaded";
  private static final String KEYS_KEY          = TAG + ".Keys";

  /** 提交数据的描述 */
  private CardForm cardForm;

  /** 已经上传过的文件列表 */
  List<String> uploadedPaths                    = new ArrayList<>();
  /**
   * Parallel lists of recorded file paths and upload keys; a new key is appended before its upload
   * starts, so keys can outnumber paths while a file is in flight.
   */
  List<String> uploadedKeys                     = new ArrayList<>();

  /** 需要上传的文件总数 */
  private int totalFiles;

  /** 当前正在上传的小部件 */
  Widget currentWidget;

  /** 当前上传文件请求 */
  SpiceRequest uploadRequest;

  /** 加载和上传进度 */
  TextView        loadingView;
  TextView        failedView;
  ProgressCircle  progressView;

  public static UploadFragment newInstance(CardForm cardForm) {
    Bundle args = new Bundle();
    args.putSerializable("cardform", cardForm);

    UploadFragment fragment = new UploadFragment();
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if(getArguments() != null) {
      cardForm = (CardForm) Serializables.cast(getArguments().getSerializable("cardform"));
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    loadingView   = (TextView) view.findViewById(R.id.note_loading);
    failedView    = (TextView) view.findViewById(R.id.note_failed);
    progressView  = (ProgressCircle) view.findViewById(R.id.progress_circle);

    /* 恢复传递的数据 */
    if(savedInstanceState != null) {
      // The arrays are copied into new lists because Arrays.asList alone gives a fixed-size list
      // that cannot be added to.
      uploadedPaths = new ArrayList<>(Arrays.asList(savedInstanceState.getStringArray(UPLOADED_KEY)));
      uploadedKeys  = new ArrayList<>(Arrays.asList(savedInstanceState.getStringArray(KEYS_KEY)));
    }

    uploadedPaths   = uploadedPaths != null ? uploadedPaths : new ArrayList<String>();
    uploadedKeys    = uploadedKeys != null ? uploadedKeys : new ArrayList<String>();

    /* 所有要上传的部件总数量 */
    totalFiles = 0;
    // Counts only widgets that carry a file; the total is the denominator of the progress text.
    // Example: three widgets, two with files, give a total of 2, and the first upload shows 1 of
    // 2.
    for(Widget widget : cardForm.widgets) {
      if(widget.file != null) {
        ++totalFiles;
      }
    }

    /* 监听上传失败的再试一次事件 */
    failedView.setOnClickListener(this);
  }

  /**
   * 完成所有页面上部件的上传工作，然后发送名片内容到服务器，我们
   * 可能需要在第一次上传失败后进行多次尝试。
   */
  public void uploadFiles(boolean callFile) {
    // Without a form there is nothing to upload, and the notes stay as they are.
    if(cardForm == null) return ;

    progressView.setVisibility(View.VISIBLE);
    loadingView.setVisibility(View.VISIBLE);
    failedView.setVisibility(View.INVISIBLE);

    for(Widget widget : cardForm.widgets) {
      if(widget.file != null) {
        String key = widget.filekey;

        /* 为未上传文件的项创建密钥 */
        if(key == null) {
          // Equal sizes mean no key is waiting for its path, so a fresh key is made. Example: with
          // 2 paths and 2 keys a third key is appended, leaving 3 keys and 2 paths while that file
          // uploads.
          if(uploadedKeys.size() == uploadedPaths.size()) {
            key = makeUploadKey(widget.file);

            uploadedKeys.add(key);
          } else if(!callFile) {
            key = uploadedKeys.get(uploadedKeys.size() - 1);

            /* 请求该密钥对应的七牛 key */
            getUploadSpiceManager().addListenerIfPending(QiniuKey.class, DataParser.cacheKey(key), new QiniuKeyListener(this));

            return ;
          }

          /* 当前组件上传工作 */
          currentWidget = widget;

          /* 更新上传提示 */
          loadingView.setText(getResources().
          getString(R.string.uploading_resource,
                    widget.file.getName(),
                    uploadedPaths.size() + 1,
                    totalFiles));

          /* 首先提交文件到七牛 */
          uploadRequest = new FileUploadRequest("video".equals(widget.type));

          // The request flag is true only for widgets of type video. Keeping the request in
          // uploadRequest lets confirmCancel see that an upload is running and cancel it.
          getUploadSpiceManager().execute(uploadRequest, new FileUploadListener(this));

          // Only one file is sent per pass; a later pass starts again from the first widget and
          // passes over the keyed ones.
          return ;
        }

        // A keyed widget is recorded only once by its absolute path, so repeated passes do not add
        // it again.
        if(uploadedPaths.indexOf(widget.file.getAbsolutePath()) < 0) {
          uploadedPaths.add(widget.file.getAbsolutePath());
          uploadedKeys.add(widget.filekey);
        }
      }
    }

    // Cleared before the form is submitted, so confirmCancel now discards directly instead of
    // asking.
    uploadRequest = null;

    /* 提交名片数据 */
    getJacksonSpiceManager().execute(new CardFormRequest(cardForm.id, cardForm),
                               new CardFormListener(this));
  }

  /**
   * 创建上传文件到七牛的密钥
   */
  private String makeUploadKey(File file) {
    /* 文件所属的日期 */
    Time now = new Time();
    now.setToNow();

    /* 时间 yyMMdd, 并与随机数结合 */
    String datePath = now.format("%y%m%d");
    String suffix   = DataParser.fileSuffix(file.getAbsolutePath());
    // The key has the form yymmdd/, then 20 random characters, then the suffix that
    // DataParser.fileSuffix gives for the file's path.
    String key      = String.format("%s/%s", datePath, DataParser.randomString(20)) + suffix;

    return key;
  }

  @Override
  public void onClick(View v) {
    switch(v.getId()) {
      case R.id.note_failed:
        retry();
        break;
    }
  }

  /**
   * 重新尝试调用 {@link #uploadFiles(boolean)}；这样可重新再次使用
   * 文件和 KEY 信息来进行上传流程。
   */
  public void retry() {
    uploadFiles(false);
  }

  public boolean confirmCancel() {
    // A running upload needs confirmation: yes cancels it and shows the retry note, no leaves it
    // running.
    if(uploadRequest != null) {
      new AlertDialog.Builder(getActivity())
        .setTitle(R.string.title_upload_cancel)
        .setMessage(R.string.note_upload_cancel)
        .setCancelable(true)
        .setPositiveButton(R.string.choice_yes, new CancelUploadListener(this))
        .setNegativeButton(R.string.choice_no, new KeepUploadingListener(this))
        .create()
        .show();
    } else {
      /* 没有正在进行的上传，直接放弃 */
      discard();
    }

    // Returns true on both paths, so the caller always sees the cancel request as handled.
    return true;
  }

  /** Shows the failed note, which retries when tapped, in place of the progress. */
  void showFailed() {
    progressView.setVisibility(View.INVISIBLE);
    loadingView.setVisibility(View.INVISIBLE);
    failedView.setVisibility(View.VISIBLE);
  }

  public void finish() {
    // Reports event 128 to the presenter; discard below reports event 129.
    getPresenter().handleEvent(128);
  }

  public void discard() {
    getPresenter().handleEvent(129);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Saved as string arrays, which a Bundle can hold; onViewCreated turns them back into growable
    // lists.
    outState.putStringArray(UPLOADED_KEY, uploadedPaths.toArray(new String[uploadedPaths.size()]));
    outState.putStringArray(KEYS_KEY, uploadedKeys.toArray(new String[uploadedKeys.size()]));
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                ViewGroup container,
                Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_upload, container, false);
  }

  @Override
  public void onStart() {
    // Runs a pass with callFile false on every start, so when keys outnumber paths it rejoins the
    // pending key request instead of making a new key.
    super.onStart();

    /* 开始上传过程 */
    retry();
  }

  private static class KeepUploadingListener implements DialogInterface.OnClickListener {

    final UploadFragment  fragment;

    KeepUploadingListener(UploadFragment fragment) {
      this.fragment = fragment;
    }

    /**
     * Choosing no only closes the dialog, and the upload keeps running.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
      /* do nothing... */
    }
  }

  private static class CancelUploadListener implements DialogInterface.OnClickListener {

    final UploadFragment  fragment;

    CancelUploadListener(UploadFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      // Checked again because the field can change while the dialog is open; when it is null
      // nothing is cancelled.
      if(fragment.uploadRequest != null) {
        fragment.uploadRequest.cancel();
        fragment.uploadRequest = null;
        // The failed note replaces the progress, so the user can restart the upload with a tap.
        fragment.showFailed();
      }
    }
  }
}
