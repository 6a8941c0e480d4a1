/*
 * Opens configured HttpURLConnection objects. A static initializer disables HTTP keep-alive for
 * the whole process below Android 2.2, before this class hands out any connection.
 */
package com.linecorp.linemusic.android.io.http;

import com.linecorp.linemusic.android.util.PlatformUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AndroidHttpUrlConnection {
	static {		
		configureKeepAlive();
	}

	/**
	 * Returns null when the URL is malformed or opening fails, so callers must check. The request
	 * is not sent yet, and every opened connection uses 30-second connect and read timeouts.
	 */
	public static HttpURLConnection newInstance(
			final String userAgent, final String url) {
		URL target = null;
		try {
			target = new URL(url);
		} catch (MalformedURLException e) {
			//Ignore.
		}

		HttpURLConnection con = null;
		if (target != null) {
			try {
				con = (HttpURLConnection) target.openConnection();
			} catch (IOException e) {
				//Ignore.
			}

			if (con != null) {
				con.setConnectTimeout(30000);
				con.setReadTimeout(30000);
				
				con.setRequestProperty("User-Agent", userAgent);
			}
		}
		
		return con;
	}

	private static void configureKeepAlive() {
		// Disable keep-alive connections below Android 2.2
		if(!PlatformUtils.isFroyoOrHigher()) {
			System.setProperty("http.keepAlive", "false");
		}
	}
}
