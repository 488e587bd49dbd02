/*
 * Loads bitmaps on eight threads and keeps them in a 10 MB memory LRU backed by JPEG files. It
 * also turns off retries for every request it accepts.
 */
package com.cydanix.foundation.io.core;

import android.app.Application;
import android.graphics.Bitmap;

import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.binary.InFileBitmapObjectPersister;
import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.memory.LruCacheBitmapObjectPersister;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.retry.DefaultRetryPolicy;
import com.octo.android.robospice.retry.RetryPolicy;

import java.util.Set;

public class ThumbnailSpiceService extends SpiceService {
	
	/**
	 * Zero retries and zero delay, so a failed request is reported after its first attempt.
	 */
	private static final RetryPolicy retryPolicy = new DefaultRetryPolicy(0, 0, 1.0f);

	@Override
	public int getThreadCount() {
		return 8;
	}

	@Override
	public CacheManager createCacheManager(Application application) throws CacheCreationException {
		CacheManager cacheManager = new CacheManager();
		InFileBitmapObjectPersister filePersister = new InFileBitmapObjectPersister(getApplication());
		filePersister.setCompressFormat(Bitmap.CompressFormat.JPEG);
		filePersister.setQuality(90);
		// 10 * 1024 * 1024 = 10485760 bytes of memory cache; misses fall back to files compressed
		// as JPEG at quality 90.
		cacheManager.addPersister(new LruCacheBitmapObjectPersister(filePersister, 10 * 1024 * 1024));
		return cacheManager;
	}

	@Override
	public void addRequest(CachedSpiceRequest<?> request,
			Set<RequestListener<?>> requestListeners) {
		// Set before handing the request to the base class, so the policy is already in place when
		// the request runs.
		request.setRetryPolicy(retryPolicy);
		super.addRequest(request, requestListeners);
	}

}
