/*
 * Installs the platform HttpResponseCache in a ".ht" folder under the internal cache directory and
 * flushes it on request. flushCache also logs size, request, hit and network counts.
 */
package com.linecorp.linemusic.android.io.http;

import android.annotation.SuppressLint;
import android.net.http.HttpResponseCache;

import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.StoreUtils;

import java.io.File;
import java.io.IOException;

public class HttpResponseCacheControl {
	public static final String TAG = "HttpResponseCacheControl";

	private static volatile boolean installed = false;
	
	public static synchronized void setup() {
		// The flag is set before installing, so an install whose IOException is swallowed is never
		// retried in this process.
		if (installed == false) {
			installed = true;
			
			installCache();
		}
	}
	
	private static String getCachePath() {
		String path = StoreUtils.ensurePath(
				DataProvider.getInternalCacheDir() + "/.ht");
		JavaUtils.log(TAG, "getPath() - path: {0}", path);

		return path;
	}

	
	@SuppressLint("NewApi")
	private static synchronized void installCache() {
		String cacheDirPath = getCachePath();
		File cacheDir = new File(cacheDirPath);
		
		try {
			// 3MB
			HttpResponseCache.install(cacheDir, 
					3145728L);
		} catch (IOException e) {
			JavaUtils.eat(e);
		}
	}
	
	@SuppressLint("NewApi")
	public static synchronized void flushCache() {
		try {
			// This is null if setup never installed a cache, and then nothing is flushed or
			// logged.
			HttpResponseCache cache = HttpResponseCache.getInstalled();
			if (cache != null) {
				cache.flush();
				
				JavaUtils.log(TAG, 
						"Http Cache : size({0}/{1}) RequestCount({2}), HitCount({3}), NetworkCount({4})", 
						cache.size(), 
						cache.maxSize(), 
						cache.getRequestCount(),
						cache.getHitCount(),
						cache.getNetworkCount());			
			}
		} catch (Exception e) {
			JavaUtils.eat(e);
		}
	}
}
