/*
 * Shows a hint above a password field and hands the typed password to the presenter. The hint
 * arrives in the arguments bundle built by newInstance. onCreate reads it, and onViewCreated puts
 * it into the view and opens the soft keyboard. Both the next menu action and the field's editor
 * action end in submit, which sends the text to the presenter as event 19 and then hides the
 * keyboard.
 */
package com.cydanix.android.controller.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cydanix.android.R;
import com.cydanix.android.controller.activity.CardActivity;
import com.cydanix.android.controller.activity.CardActivity.CardFragment;

public final class PasswordFragment
extends    CardActivity.CardFragment
implements TextView.OnEditorActionListener {

  public static final String TAG = PasswordFragment.class.getSimpleName();

  private String    hint;

  private TextView  hintView;
  private EditText  passwordInput;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    /* 允许拥有自己的选项菜单 */
    setHasOptionsMenu(true);

    /* 参数是描述项 */
    if(getArguments() != null) {
      // Without arguments the hint stays null, and the hint view is then given null text.
      hint = getArguments().getString("hint");
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    hintView      = (TextView) view.findViewById(R.id.magic_value_password_hint);
    passwordInput = (EditText) view.findViewById(R.id.magic_input_password);

    hintView.setText(hint);
    // Registering this fragment routes the field's keyboard action and enter key to
    // onEditorAction.
    passwordInput.setOnEditorActionListener(this);

    /* 弹出键盘 */
    showKeyboard();
  }

  /**
   * 填充操作菜单栏
   */
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    /* 填充菜单栏 */
    inflater.inflate(R.menu.next, menu);
  }

  /**
   * 用户选择某个菜单项
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean selected = true;

    switch(item.getItemId()) {
      case R.id.action_next:
        submit();
        break;

      default:
        // Items other than next go to the superclass, so its handling and its return value are
        // kept.
        selected = super.onOptionsItemSelected(item);
        break;
    }

    return selected;
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                ViewGroup container,
                Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_password, container, false);
  }

  /**
   * 密码输入的键盘事件处理。
   */
  @Override
  public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
    // Stays true for the password field even when a key-up is skipped, so that event is consumed
    // without a second submit.
    boolean handled = true;

    switch(textView.getId()) {
      case R.id.magic_input_password:
        // A hardware enter comes as a key down and a key up; only one of them submits.
        if(keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN) submit();
        break;

      default:
        // Any other view reports the action as unhandled, leaving it to the platform's default
        // handling.
        handled = false;
        break;
    }

    return handled;
  }

  /**
   * 提交输入的密码项目
   */
  private void submit() {
    /* 提交用户输入的密码 */
    getPresenter().handleEvent(19,
                     passwordInput.getText().toString());

    /* 如果弹出键盘，使其隐藏 */
    hideKeyboard();
  }

  private void showKeyboard() {
    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    // Focus comes first because the soft keyboard is shown for the focused view; with
    // SHOW_IMPLICIT the system may decline to show it.
    passwordInput.requestFocusFromTouch();
    imm.showSoftInput(passwordInput, InputMethodManager.SHOW_IMPLICIT);
  }

  private void hideKeyboard() {
    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    // The field's window token identifies the window whose keyboard is hidden; flag 0 sets no
    // extra hiding conditions.
    imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
  }

  public static PasswordFragment newInstance(String hint) {
    Bundle args = new Bundle();
    // This key must match the one read in onCreate, or the hint arrives as null.
    args.putString("hint", hint);

    PasswordFragment fragment = new PasswordFragment();
    fragment.setArguments(args);

    return fragment;
  }
}
