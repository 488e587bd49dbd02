/*
 * Collects a card's optional protection settings, namely a password with hint, an open-after date
 * and a read-once flag, through three tap-to-toggle switches. On finish it writes them into the
 * CardForm from the arguments and passes it to the presenter. Each switch flips a flag and updates
 * its on/off label, and the password and date switches also show or hide their panels. The date
 * comes from an activity started with the PICK_DATE action under request 323, and is kept as a
 * Time in the date view's tag, which is what finish reads.
 */
package com.cydanix.android.controller.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cydanix.android.R;
import com.cydanix.android.controller.activity.CardActivity;
import com.cydanix.android.controller.activity.CardActivity.CardFragment;
import com.cydanix.android.foundation.Serializables;
import com.cydanix.android.foundation.ViewUtils;
import com.cydanix.android.model.CardForm;

import java.util.Date;

public final class MagicFragment extends CardActivity.CardFragment
  implements View.OnClickListener
{
  public static final String TAG = MagicFragment.class.getSimpleName();
  private CardForm cardForm;
  /**
   * Flags read by the finish action; password starts on, the others off.
   */
  private boolean passwordEnabled = true;
  private boolean timeMachineEnabled = false;
  private boolean readOnceEnabled = false;
  private ViewGroup passwordSwitch;
  private ViewGroup timeMachineSwitch;
  private ViewGroup readOnceSwitch;
  private TextView passwordStateText;
  private TextView timeMachineStateText;
  private TextView readOnceStateText;
  private ViewGroup passwordPanel;
  private ViewGroup passwordHintField;
  private ViewGroup passwordField;
  private ViewGroup timeMachinePanel;
  private TextView timeMachineValue;
  /**
   * Also used by HintPickListener to fill in and focus the fields.
   */
  EditText passwordHintInput;
  EditText passwordInput;

  /**
   * The form is stored under "cardform" and read back in onCreate.
   */
  public static MagicFragment newInstance(CardForm form)
  {
    MagicFragment fragment = new MagicFragment();
    Bundle args = new Bundle();
    args.putSerializable("cardform", form);
    fragment.setArguments(args);
    return fragment;
  }

  public void submitCard()
  {
    // Passes the updated form to the presenter with event 51.
    getPresenter().handleEvent(51, this.cardForm);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.fragment_magic, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    this.passwordSwitch = ((ViewGroup)Serializables.cast(view.findViewById(R.id.magic_switch_password)));
    this.timeMachineSwitch = ((ViewGroup)Serializables.cast(view.findViewById(R.id.magic_switch_time_machine)));
    this.readOnceSwitch = ((ViewGroup)Serializables.cast(view.findViewById(R.id.magic_switch_readonce)));
    this.passwordStateText = ((TextView)Serializables.cast(view.findViewById(R.id.magic_switch_password_state)));
    this.timeMachineStateText = ((TextView)Serializables.cast(view.findViewById(R.id.magic_switch_time_machine_state)));
    this.readOnceStateText = ((TextView)Serializables.cast(view.findViewById(R.id.magic_switch_readonce_state)));
    this.passwordPanel = ((ViewGroup)Serializables.cast(view.findViewById(R.id.magic_panel_password)));
    this.passwordField = ((ViewGroup)Serializables.cast(view.findViewById(R.id.magic_field_password)));
    this.passwordHintField = ((ViewGroup)Serializables.cast(view.findViewById(R.id.magic_field_password_hint)));
    this.passwordHintInput = ((EditText)Serializables.cast(view.findViewById(R.id.magic_input_password_hint)));
    this.passwordInput = ((EditText)Serializables.cast(view.findViewById(R.id.magic_input_password)));
    this.timeMachinePanel = ((ViewGroup)Serializables.cast(view.findViewById(R.id.magic_panel_time_machine)));
    this.timeMachineValue = ((TextView)Serializables.cast(view.findViewById(R.id.magic_value_time_machine)));
    this.passwordSwitch.setOnClickListener(this);
    this.timeMachineSwitch.setOnClickListener(this);
    this.readOnceSwitch.setOnClickListener(this);
    this.timeMachineValue.setOnClickListener(this);
    // The built-in hint picker also goes through onClick.
    view.findViewById(R.id.magic_select_builtin_password_hint).setOnClickListener(this);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    inflater.inflate(R.menu.finish, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean handled = true;
    int id = item.getItemId();
    if (id == R.id.action_finish) {
      String hint;
      String password;
      // The hint is checked before the password, and the first empty one gets a toast, focus and a
      // shake; returning true here leaves the form unchanged and not submitted.
      if (this.passwordEnabled)
      {
        hint = this.passwordHintInput.getText().toString();
        password = this.passwordInput.getText().toString();
        if (hint.length() == 0)
        {
          getCardActivity().trackToast(Toast.makeText(getActivity(), R.string.error_missing_password_hint, Toast.LENGTH_LONG)).show();
          focusAndShake(this.passwordHintInput,  this.passwordHintField);
          return true;
        }
        else if (password.length() == 0)
        {
          getCardActivity().trackToast(Toast.makeText(getActivity(), R.string.error_missing_password, Toast.LENGTH_LONG)).show();
          focusAndShake(this.passwordInput,  this.passwordField);
          return true;
        } else {
          this.cardForm.password = password;
          this.cardForm.password_hint = hint;
          // The hint type is stored as "custom" even when the hint text was picked from the
          // built-in list.
          this.cardForm.password_hint_type = "custom";
        }
      } else {
        // A disabled password clears all three password fields, so a hint typed earlier is not
        // sent.
        this.cardForm.password = null;
        this.cardForm.password_hint = null;
        this.cardForm.password_hint_type = null;
      }
      if (this.timeMachineEnabled) {
        Time time = (Time)Serializables.cast(this.timeMachineValue.getTag());
        // Stored as whole seconds since the epoch in a decimal string, e.g. 1500000000123 ms
        // becomes "1500000000".
        this.cardForm.date_allow_open = ("" + time.toMillis(false) / 1000L);
      } else {
        this.cardForm.date_allow_open = null;
      }
      // Read-once is sent as false when on and null when off; it is never true here.
      if (this.readOnceEnabled)
        this.cardForm.destroyed = false;
      else {
        this.cardForm.destroyed = null;
      }
      hideKeyboard();
      submitCard();
    } else {
      handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }

  /**
   * Focuses the input, then shakes its surrounding field so the error is visible.
   */
  private void focusAndShake(View view, View panelView)
  {
    view.requestFocusFromTouch();
    panelView.startAnimation(AnimationUtils.loadAnimation(panelView.getContext(), R.anim.shake));
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Only request 323 is handled. An OK result enables the date with the picked value. Otherwise
    // the switch turns back off only if no date was ever picked, so an earlier date is kept.
    if (323 == requestCode)
      if (resultCode == Activity.RESULT_OK) {
        Date date = (Date)Serializables.cast(data.getSerializableExtra("date"));
        Time time = new Time();
        time.set(date.getTime());
        setTimeMachine(true, time);
      }
      else if (this.timeMachineValue.getTag() == null)
      {
        setTimeMachine(false, null);
      }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    if (getArguments() != null)
      this.cardForm = ((CardForm)Serializables.cast(getArguments().getSerializable("cardform")));
  }

  /**
   * The flag and label change first. When enabling with no date given, the one already in the tag
   * is reused; if there is none, the picker is started and the panel stays as it is until
   * onActivityResult calls back with a date. Time.month counts from 0, so the +1 shows month 0 as
   * 1.
   */
  public void setTimeMachine(boolean enabled, Time date)
  {
    this.timeMachineEnabled = enabled;
    if (this.timeMachineEnabled)
    {
      this.timeMachineStateText.setText(R.string.switch_state_on);
      Time timestamp = date;
      if (timestamp == null)
        timestamp = (Time)Serializables.cast(this.timeMachineValue.getTag());
      if (timestamp == null) {
        Intent intent = new Intent("com.cydanix.action.PICK_DATE");
        startActivityForResult(intent, 323);
      }
      else
      {
        this.timeMachineValue.setTag(timestamp);
        this.timeMachineValue.setText(getString(R.string.date_format, new Object[] { Integer.valueOf(timestamp.year), Integer.valueOf(timestamp.month + 1), Integer.valueOf(timestamp.monthDay) }));
        ViewUtils.show(this.timeMachinePanel);
      }
    } else {
      this.timeMachineStateText.setText(R.string.switch_state_off);
      ViewUtils.hide(this.timeMachinePanel);
    }
  }

  /**
   * Disabling clears focus, hides the panel and the keyboard; text already typed stays in the
   * inputs, but finish ignores it.
   */
  public void setPasswordEnabled(boolean enabled)
  {
    this.passwordEnabled = enabled;
    this.passwordStateText.setText(this.passwordEnabled ? R.string.switch_state_on : R.string.switch_state_off);
    if (!this.passwordEnabled) {
      this.passwordPanel.clearFocus();
      ViewUtils.hide(this.passwordPanel);
      hideKeyboard();
    } else {
      ViewUtils.show(this.passwordPanel);
    }
  }

  public void setReadOnce(boolean enabled)
  {
    this.readOnceEnabled = enabled;
    this.readOnceStateText.setText(this.readOnceEnabled ? R.string.switch_state_on : R.string.switch_state_off);
  }

  /**
   * Asks to hide the keyboard from the window of each password input.
   */
  private void hideKeyboard()
  {
    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(this.passwordHintInput.getWindowToken(), 0);
    imm.hideSoftInputFromWindow(this.passwordInput.getWindowToken(), 0);
  }

  @Override
  public void onClick(View view)
  {
    int id = view.getId();
    boolean on;
    // The three switches toggle their option, the date value reopens the picker, and the built-in
    // hint button opens a list dialog.
    switch (id) {
    case R.id.magic_switch_password:
      on = !this.passwordEnabled;
      setPasswordEnabled(on);
      break;
    case R.id.magic_switch_time_machine:
      on = !this.timeMachineEnabled;
      setTimeMachine(on, null);
      break;
    case R.id.magic_value_time_machine:
      Intent intent = new Intent("com.cydanix.action.PICK_DATE");
      startActivityForResult(intent, 323);
      break;
    case R.id.magic_switch_readonce:
      on = !this.readOnceEnabled;
      setReadOnce(on);
      break;
    case R.id.magic_select_builtin_password_hint:
      String[] items = getResources().getStringArray(R.array.magic_builtin_password_hint);
      AlertDialog dialog = new AlertDialog.Builder(getActivity()).setItems(items, new HintPickListener(this, items)).create();
      dialog.show();
    }
  }

  /**
   * The keyboard request runs 100 ms later on the view's message queue.
   */
  private void showKeyboardFor(View view)
  {
    view.postDelayed(new ShowKeyboardTask(this, view), 100L);
  }

  private static class ShowKeyboardTask
    implements Runnable
  {
    final MagicFragment fragment;
    final View view;

    ShowKeyboardTask(MagicFragment fragment, View view)
    {
      this.fragment = fragment;
      this.view = view;
    }

    @Override
    public void run()
    {
      InputMethodManager imm = (InputMethodManager)this.fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.showSoftInput(this.view, InputMethodManager.SHOW_IMPLICIT);
    }
  }

  /**
   * The last list entry selects the hint field for custom typing; any other entry fills in the
   * hint and moves on to the password.
   */
  private static class HintPickListener
    implements DialogInterface.OnClickListener
  {
    final MagicFragment fragment;
    final String[] items;

    HintPickListener(MagicFragment fragment, String[] items)
    {
      this.fragment = fragment;
      this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
      // The last entry lets the user type a custom hint.
      if (which == this.items.length - 1) {
        this.fragment.passwordHintInput.requestFocusFromTouch();
        this.fragment.passwordHintInput.setSelection(0, this.fragment.passwordHintInput.getText().length());
        this.fragment.showKeyboardFor(this.fragment.passwordHintInput);
      } else {
        // The chosen hint replaces the field's text, then the password field is focused with its
        // text selected.
        String text = this.items[which];
        this.fragment.passwordHintInput.setText(text);
        this.fragment.passwordInput.requestFocusFromTouch();
        this.fragment.passwordInput.setSelection(0, this.fragment.passwordInput.getText().length());
        this.fragment.showKeyboardFor(this.fragment.passwordInput);
      }
    }
  }
}
