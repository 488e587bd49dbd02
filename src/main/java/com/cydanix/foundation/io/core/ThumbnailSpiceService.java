package com.cydanix.foundation.io.core;

import android.app.Application;
import android.graphics.Bitmap;

import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.exception.CacheCreationException;

import java.util.Set;

public class ThumbnailSpiceService extends SpiceService {
	
	private static final com.octo.android.robospice.b.b requestCacheConfig;
	
	static {
		requestCacheConfig = new com.octo.android.robospice.b.a_2(0, 0, 1.0f);
	}

	@Override
	public int i() {
		return 8;
	}

	@Override
	public CacheManager createCacheManager(Application application) throws CacheCreationException {
		CacheManager cacheManager = new CacheManager();
		com.octo.android.robospice.persistence.a.a_2 config = new com.octo.android.robospice.persistence.a.a_2(getApplication());
		config.a(Bitmap.CompressFormat.JPEG);
		config.a(90);
		cacheManager.a(new com.octo.android.robospice.persistence.d.d(config, 10 * 1024 * 1024));
		return cacheManager;
	}

	@Override
	public void a(com.octo.android.robospice.request.a_2<?> request,
			Set<com.octo.android.robospice.request.listener.c<?>> requestListeners) {
		request.a(requestCacheConfig);
		super.a(request, requestListeners);
	}

}
