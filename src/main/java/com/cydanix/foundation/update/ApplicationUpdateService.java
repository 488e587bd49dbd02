/*
 * Downloads an application update package in a foreground service and then offers it for
 * installation through a notification. startUpdate sends an intent that onStartCommand passes to
 * startDownload, which stores the version, request and cache key in fields and attaches this
 * service to any pending download for that key; if none exists, onRequestNotFound starts one.
 * Progress callbacks update the ongoing notification. Success or failure posts a final
 * notification under a second id and stops the service. The spice manager is started in onCreate,
 * before any download is queued.
 */
package com.cydanix.foundation.update;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat.Builder;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;
import com.octo.android.robospice.request.listener.RequestProgressListener;
import com.octo.android.robospice.request.listener.RequestStatus;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.cydanix.foundation.R;
import com.cydanix.foundation.io.FileDownloadRequest;
import com.cydanix.foundation.io.core.FileSpiceService;
import com.cydanix.foundation.util.CacheKeyUtils;

import java.io.File;

public class ApplicationUpdateService extends Service implements PendingRequestListener<File>, RequestProgressListener {
	
	private static final String ACTION_DOWNLOAD_UPDATE = "com.cydanix.android.controller.service.action.DOWNLOAD_UPDATE";
	private static final String EXTRA_BINARY_URL = "com.cydanix.android.controller.service.extra.BINARY_URL";
	private static final String EXTRA_VERSION_NAME = "com.cydanix.android.controller.service.extra.VERSION_NAME";
	
	/**
	 * Fixed path at the external storage root, so every download writes to the same file.
	 */
	public static final File updateFile = new File(Environment.getExternalStorageDirectory(),"cydanix_qrcode_update.apk");
	
	private SpiceManager spiceManager;
	private NotificationManager notificationManager;
	private FileDownloadRequest updateRequest;
	
	private String appName;
	private int notificationId;
	private Builder notificationBuilder;
	private String versionName;
	private String cacheKey;
	
	public ApplicationUpdateService() {
		super();
		spiceManager = new SpiceManager(FileSpiceService.class);
		// Ongoing progress is shown under 233, and final results under 234, so the result
		// notification is separate from the foreground one that is removed when the service stops.
		notificationId = 233;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appName = getApplication().getApplicationInfo().loadLabel(getPackageManager()).toString();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		spiceManager.start(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		spiceManager.shouldStop();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restarted service can receive a null intent, and nothing is started in that case.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_DOWNLOAD_UPDATE.equals(action)) {
				final String binaryUrl = intent.getStringExtra(EXTRA_BINARY_URL);
				final String versionName = intent.getStringExtra(EXTRA_VERSION_NAME);
				startDownload(binaryUrl, versionName);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void startDownload(String binaryUrl,String versionName) {
		this.versionName = versionName;
		notificationBuilder = new Builder(this)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(getString(R.string.notification_title_downloading, appName));
		updateRequest = new FileDownloadRequest(binaryUrl, updateFile);
		cacheKey = CacheKeyUtils.fromUrl(binaryUrl);
		// If a download with this key is already pending, this service only listens to it;
		// otherwise onRequestNotFound is called and starts a new one.
		spiceManager.addListenerIfPending(File.class, cacheKey, this);
		// Foreground status with the initial notification keeps the service running during the
		// download.
		startForeground(notificationId, notificationBuilder.build());
	}

	@Override
	public void onRequestNotFound() {
		// no pending request for this key: start one, cached result stays valid for one day
		spiceManager.getFromCacheAndLoadFromNetworkIfExpired(updateRequest, cacheKey, DurationInMillis.ONE_DAY, this);
	}

	@Override
	public void onRequestFailure(SpiceException exception) {
		notificationBuilder.setContentTitle(getString(R.string.notification_title_downloading_failed, appName));
		notificationBuilder.setContentText(getString(R.string.notification_text_downloading_failed, appName));
		notificationBuilder.setOngoing(false);
		notificationBuilder.setAutoCancel(true);
		// Tapping the failure notification sends the same action, URL and version back to this
		// service, which starts the download again.
		Intent intent = new Intent(this, ApplicationUpdateService.class);
		intent.setAction(ACTION_DOWNLOAD_UPDATE);
		intent.putExtra(EXTRA_BINARY_URL, updateRequest.getUrl());
		intent.putExtra(EXTRA_VERSION_NAME, versionName);
		notificationBuilder.setContentIntent(PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		// Posted under notificationId + 1 so that it stays visible after stopSelf removes the
		// foreground notification.
		notificationManager.notify(notificationId + 1 , notificationBuilder.build());
		stopSelf();
	}

	@Override
	public void onRequestProgressUpdate(RequestProgress progress) {
		if (progress.getStatus() == RequestStatus.LOADING_FROM_NETWORK) {
			// Progress is a fraction from 0 to 1, and the cast truncates, so 0.425 becomes 42.
			int percentage = (int) (progress.getProgress() * 100);
			notificationBuilder.setProgress(100, percentage, false);
			notificationBuilder.setContentText(getString(R.string.notification_text_downloading, percentage));
		} else {
			// Any other status, such as reading from cache, shows an indeterminate bar with a
			// waiting message.
			notificationBuilder.setProgress(100, 0, true);
			notificationBuilder.setContentText(getString(R.string.notification_text_downloading_wait));
		}
		notificationManager.notify(notificationId, notificationBuilder.build());
	}

	@Override
	public void onRequestSuccess(File result) {
		
		notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
		notificationBuilder.setContentTitle(getString(R.string.notification_title_downloading_done, appName));
		notificationBuilder.setContentText(getString(R.string.notification_text_downloading_done, appName, versionName));
		// A maximum of zero removes the progress bar from the finished notification.
		notificationBuilder.setProgress(0, 0, false);
		notificationBuilder.setOngoing(false);
		notificationBuilder.setAutoCancel(true);
		
		// Opens the downloaded file with the package archive type so the system installer handles
		// it; NEW_TASK is needed because the activity is started from outside an activity.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(result), "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationBuilder.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		notificationManager.notify(notificationId+1, notificationBuilder.build());
		stopSelf();
	}
	
	/**
	 * Entry point for callers; it returns the started service component, or null if the service
	 * cannot be found.
	 */
	public static ComponentName startUpdate(Context context,String binaryUrl, String versionName){
		Intent intent = new Intent(context, ApplicationUpdateService.class);
		intent.setAction(ACTION_DOWNLOAD_UPDATE);
		intent.putExtra(EXTRA_BINARY_URL, binaryUrl);
		intent.putExtra(EXTRA_VERSION_NAME, versionName);
		return context.startService(intent);
	}

}
