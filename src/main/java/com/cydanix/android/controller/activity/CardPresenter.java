/*
 * Drives the card screen as a small state machine. Steps call handleEvent with an event number and
 * optional data, and each case either replaces the fragment in R.id.container with the next step
 * or finishes the activity. The last status and card form received through events are kept in
 * fields, saved to and restored from the activity's bundle, and reused when later steps are built.
 * start shows StatusFragment first, and a status event leads to openStatus, which picks among the
 * editor, destroyed, countdown, password and download steps. handleBackPress lets some steps
 * intercept back.
 */
package com.cydanix.android.controller.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.cydanix.android.R;
import com.cydanix.android.controller.fragment.ConfirmFragment;
import com.cydanix.android.controller.fragment.CountdownFragment;
import com.cydanix.android.controller.fragment.DestroyedFragment;
import com.cydanix.android.controller.fragment.DownloadFragment;
import com.cydanix.android.controller.fragment.EditorFragment;
import com.cydanix.android.controller.fragment.MagicFragment;
import com.cydanix.android.controller.fragment.PasswordFragment;
import com.cydanix.android.controller.fragment.StatusFragment;
import com.cydanix.android.controller.fragment.UploadFragment;
import com.cydanix.android.controller.fragment.ViewerFragment;
import com.cydanix.android.model.Card;
import com.cydanix.android.model.CardForm;
import com.cydanix.android.model.Status;

/**
 * Shows a card's steps one fragment at a time in its activity, moving on with the events that
 * the steps send; keeps the card's last status and form.
 */
public class CardPresenter {

  /**
   * The bundle keys are prefixed with the class name so they do not clash with other saved keys.
   */
  private static final String KEY_STATUS = "CardPresenter.status";
  private static final String KEY_CARDFORM = "CardPresenter.cardform";

  private final CardActivity activity;
  private final String cardId;

  private Status status;
  private CardForm cardForm;

  CardPresenter(CardActivity activity, String cardId) {
    this.activity = activity;
    this.cardId = cardId;
  }

  void start() {
    show(StatusFragment.newInstance(cardId));
  }

  void saveState(Bundle outState) {
    // Either field may still be null if no event has set it; both are stored as Serializable.
    outState.putSerializable(KEY_STATUS, status);
    outState.putSerializable(KEY_CARDFORM, cardForm);
  }

  void restoreState(Bundle savedInstanceState) {
    status = (Status) savedInstanceState.getSerializable(KEY_STATUS);
    cardForm = (CardForm) savedInstanceState.getSerializable(KEY_CARDFORM);
  }

  /**
   * Shorthand for events that carry no data.
   */
  public void handleEvent(int event) {
    handleEvent(event, null);
  }

  public void handleEvent(int event, Object data) {
    switch (event) {
      case 32:
        // The data must be a Status here, and it is kept for the password, editor and viewer
        // steps.
        status = (Status) data;
        openStatus();
        break;
      case 113:
        show(StatusFragment.newInstance(cardId));
        break;
      case 19:
        show(DownloadFragment.newInstance(cardId, (String) data));
        break;
      case 98:
        // Reads the status kept from an earlier event, so this case expects one to have arrived.
        show(PasswordFragment.newInstance(status.password_hint));
        break;
      case 97:
        // The toast is tracked so that it is cancelled when the activity stops; the activity
        // finishes right after showing it.
        activity.trackToast(Toast.makeText(activity, ((Card) data).message, Toast.LENGTH_LONG)).show();
        activity.finish();
        break;
      case 100:
        show(ViewerFragment.newInstance((Card) data));
        break;
      case 51:
        // The form is kept for later steps. If MagicFragment is shown, the form moves on to
        // upload; from any other step it goes to MagicFragment first.
        cardForm = (CardForm) data;
        if (shown() instanceof MagicFragment) {
          show(UploadFragment.newInstance(cardForm));
        } else {
          show(MagicFragment.newInstance(cardForm));
        }
        break;
      case 128:
        show(ConfirmFragment.newInstance(cardId));
        break;
      case 129:
        // Reuses the form stored by event 51.
        show(MagicFragment.newInstance(cardForm));
        break;
      // Each of these four events only closes the activity.
      case 146:
      case 33:
      case 49:
      case 35:
        activity.finish();
        break;
    }
  }

  private void openStatus() {
    // Boolean.TRUE.equals treats a null flag as false, so a status without a used flag opens the
    // editor.
    if (!Boolean.TRUE.equals(status.used)) {
      show(EditorFragment.newInstance(status, null));
    } else if (Boolean.TRUE.equals(status.destroyed)) {
      // This is checked before the date and the password, so a destroyed card shows only the
      // destroyed step.
      show(DestroyedFragment.newInstance());
    } else if (status.date_allow_open != null
        && Long.parseLong(status.date_allow_open) * 1000L > System.currentTimeMillis()) {
      // date_allow_open holds seconds as text, and times 1000 gives milliseconds to compare with
      // the clock: "120" becomes 120000. This branch is reached only while that moment is still in
      // the future.
      show(CountdownFragment.newInstance(Long.parseLong(status.date_allow_open) * 1000L));
    } else if (status.password_hint != null) {
      show(PasswordFragment.newInstance(status.password_hint));
    } else {
      // With no pending time and no password the download starts, passing null where event 19
      // passes its data.
      show(DownloadFragment.newInstance(cardId, null));
    }
  }

  /**
   * Lets the shown step handle back; false when the activity is to close.
   */
  boolean handleBackPress() {
    // Each branch matches a different fragment class; any other step, or an empty container,
    // returns false and lets the activity close.
    Fragment shown = shown();
    if (shown instanceof EditorFragment) {
      return ((EditorFragment) shown).handleBackPress();
    }
    if (shown instanceof UploadFragment) {
      return ((UploadFragment) shown).confirmCancel();
    }
    if (shown instanceof MagicFragment) {
      // Back from MagicFragment returns to the editor with the kept status and form, so what was
      // entered is shown again.
      show(EditorFragment.newInstance(status, cardForm));
      return true;
    }
    if (shown instanceof ViewerFragment) {
      // Passes true only when destroyed is explicitly false; a null flag gives false.
      return ((ViewerFragment) shown).confirmClose(Boolean.FALSE.equals(status.destroyed));
    }
    return false;
  }

  private Fragment shown() {
    // Returns null while nothing has been placed in the container.
    return activity.getSupportFragmentManager().findFragmentById(R.id.container);
  }

  private void show(Fragment fragment) {
    // commit() only schedules the transaction, so shown() may still return the old fragment right
    // after show().
    activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
  }
}
