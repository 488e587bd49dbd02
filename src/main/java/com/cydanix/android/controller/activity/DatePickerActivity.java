/*
 * Lets the user pick a day and returns it to the caller. A tap on the pick button reads the
 * DatePicker and builds a java.util.Date at local midnight of that day. The activity then finishes
 * with RESULT_OK and that Date in the extra "date".
 */
package com.cydanix.android.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.cydanix.android.R;

import java.util.Calendar;

/**
 * Picks a date for action com.cydanix.action.PICK_DATE: the result holds it as a java.util.Date
 * in the extra "date".
 */
public class DatePickerActivity extends Activity implements View.OnClickListener {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_date_picker);
    findViewById(R.id.date_pick).setOnClickListener(this);
  }

  @Override
  public void onClick(View view) {
    DatePicker picker = (DatePicker) findViewById(R.id.date_picker);
    Calendar date = Calendar.getInstance();
    // clear() zeroes every field, including the time of day, so the result is midnight of the
    // chosen day rather than the current time.
    date.clear();
    // DatePicker months are zero-based, the same base Calendar.set expects, so no offset is
    // needed.
    date.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
    setResult(RESULT_OK, new Intent().putExtra("date", date.getTime()));
    finish();
  }
}
