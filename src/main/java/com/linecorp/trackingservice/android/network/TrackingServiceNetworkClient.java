/*
 * Sends a tracking request by POST; its UTF-8 CHARSET is what HttpURLConnectionClient decodes
 * response bodies with.
 */
package com.linecorp.trackingservice.android.network;

import java.nio.charset.Charset;

public interface TrackingServiceNetworkClient {

    public static final Charset CHARSET = Charset.forName("utf-8");
	
    public TrackingServiceNetworkResponse post(TrackingServiceNetworkRequest request) throws Exception;

}
