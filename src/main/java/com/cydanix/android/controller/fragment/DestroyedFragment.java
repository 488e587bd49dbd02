/*
 * Shows a fixed note for a destroyed card; tapping the note sends event 33 to the presenter. The
 * fragment takes no arguments, and the click listener is attached again for each new view in
 * onViewCreated.
 */
package com.cydanix.android.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydanix.android.R;
import com.cydanix.android.controller.activity.CardActivity.CardFragment;

public final class DestroyedFragment extends CardFragment implements View.OnClickListener
{
	public static final String TAG = DestroyedFragment.class.getSimpleName();

	private TextView noteView;

	public static DestroyedFragment newInstance()
	{
		return new DestroyedFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_destroyed, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		noteView = (TextView) view.findViewById(R.id.note_destroyed);
		noteView.setOnClickListener(this);
	}

	@Override
	public void onClick(View view)
	{
		// Matching on the view id leaves room for other clickable views; only the note is wired
		// here.
		switch (view.getId())
		{
			case R.id.note_destroyed:
				getPresenter().handleEvent(33);
				break;
		}
	}
}
