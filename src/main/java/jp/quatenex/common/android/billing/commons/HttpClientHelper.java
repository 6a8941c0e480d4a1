/*
 * Builds a browser-style User-Agent string from the app name, package version, Android release,
 * locale and device fields. It also creates HttpClient connection managers that register plain
 * HTTP on port 80 and HTTPS on port 443 through FixedSSLSocketFactory. getCachedUserAgent computes
 * the string once per process, while makeUserAgent recomputes it on each call.
 */
package jp.quatenex.common.android.billing.commons;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

public final class HttpClientHelper {

	/**
	 * Set by the first getCachedUserAgent call with a non-empty app name and never reset, so later
	 * calls return it whatever appName they pass.
	 */
	private static volatile String cachedUserAgent;

	private HttpClientHelper() {
	}
	public static String getCachedUserAgent(Context context, String appName) {
		// An empty app name returns "" without reading or filling the cache.
		if (StringUtils.isEmpty(appName)) return "";
		
		// 예를들어 static 필드를 사용하는 경우 device config, 즉 locale 변경에 대응하기 위해서 다른 방안이 필요하다.
		if (cachedUserAgent != null) {
			return cachedUserAgent;
		}
		
		String userAgent = makeUserAgent(context, appName);
		cachedUserAgent = userAgent;
		return userAgent;
	}

	public static String makeUserAgent(Context context, String appName) {
		if (StringUtils.isEmpty(appName)) return "";
		
		// Fallback kept only when the package lookup throws; a successful lookup replaces it with
		// versionName.
		String applicationVersion = "1.0";
		Configuration conf = context.getResources().getConfiguration();
		Locale locale = conf.locale;
		
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			applicationVersion = packageInfo.versionName;
		} catch (Exception ignored) { }
		
		return buildUserAgent(appName, applicationVersion, Build.VERSION.RELEASE, 
				locale, Build.MODEL, Build.ID);
	}
	
	public static ClientConnectionManager newMultiClientConnectionManager(HttpParams params) {
		ClientConnectionManager manager = new ThreadSafeClientConnManager(params, createSchemeRegistry());
		return manager;
	}

	@SuppressWarnings("deprecation")
	public static ClientConnectionManager newSingleClientConnectionManager(HttpParams params) {
		
		ClientConnectionManager singleClientConnectionManager = new SingleClientConnManager(params, createSchemeRegistry());
		return singleClientConnectionManager;
	}

	/**
	 * Example: app "Foo", version 2.1, Android 4.4, locale ja_JP, model X and build ID KOT49 give
	 * "Foo/2.1 (Linux; U; Android 4.4; ja-JP; X Build/KOT49)".
	 */
	static String buildUserAgent(String applicationName, String applicationVersion,
			String osVersion, Locale locale, String device, String os) {
		StringBuilder builder = new StringBuilder(128);
        builder.append(applicationName)
               .append('/')
               .append(applicationVersion)
               .append(" (Linux; U; Android ").append(osVersion)
               .append("; ").append(locale.getLanguage())
               .append('-').append(locale.getCountry())
               .append("; ").append(device)
               .append(" Build/").append(os).append(')');
        return builder.toString();
	}
	
	/**
	 * Each call builds a fresh registry, so every connection manager gets its own
	 * FixedSSLSocketFactory.
	 */
	private static SchemeRegistry createSchemeRegistry() {
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", createSslSocketFactory(), 443));
        return schemeRegistry;
	}
	
	private static SocketFactory createSslSocketFactory() {
        return new FixedSSLSocketFactory();
    }
}
