/*
 * Shows the confirmation card for one card id. On the menu's next action it starts a
 * ConfirmRequest for that id, with a ConfirmListener bound to this fragment, and notifies the
 * presenter. The id reaches the fragment through the argument bundle built by newInstance.
 */
package com.cydanix.android.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.cydanix.android.R;
import com.cydanix.android.request.ConfirmRequest;
import com.cydanix.android.controller.activity.CardActivity.CardFragment;

public final class ConfirmFragment extends CardFragment
{
	public static final String TAG = ConfirmFragment.class.getSimpleName();

	private String cardId;

	public static ConfirmFragment newInstance(String cardId)
	{
		ConfirmFragment frag = new ConfirmFragment();
		Bundle args = new Bundle();
		// Read back under the same "card" key in onCreate().
		args.putString("card", cardId);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_confirm, container, false);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.next, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.action_next)
		{
			// The request starts before the presenter event is sent. cardId stays null if the
			// fragment was made without arguments.
			getJacksonSpiceManager().execute(new ConfirmRequest(cardId), new ConfirmListener(this));
			getPresenter().handleEvent(35);
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without this call onCreateOptionsMenu is never invoked, so the next action would not
		// appear.
		setHasOptionsMenu(true);
		Bundle arguments = getArguments();
		if (arguments != null)
		{
			cardId = arguments.getString("card");
		}
	}
}
