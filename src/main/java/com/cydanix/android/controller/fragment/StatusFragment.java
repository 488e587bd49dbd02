/*
 * Loads the status of one card and passes it to the presenter. onViewCreated restores a status
 * saved before rotation. If that status has the same card id, openStatus hands it on directly.
 * Otherwise loadStatus shows the loading note and starts a StatusRequest with a
 * StatusRequestListener. A tap on the failed note loads again, and onSaveInstanceState stores the
 * current status for the next view.
 */
package com.cydanix.android.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydanix.android.R;
import com.cydanix.android.controller.activity.CardActivity;
import com.cydanix.android.controller.activity.CardActivity.CardFragment;
import com.cydanix.android.foundation.Serializables;
import com.cydanix.android.model.Status;
import com.cydanix.android.request.StatusRequest;

/**
 * 加载并显示名片的状态。
 */
public final class StatusFragment
extends    CardActivity.CardFragment
implements View.OnClickListener {

  public static final String TAG                = StatusFragment.class.getSimpleName();

  /** 保存状态数据的 key（用于屏幕旋转） */
  private static final String STATUS_STATE_KEY  = TAG + ".Status";

  /** 名片 ID */
  private String cardId;

  /** 当前的状态请求 */
  StatusRequest statusRequest;

  /**
   * Package visible, like statusRequest and both note views, so other classes in this package can
   * read and set it.
   */
  Status        status;

  /** 加载中和加载失败的提示 */
  TextView      loadingView;
  TextView      failedView;

  public static StatusFragment newInstance(String cardId) {
    Bundle args = new Bundle();
    args.putString("card", cardId);

    StatusFragment fragment = new StatusFragment();
    fragment.setArguments(args);

    return fragment;
  }

  public void loadStatus() {
    // Without a card id nothing is requested, and both notes keep their current visibility.
    if(cardId != null) {
      /* 显示加载中提示，并且隐藏掉可能出现的错误通知 */
      loadingView.setVisibility(View.VISIBLE);
      failedView.setVisibility(View.INVISIBLE);

      // An earlier request still held in the field is cancelled before the field is replaced by
      // the new one.
      if(statusRequest != null) {
        statusRequest.cancel();
      }

      /* 请求名片的状态 */
      getJacksonSpiceManager().execute(statusRequest = new StatusRequest(
        cardId,
        getResources().getStringArray(R.array.magic_builtin_password_hint_compat)
      ), new StatusRequestListener(this));
    }
  }

  public void openStatus() {
    // Sends event 32 with the current status, which is null if none has been set.
    getPresenter().handleEvent(32, status);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if(getArguments() != null) {
      cardId = getArguments().getString("card");
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    /* 初始化 View */
    loadingView = (TextView) view.findViewById(R.id.note_loading);
    failedView  = (TextView) view.findViewById(R.id.note_failed);

    /* 恢复数据 */
    if(savedInstanceState != null) {
      status  = (Status) Serializables.cast(savedInstanceState.getSerializable(STATUS_STATE_KEY));
    }

    /* 开始载入数据 */
    if(status != null && cardId.equals(status.id)) {
      // A restored status for the same card is reused, so a rotation does not repeat the request.
      openStatus();
    } else {
      loadStatus();
    }

    /* 已经有错误的加载数据时，监听再试一次的请求 */
    failedView.setOnClickListener(this);
  }

  @Override
  public void onClick(View view) {
    switch(view.getId()) {
      // Only the failed note has this listener, so a tap on it retries the load.
      case R.id.note_failed:
        loadStatus();
        break;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                ViewGroup container,
                Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_status, container, false);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Stored even when null; the restore then reads null and the view loads again.
    outState.putSerializable(STATUS_STATE_KEY, status);
  }
}
