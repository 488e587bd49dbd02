package com.cydanix.foundation.io.core;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.persistence.CacheManager;

public class FileSpiceService extends SpiceService {

	public FileSpiceService() {
		roboguice.util.temp.Ln.getConfig().setLoggingLevel(Log.ERROR);
	}
	
	@Override
	public int getThreadCount() {
		return 8;
	}

	@Override
	public CacheManager createCacheManager(Application application) {
		CacheManager cacheManager = new CacheManager();
        ObjectPersisterFactory factory = new ObjectPersisterFactory(getApplication(), "SymbolicLinkPersisterStorage", Context.MODE_PRIVATE);
        com.octo.android.robospice.persistence.memory.LruCacheObjectPersister persister = new com.octo.android.robospice.persistence.memory.LruCacheObjectPersister(factory, new com.octo.android.robospice.persistence.memory.LruCache<>(10240));
		cacheManager.addPersister(persister);
		return cacheManager;
	}

}
