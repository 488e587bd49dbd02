/*
 * Runs RoboSpice requests on eight threads and caches their results through an in-memory LRU layer
 * placed in front of the persister factory. It also lowers library logging to errors only.
 */
package com.cydanix.foundation.io.core;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.memory.LruCache;
import com.octo.android.robospice.persistence.memory.LruCacheObjectPersister;

import roboguice.util.temp.Ln;

public class FileSpiceService extends SpiceService {

	public FileSpiceService() {
		Ln.getConfig().setLoggingLevel(Log.ERROR);
	}
	
	@Override
	public int getThreadCount() {
		return 8;
	}

	@Override
	public CacheManager createCacheManager(Application application) {
		CacheManager cacheManager = new CacheManager();
        // Persisted data goes to private storage under the given name, and the LRU wrapper in
        // front of it has a capacity of 10240.
        ObjectPersisterFactory factory = new ObjectPersisterFactory(getApplication(), "SymbolicLinkPersisterStorage", Context.MODE_PRIVATE);
        LruCacheObjectPersister persister = new LruCacheObjectPersister(factory, new LruCache<>(10240));
		cacheManager.addPersister(persister);
		return cacheManager;
	}

}
