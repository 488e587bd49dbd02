package com.cydanix.foundation.io.core;

import android.app.Application;
import android.graphics.Bitmap;

import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.exception.CacheCreationException;

import java.util.Set;

public class ThumbnailSpiceService extends SpiceService {
	
	private static final com.octo.android.robospice.retry.RetryPolicy requestCacheConfig;
	
	static {
		requestCacheConfig = new com.octo.android.robospice.retry.DefaultRetryPolicy(0, 0, 1.0f);
	}

	@Override
	public int getThreadCount() {
		return 8;
	}

	@Override
	public CacheManager createCacheManager(Application application) throws CacheCreationException {
		CacheManager cacheManager = new CacheManager();
		com.octo.android.robospice.persistence.binary.InFileBitmapObjectPersister config = new com.octo.android.robospice.persistence.binary.InFileBitmapObjectPersister(getApplication());
		config.setCompressFormat(Bitmap.CompressFormat.JPEG);
		config.setQuality(90);
		cacheManager.addPersister(new com.octo.android.robospice.persistence.memory.LruCacheBitmapObjectPersister(config, 10 * 1024 * 1024));
		return cacheManager;
	}

	@Override
	public void addRequest(com.octo.android.robospice.request.CachedSpiceRequest<?> request,
			Set<com.octo.android.robospice.request.listener.RequestListener<?>> requestListeners) {
		request.setRetryPolicy(requestCacheConfig);
		super.addRequest(request, requestListeners);
	}

}
