/*
 * Builds the HttpURLConnection from the request object: URL, method, content type and body all
 * come from it. Because of this, ConfirmAPIImpl's url-encoded request and LoggingAsynTask's JSON
 * request share the same code.
 */
package jp.quatenex.common.android.billing.api.request.helper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.quatenex.common.android.billing.commons.HttpUrlConnectionRequest;

/**
 * Opens the connection for a request, writes its body and leaves the response to HttpAPICaller.
 */
public class HttpPostAPICaller extends HttpAPICaller {

	/**
	 * Applied separately to connecting and to waiting for data while reading.
	 */
	private static final int TIMEOUT_MILLIS = 30 * 1000;

	@Override
	public HttpURLConnection createHttpUrlConnection(HttpUrlConnectionRequest httpReq) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(httpReq.getTargetUrl()).openConnection();
		connection.setConnectTimeout(TIMEOUT_MILLIS);
		connection.setReadTimeout(TIMEOUT_MILLIS);
		connection.setUseCaches(false);
		connection.setRequestMethod(httpReq.getMethod());
		if (httpReq.getContentType() != null) {
			connection.setRequestProperty("Content-Type", httpReq.getContentType());
		}

		// A null body writes nothing, and doOutput stays false.
		byte[] body = httpReq.createRequestBodyData();
		if (body != null) {
			connection.setDoOutput(true);
			// Sends a Content-Length header and streams the bytes out instead of buffering the
			// whole body first.
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			try {
				out.write(body);
				out.flush();
			} finally {
				// Closing the output stream does not close the connection; the response is read
				// later through the returned connection.
				out.close();
			}
		}
		return connection;
	}
}
