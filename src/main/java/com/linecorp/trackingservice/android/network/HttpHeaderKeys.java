/*
 * Collects the HTTP header names used by the tracking client; TrackingServiceNetworkRequest reads
 * Content-Type, Content-Encoding and the TS_TYPE header through these constants.
 */
package com.linecorp.trackingservice.android.network;

public final class HttpHeaderKeys {
	private HttpHeaderKeys() { /* not instantiable. */ }
	
	public static final String TS_VERSION = "X-LINE-TS-VERSION";

	public static final String TS_PLATFORM = "X-LINE-TS-PLATFORM";

	public static final String TS_TYPE = "X-LINE-TS-TYPE";

	public static final String SETTING_TIMESTAMP = "X-LINE-TS-SETTING-TIMESTAMP";

    public static final String CONTENT_ENCODING = "Content-Encoding";

    public static final String CONTENT_TYPE = "Content-Type";
}
