/*
 * Sends message 1 to the fragment's updateCountdown on the thread that created the handler; other
 * codes go only to the base Handler.
 */
package com.cydanix.android.controller.fragment;

import android.os.Handler;
import android.os.Message;

class CountdownHandler extends Handler
{
	final CountdownFragment countdownFragment;

	CountdownHandler(CountdownFragment countdownFragment)
	{
		this.countdownFragment = countdownFragment;
	}

	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case 1:
				countdownFragment.updateCountdown();
				break;
		}
		super.handleMessage(msg);
	}
}
