/*
 * Shows a splash background, waits one second, then opens MainActivity and finishes, while an
 * update check runs at the same time and is cached. The activity is itself the Runnable posted to
 * the handler: onPause cancels it and onResume posts it again. When the check reports a newer
 * version code, the pending run is removed and waitingForDialog stops onResume from posting it
 * again. After that, the optional dialog continues the flow through run(), and the forced dialog
 * ends with finish(). Only a task-root instance does this work: otherwise onCreate finishes it,
 * and run, onStart and onStop do nothing.
 */
package com.cydanix.android.controller.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.cydanix.android.R;
import com.cydanix.android.request.UpdateRequest;
import com.cydanix.android.model.UpdateInfo;
import com.cydanix.foundation.update.ApplicationUpdateService;

public final class SplashActivity extends Activity implements RequestListener<UpdateInfo>, Runnable
{
	private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
	private Handler handler = new Handler();
	private boolean waitingForDialog;

	/**
	 * Removing any queued copy first keeps at most one delayed launch pending, so repeated resumes
	 * never stack two starts of MainActivity.
	 */
	private void postDelayedRun(int delayMillis)
	{
		handler.removeCallbacks(this);
		handler.postDelayed(this, delayMillis);
	}

	/**
	 * Compares the fully qualified class name with each running service that ActivityManager
	 * reports; Integer.MAX_VALUE puts no limit on how many are listed.
	 */
	private boolean isServiceRunning(Class<?> serviceClass)
	{
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
		{
			if (serviceClass.getName().equals(service.service.getClassName()))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * If the update service already runs, no dialog is shown and run() goes straight on to
	 * MainActivity. The update, abort and cancel paths all call run(), so the splash always moves
	 * on after the dialog.
	 */
	private void showUpdateDialog(final UpdateInfo info)
	{
		if (!isServiceRunning(ApplicationUpdateService.class))
		{
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.title_update, info.newest_version))
					.setMessage(info.update_info)
					.setPositiveButton(R.string.choice_update, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialogInterface, int i)
						{
							// The update is started first, and the app then continues into
							// MainActivity.
							ApplicationUpdateService.startUpdate(SplashActivity.this, info.update_url, info.newest_version);
							run();
						}
					})
					.setNegativeButton(R.string.choice_abort, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialogInterface, int i)
						{
							run();
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialogInterface)
						{
							run();
						}
					})
					.create()
					.show();
		}
		else
		{
			run();
		}
	}

	/**
	 * No path here calls run(): the dialog cannot be cancelled and every button calls finish(), so
	 * MainActivity is never opened. If the service is already running, the only button offered is
	 * close.
	 */
	private void showForcedUpdateDialog(final UpdateInfo info)
	{
		if (isServiceRunning(ApplicationUpdateService.class))
		{
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.title_update_forced_running, info.newest_version))
					.setMessage(info.update_info)
					.setCancelable(false)
					.setPositiveButton(R.string.choice_close, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialogInterface, int i)
						{
							finish();
						}
					})
					.create()
					.show();
		}
		else
		{
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.title_update_forced, info.newest_version))
					.setMessage(info.update_info)
					.setCancelable(false)
					.setPositiveButton(R.string.choice_update, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialogInterface, int i)
						{
							ApplicationUpdateService.startUpdate(SplashActivity.this, info.update_url, info.newest_version);
							finish();
						}
					})
					.setNegativeButton(R.string.choice_abort, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialogInterface, int i)
						{
							finish();
						}
					})
					.create()
					.show();
		}
	}

	@Override
	public void onRequestFailure(SpiceException e)
	{
	}

	/**
	 * Worked example with an installed versionCode of 10: newest 12 and supported 11 give the
	 * forced dialog; newest 12 and supported 10 give the optional one; newest 10 shows no dialog,
	 * and the delayed run goes on as usual.
	 */
	@Override
	public void onRequestSuccess(UpdateInfo info)
	{
		try
		{
			PackageInfo current = getPackageManager().getPackageInfo(getPackageName(), 0);
			if (info.newest_version_code > current.versionCode)
			{
				// Both steps are needed: without them the pending launch, or the next onResume,
				// would open MainActivity underneath the dialog.
				handler.removeCallbacks(this);
				waitingForDialog = true;
				// Below the supported version code the update is mandatory
				if (info.supported_version_code > current.versionCode)
				{
					showForcedUpdateDialog(info);
				}
				else
				{
					showUpdateDialog(info);
				}
			}
			else
			{
				// This runs when no newer version is offered, and it deletes the file held in
				// ApplicationUpdateService.updateFile.
				ApplicationUpdateService.updateFile.delete();
			}
		}
		catch (Exception e)
		{
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A non-root instance finishes before any background is decoded.
		if (!isTaskRoot())
		{
			finish();
		}
		else
		{
			getWindow().setBackgroundDrawable(
					new SplashBackgroundDrawable(this,
							getResources(),
							BitmapFactory.decodeResource(getResources(), R.drawable.splash)));
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		handler.removeCallbacks(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Restarts the one second delay on every resume, since onPause cancels it, unless an update
		// dialog waits for the user.
		if (!waitingForDialog)
		{
			postDelayedRun(1000);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		if (isTaskRoot())
		{
			// The start here pairs with shouldStop in onStop, and both use the same isTaskRoot
			// guard.
			spiceManager.start(this);
			// Update check result is cached for one day
			spiceManager.execute(new UpdateRequest(), "UPDATE", DurationInMillis.ONE_DAY, SplashActivity.this);
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
		if (isTaskRoot())
		{
			spiceManager.shouldStop();
		}
	}

	@Override
	public void run()
	{
		// This repeats the guard because dialog buttons call run() directly, not only the handler.
		if (isTaskRoot())
		{
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}
}
