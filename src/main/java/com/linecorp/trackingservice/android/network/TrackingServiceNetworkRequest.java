/*
 * Holds one tracking POST: a URL split into host and path, a header map, a byte body and the
 * timeouts. The constructors turn a string or a form map into body bytes and make sure a
 * Content-Type header exists. deflate may then compress the body and add Content-Encoding, and
 * HttpURLConnectionClient reads the URL, headers, body and timeouts to send it. The header map
 * passed in is kept and changed in place, not copied.
 */
package com.linecorp.trackingservice.android.network;

import com.linecorp.trackingservice.android.util.CompressionUtils;
import com.linecorp.trackingservice.android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class TrackingServiceNetworkRequest {

	public static final Charset CHARSET = Charset.forName("utf-8");
	
	private static final String logTag = TrackingServiceNetworkRequest.class.getSimpleName();

	private final String urlHost;

	private final String urlPath;

	private final Map<String, String> headerFields;

	private byte[] body;

	/**
	 * Milliseconds, handed to setConnectTimeout.
	 */
	private int connectTimeout = 30000;

    /**
     * Milliseconds, used as the connection's read timeout.
     */
    private int requestTimeout = 10000;

    /**
     * deflate leaves bodies shorter than this many bytes (4096) uncompressed.
     */
    private int compressionThreshold = 4 * 1024; // 4k

    private int retryLimit = 8;
	
	public TrackingServiceNetworkRequest(String urlHost, String urlPath, Map<String, String> headerFields, String body) {
	    // A null string gives a null body; any other string is sent as its UTF-8 bytes.
	    this(urlHost, urlPath, headerFields, ((body == null) ? null : body.getBytes(CHARSET)));
	}
	
	public TrackingServiceNetworkRequest(String urlHost, String urlPath, Map<String, String> headerFields, Map<String, String> postFields) {
	    this(urlHost, urlPath, headerFields, encodeFormParams(postFields));
	}

	/**
	 * Builds form-encoded text with a trailing ampersand, e.g. {a="x y"} gives "a=x+y&"; pairs
	 * follow the map's iteration order, and a null map gives a null body.
	 */
	private static byte[] encodeFormParams(final Map<String, String> fields) {
        if (fields == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(256);
        for (final Map.Entry<String, String> param : fields.entrySet()) {
            sb.append(urlEncode(param.getKey()) + "=" + urlEncode(param.getValue()) + "&");
        }
        return sb.toString().getBytes(CHARSET);
    }

    private static String urlEncode(final String s) {
        try {
            // String.valueOf turns a null key or value into the text "null"; UTF-8 support is
            // guaranteed by Java, so the catch is not expected to run.
            return URLEncoder.encode(String.valueOf(s), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
	
    public TrackingServiceNetworkRequest(
            String urlHost, String urlPath, 
            Map<String, String> headerFields, byte[] body) {
        if (urlHost == null) {
            throw new NullPointerException("urlHost");
        }
        if (urlPath == null) {
            throw new NullPointerException("urlPath");
        }
        this.urlHost = urlHost;
        this.urlPath = urlPath;        
        // A null map is replaced with a new one, so the Content-Type default here and deflate
        // later can always add entries.
        if (headerFields == null) {
            headerFields = new HashMap<String, String>();
        }
        // The default applies only when the exact key "Content-Type" is absent; a header spelled
        // in another case is not matched.
        if (!headerFields.containsKey(HttpHeaderKeys.CONTENT_TYPE)) {
            headerFields.put(HttpHeaderKeys.CONTENT_TYPE, "charset=utf-8");
        }
        this.headerFields = headerFields;
        this.body = body;
    }

	/**
	 * Returns null when host plus path is not a valid URL, for example when the host has no
	 * scheme.
	 */
	public URL getUrl() {
		try {
			return new URL(getUrlString());
		} catch (Exception e) {
			return null;
		}
	}

	public String getUrlHost() {
        return urlHost;
    }

    public String getUrlPath() {
        return urlPath;
    }

    /**
     * Plain concatenation with no separator added, so either the host must end with a slash or the
     * path must start with one.
     */
    public String getUrlString() {
        return urlHost + urlPath;
    }

    public Map<String, String> getHeaderFields() {
		return this.headerFields;
	}

	public byte[] getBody() {
		return this.body;
	}

	public int getConnectTimeout() {
		return this.connectTimeout;
	}
	
	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public int getRequestTimeout() {
		return this.requestTimeout;
	}
	
	public void setRequestTimeout(int requestTimeout) {
		this.requestTimeout = requestTimeout;
	}

    /*
     * Compresses the body once it reaches the compression threshold.
     */
    public void deflate() throws IOException {
        // A null body or one under the threshold is sent as is: a 4095-byte body stays raw, while
        // a 4096-byte one is compressed.
        if (this.body == null || this.body.length < this.compressionThreshold) {
            return;
        }
        try {
            // Body and header change together; if compression fails, neither changes and the body
            // goes out uncompressed.
            this.body = CompressionUtils.deflate(this.body);
            this.headerFields.put(HttpHeaderKeys.CONTENT_ENCODING, "deflate");
        } catch (Exception e) {
            // ignore.
        }
    }

    public boolean isAnonymous() {
        try {
            // A missing TS_TYPE header makes get return null; the resulting NullPointerException
            // is logged and answered with false. The match ignores case.
            return this.headerFields.get(HttpHeaderKeys.TS_TYPE).equalsIgnoreCase("ANONYMOUS");
        } catch (Exception e) {
            Log.e(logTag, "failed to isAnonymous() : ", e);
            return false;
        }
    }

    @Override
	public String toString() {
		// Logs only the body length, not the body bytes.
		return "HttpRequest{" +
				"url=" 		+ getUrlString() +
				", headerFields=" + this.headerFields + 
				", body.length=" + ((this.body != null) ? this.body.length : 0) + 
				'}';
	}
}
