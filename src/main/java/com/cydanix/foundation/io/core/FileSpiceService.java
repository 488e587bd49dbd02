package com.cydanix.foundation.io.core;

import android.app.Application;
import android.content.Context;

import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.persistence.CacheManager;

public class FileSpiceService extends SpiceService {

	public FileSpiceService() {
		a.a.a.a_2.a().a(6);
	}
	
	@Override
	public int i() {
		return 8;
	}

	@Override
	public CacheManager createCacheManager(Application application) {
		CacheManager cacheManager = new CacheManager();
        ObjectPersisterFactory factory = new ObjectPersisterFactory(getApplication(), "SymbolicLinkPersisterStorage", Context.MODE_PRIVATE);
        com.octo.android.robospice.persistence.d.e persister = new com.octo.android.robospice.persistence.d.e(factory, new com.octo.android.robospice.persistence.d.c<>(10240));
		cacheManager.a(persister);
		return cacheManager;
	}

}
