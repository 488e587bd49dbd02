/*
 * Hosts a card's steps. It builds a CardPresenter for the card id taken from the intent, and the
 * presenter swaps step fragments in and out. It also owns four spice managers that those fragments
 * reach through CardFragment. The managers start in onStart and are asked to stop in onStop, so
 * step requests only run while the activity is visible. The presenter's status and form go through
 * the instance-state bundle, and back presses reach the presenter first. A toast passed to
 * trackToast replaces and cancels the previous one, and the last one is cancelled when the
 * activity stops.
 */
package com.cydanix.android.controller.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.cydanix.android.R;
import com.cydanix.foundation.io.core.FileSpiceService;
import com.cydanix.foundation.io.core.ThumbnailSpiceService;
import com.cydanix.foundation.io.core.UploadSpiceService;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

/**
 * Opens the card whose id comes in the extra "card": its presenter shows one step at a time.
 */
public class CardActivity extends FragmentActivity {

  /**
   * There is one manager per spice service, all started and stopped with the activity; step
   * fragments get them through CardFragment's getters.
   */
  private final SpiceManager jacksonSpiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
  private final SpiceManager uploadSpiceManager = new SpiceManager(UploadSpiceService.class);
  private final SpiceManager fileSpiceManager = new SpiceManager(FileSpiceService.class);
  private final SpiceManager thumbnailSpiceManager = new SpiceManager(ThumbnailSpiceService.class);

  private CardPresenter presenter;
  private Toast toast;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_card);
    // The presenter is rebuilt on every create, rotation included; a missing card extra reaches it
    // as null.
    presenter = new CardPresenter(this, getIntent().getStringExtra("card"));
    // Only a fresh launch shows the first step; after recreation the fragment manager restores the
    // shown fragment itself, so only the presenter's fields are read back.
    if (savedInstanceState == null) {
      presenter.start();
    } else {
      presenter.restoreState(savedInstanceState);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    presenter.saveState(outState);
  }

  @Override
  protected void onStart() {
    super.onStart();
    jacksonSpiceManager.start(this);
    uploadSpiceManager.start(this);
    fileSpiceManager.start(this);
    thumbnailSpiceManager.start(this);
  }

  @Override
  protected void onStop() {
    jacksonSpiceManager.shouldStop();
    uploadSpiceManager.shouldStop();
    fileSpiceManager.shouldStop();
    thumbnailSpiceManager.shouldStop();
    // Cancels the last tracked toast so it does not stay on screen after the activity stops.
    if (toast != null) {
      toast.cancel();
    }
    super.onStop();
  }

  @Override
  public void onBackPressed() {
    // The presenter returns true when the shown step consumed the press; otherwise the default
    // handling closes the activity.
    if (!presenter.handleBackPress()) {
      super.onBackPressed();
    }
  }

  /**
   * Keeps the toast as the last one, cancelling the one before it.
   */
  public Toast trackToast(Toast toast) {
    if (this.toast != null) {
      this.toast.cancel();
    }
    this.toast = toast;
    // The toast is returned so a caller can chain show(), as the presenter does.
    return toast;
  }

  public CardPresenter getPresenter() {
    return presenter;
  }

  /**
   * The base of the card's steps.
   */
  public static class CardFragment extends Fragment {

    public CardActivity getCardActivity() {
      return (CardActivity) getActivity();
    }

    public CardPresenter getPresenter() {
      // These getters cast getActivity(), so they need the fragment to be attached to a
      // CardActivity.
      return getCardActivity().presenter;
    }

    public SpiceManager getJacksonSpiceManager() {
      return getCardActivity().jacksonSpiceManager;
    }

    public SpiceManager getUploadSpiceManager() {
      return getCardActivity().uploadSpiceManager;
    }

    public SpiceManager getFileSpiceManager() {
      return getCardActivity().fileSpiceManager;
    }

    public SpiceManager getThumbnailSpiceManager() {
      return getCardActivity().thumbnailSpiceManager;
    }
  }
}
