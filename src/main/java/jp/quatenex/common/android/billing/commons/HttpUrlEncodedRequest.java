/*
 * Turns a string map into a UTF-8 url-encoded POST body. The constructor fixes the URL, the
 * parameters and the content type, and createRequestBodyData builds fresh bytes on every call.
 */
package jp.quatenex.common.android.billing.commons;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * POST request whose body is the parameters as an "application/x-www-form-urlencoded" form, in the
 * map's order.
 */
public class HttpUrlEncodedRequest extends HttpPostRequest {
	private Map<String, String> params;

	public HttpUrlEncodedRequest(String targetUrl, Map<String, String> params) {
		this.targetUrl = targetUrl;
		this.params = params;
		this.contentType = "application/x-www-form-urlencoded; charset=UTF-8";
	}

	@Override
	public byte[] createRequestBodyData() throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		// A null map gives an empty string, so the body has zero bytes.
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
				// A null value is sent as the key with nothing after the equals sign. For example,
				// {a=1, b=null} encodes to "a=1&b=".
				if (entry.getValue() != null) {
					sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
			}
		}
		return getBytesFromString(sb.toString());
	}

	@Override
	public String toString() {
		return "HttpUrlEncodedRequest{params=" + params + ", targetUrl='" + this.targetUrl + '\'' + ", contentType='" + this.contentType + '\'' + '}';
	}
}
