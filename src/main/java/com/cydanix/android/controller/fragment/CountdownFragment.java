/*
 * Shows the time left until a target moment and refreshes itself through CountdownHandler. Each
 * updateCountdown call sends a delayed message 1, and that message calls updateCountdown again.
 * The chain starts in onViewCreated and ends in onDestroyView, or when the target has passed, at
 * which point the presenter gets an event instead.
 */
package com.cydanix.android.controller.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydanix.android.R;
import com.cydanix.android.controller.activity.CardActivity.CardFragment;

public class CountdownFragment extends CardFragment
{
	public static final String TAG = CountdownFragment.class.getSimpleName();

	private TextView countdownText;
	private Handler handler = new CountdownHandler(this);

	/**
	 * Holds epoch milliseconds, compared against System.currentTimeMillis. It stays 0 without
	 * arguments, so the first update ends the countdown at once.
	 */
	private long targetTime;

	public static CountdownFragment newInstance(long targetTime)
	{
		CountdownFragment fragment = new CountdownFragment();
		Bundle args = new Bundle();
		args.putLong("time", targetTime);
		fragment.setArguments(args);
		return fragment;
	}

	public void updateCountdown()
	{
		// Worked example: remain 90,061,000 gives 1 day, 1 hour, 1 minute, 1 second; being over
		// one day, it shows days and hours and refreshes an hour later.
		long remain = targetTime - System.currentTimeMillis();
		// A remain of exactly 0 still takes the display branch; it shows zero minutes and seconds
		// and checks again one second later.
		if (remain < 0)
		{
			getPresenter().handleEvent(113);
		}
		else
		{
			long days = remain / (24 * 3600 * 1000);
			long hours = remain % (24 * 3600 * 1000) / (3600 * 1000);
			long minutes = remain % (24 * 3600 * 1000) % (3600 * 1000) / (60 * 1000);
			long seconds = remain % (24 * 3600 * 1000) % (3600 * 1000) % (60 * 1000) / (1000);

			// Refresh interval follows the displayed precision
			if (remain > 24 * 3600 * 1000)
			{
				countdownText.setText(getString(R.string.format_countdown_by_hour, new Object[]{days, hours}));
				handler.sendMessageDelayed(handler.obtainMessage(1), 3600 * 1000);
			}
			else if (remain > 3600 * 1000)
			{
				countdownText.setText(getString(R.string.format_countdown_by_minute, new Object[]{hours, minutes}));
				handler.sendMessageDelayed(handler.obtainMessage(1), 60 * 1000);
			}
			else
			{
				countdownText.setText(getString(R.string.format_countdown_by_second, new Object[]{minutes, seconds}));
				handler.sendMessageDelayed(handler.obtainMessage(1), 1000);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_countdown, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		countdownText = (TextView) view.findViewById(R.id.countdown);
		updateCountdown();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// The refresh chain goes with the view; onViewCreated starts a new one for a new view.
		handler.removeMessages(1);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		if (arguments != null)
		{
			targetTime = arguments.getLong("time");
		}
	}
}
