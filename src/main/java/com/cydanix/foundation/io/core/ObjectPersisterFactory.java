/*
 * Caches files for RoboSpice by reference. A SharedPreferences file maps each cache key to an
 * absolute path, and the same key plus ".date" to the time the entry was saved. Every lookup goes
 * through fileOf, which treats a missing path or a file no longer on disk as absent, so deleting
 * the file evicts its entry. Only paths are stored, and no method here deletes the files
 * themselves.
 */
package com.cydanix.foundation.io.core;

import android.app.Application;
import android.content.SharedPreferences;

import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.ObjectPersister;
import com.octo.android.robospice.persistence.exception.CacheLoadingException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps downloaded files in the cache: each cache key points at a file's path, stored with its
 * date in the SharedPreferences file that it is given. A key whose file is gone is not in the
 * cache.
 */
public class ObjectPersisterFactory extends ObjectPersister<File> {

	/**
	 * Entries ending in this suffix hold dates, so getAllCacheKeys skips them when listing cache
	 * keys.
	 */
	private static final String DATE_SUFFIX = ".date";

	private final SharedPreferences preferences;

	public ObjectPersisterFactory(Application application, String name, int mode) {
		super(application, File.class);
		preferences = application.getSharedPreferences(name, mode);
	}

	private File fileOf(Object cacheKey) {
		String path = preferences.getString(cacheKey.toString(), null);
		File file = path == null ? null : new File(path);
		// A stored path whose file was deleted counts as a miss.
		return file != null && file.exists() ? file : null;
	}

	@Override
	public File loadDataFromCache(Object cacheKey, long maxTimeInCache) throws CacheLoadingException {
		// Returns null, not an exception, for a missing or expired entry.
		return isDataInCache(cacheKey, maxTimeInCache) ? fileOf(cacheKey) : null;
	}

	@Override
	public List<File> loadAllDataFromCache() throws CacheLoadingException {
		List<File> files = new ArrayList<File>();
		for (Object cacheKey : getAllCacheKeys()) {
			File file = fileOf(cacheKey);
			if (file != null) {
				files.add(file);
			}
		}
		return files;
	}

	@Override
	public List<Object> getAllCacheKeys() {
		List<Object> keys = new ArrayList<Object>();
		for (String key : preferences.getAll().keySet()) {
			if (!key.endsWith(DATE_SUFFIX)) {
				keys.add(key);
			}
		}
		return keys;
	}

	@Override
	public File saveDataToCacheAndReturnData(File data, Object cacheKey) {
		// The path and its date go in one edit and are committed synchronously, so both are
		// written together.
		preferences.edit()
				.putString(cacheKey.toString(), data.getAbsolutePath())
				.putLong(cacheKey + DATE_SUFFIX, System.currentTimeMillis())
				.commit();
		return data;
	}

	@Override
	public boolean removeDataFromCache(Object cacheKey) {
		return preferences.edit().remove(cacheKey.toString()).remove(cacheKey + DATE_SUFFIX).commit();
	}

	@Override
	public void removeAllDataFromCache() {
		// Clears every entry in the preferences file, including any not written through this
		// class.
		preferences.edit().clear().commit();
	}

	@Override
	public long getCreationDateInCache(Object cacheKey) throws CacheLoadingException {
		if (fileOf(cacheKey) == null) {
			throw new CacheLoadingException("No file in the cache for " + cacheKey);
		}
		// A key whose file exists but has no date entry reads as 0.
		return preferences.getLong(cacheKey + DATE_SUFFIX, 0);
	}

	@Override
	public boolean isDataInCache(Object cacheKey, long maxTimeInCacheBeforeExpiry) {
		if (fileOf(cacheKey) == null) {
			return false;
		}
		// Example: saved at 1000 ms and checked at 61000 ms against a 60000 ms limit gives an age
		// of 60000, which is still cached; ALWAYS_RETURNED skips the age test.
		long age = System.currentTimeMillis() - preferences.getLong(cacheKey + DATE_SUFFIX, 0);
		return maxTimeInCacheBeforeExpiry == DurationInMillis.ALWAYS_RETURNED || age <= maxTimeInCacheBeforeExpiry;
	}
}
