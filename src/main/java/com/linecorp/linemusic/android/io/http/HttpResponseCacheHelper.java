/*
 * Installs an Android HttpResponseCache once and lets callers flush or delete it. initialized must
 * run first: until it has, flushCache and delete return at once, and they also do nothing when no
 * cache is installed.
 */
package com.linecorp.linemusic.android.io.http;

import android.net.http.HttpResponseCache;

import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.StoreUtils;

import java.io.File;
import java.io.IOException;

public class HttpResponseCacheHelper {
	public static final String TAG = "HttpResponseCacheHelper";

	private static volatile boolean sInstalled = false;
	/**
	 * 3 * 1024 * 1024 = 3,145,728 bytes, the cache's maximum size.
	 */
	private static final long CACHE_SIZE = 3 * 1024 * 1024;

	public static synchronized void initialized() {
		if (sInstalled) {
			return;
		}
		// Set before the install is tried, so a failed install is never retried and later calls
		// return at once.
		sInstalled = true;
		// The cache lives in a .ht subfolder of the internal cache directory.
		final String path = StoreUtils.ensurePath(DataProvider.getInternalCacheDir() + "/.ht");
		final File dir = new File(path);
		try {
			HttpResponseCache httpResponseCache = HttpResponseCache.install(dir, CACHE_SIZE);
			JavaUtils.log(TAG, "initialized() - httpResponseCache: {0}, path: {1}, size: {2,number,#}", httpResponseCache, dir.getAbsolutePath(), CACHE_SIZE);
		} catch (IOException e) {

			JavaUtils.eat(e);
		}
	}

	public static synchronized void flushCache() {
		if (!sInstalled) {
			return;
		}
		try {
			HttpResponseCache httpResponseCache = HttpResponseCache.getInstalled();
			// getInstalled can return null after a failed install, hence the check.
			if (httpResponseCache != null) {
				httpResponseCache.flush();
				JavaUtils.log(TAG, "flushCache() - size: {0}/{1}, RequestCount: {2}, HitCount: {3}, NetworkCount: {4}", httpResponseCache.size(),
						httpResponseCache.maxSize(), httpResponseCache.getRequestCount(), httpResponseCache.getHitCount(),
						httpResponseCache.getNetworkCount());
			}
		} catch (Exception e) {
			JavaUtils.eat(e);
		}
	}

	public static synchronized void delete() {
		if (!sInstalled) {
			return;
		}
		try {
			HttpResponseCache httpResponseCache = HttpResponseCache.getInstalled();
			if (httpResponseCache != null) {
				httpResponseCache.delete();
				JavaUtils.log(TAG, "delete() - size: {0}/{1}", httpResponseCache.size(), httpResponseCache.maxSize());
			}
		} catch (Exception e) {
			JavaUtils.eat(e);
		}
	}
}
