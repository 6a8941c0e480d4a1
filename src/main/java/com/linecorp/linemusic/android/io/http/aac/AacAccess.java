/*
 * Downloads one purchased audio file over HTTP into local storage and reports the outcome to the
 * caller's listener and to a server endpoint. operate posts the try callback, runs download2 on
 * the calling thread, posts a result or a failure, and then posts the finally callback. download2
 * streams the response to a file and reports percent progress. It treats cancels and short bodies
 * as failures, logs diagnostics on failure, and then calls sendDownloadComplete. The chosen
 * executor also decides the output file name.
 */
package com.linecorp.linemusic.android.io.http.aac;

import com.linecorp.linemusic.android.app.Environments;
import com.linecorp.linemusic.android.app.concurrent.ExecutorPool;
import com.linecorp.linemusic.android.framework.account.DeviceIdManager;
import com.linecorp.linemusic.android.helper.NeloHelper;
import com.linecorp.linemusic.android.io.DataAccess;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.http.GoogleHttpClient;
import com.linecorp.linemusic.android.io.http.HttpClientInterface;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.StoreUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public class AacAccess extends DataAccess {
	public static final String TAG = "AacAccess";

	public static final String KEY_DEVICE_NAME = "deviceName";
	public static final String KEY_DEVICE_ID = "deviceId";
	public static final String KEY_ITEM_ID = "itemId";
	public static final String KEY_REQUEST_ID = "requestId";
	public static final String KEY_MSIN = "msin";
	public static final String KEY_DOWNLOAD_URL = "downloadUrl";
	public static final String KEY_RESULT = "result";

	/**
	 * Selects which ExecutorPool runs the operation; TEMP_CACHE also changes the stored file name
	 * in download2.
	 */
	public enum ExecutorType {
		CACHE {
			@Override
			Executor getExecutor() {
				return ExecutorPool.CACHE;
			}
		},
		TEMP_CACHE {
			@Override
			Executor getExecutor() {
				return ExecutorPool.TEMP_CACHE;
			}
		}

		;
		abstract Executor getExecutor();
	}

	/**
	 * success is the completed flag. e is null when the failure came from a non-200 response, a
	 * cancel or a short body.
	 */
	static class DownloadResult {
		boolean success;
		Exception e;

		DownloadResult(boolean success, Exception e) {
			this.success = success;
			this.e = e;
		}

	}

	/**
	 * Stays ExecutorPool.CACHE when the constructor gets null. download2 compares it by identity
	 * with ExecutorPool.TEMP_CACHE to pick the file name.
	 */
	private Executor pool = ExecutorPool.CACHE;

	public AacAccess(ExecutorType executorType) {
		if (executorType != null) {
			pool = executorType.getExecutor();
		}
	}

	@Override
	public Executor executor() {
		return pool;
	}

	@Override
	public void operate(DataParam param, DataProvider.OnResultListener l, DataProvider.OnCancelListener ol) {
		// Any other param type, including null, is rejected before any callback is posted.
		if (!(param instanceof AacParam)) {
			throw new IllegalArgumentException();
		}
		JavaUtils.beginTrace(this.getClass(), "operate");
		AacParam aacParam = (AacParam) param;
		postOnTry(l, aacParam);
		DownloadResult downloadResult = download2(aacParam, ol);
		boolean result = downloadResult.success;
		Exception e = downloadResult.e;

		if (result) {
			postOnResult(l, result, aacParam);
		} else {
			postOnFail(l, e, aacParam);
		}
		postOnFinally(l, aacParam);
	}

	private DownloadResult download2(final AacParam param, final DataProvider.OnCancelListener ol) {
		JavaUtils.log(TAG, "download() - url: " + param.url);
		final long startTimeMillis = System.currentTimeMillis();

		long downloadedTotal = 0;
		boolean completed = false;
		int fileLength = 0;
		Exception exception = null;

		DataProvider.OnProgressListener onProgressListener = param.onProgressListener;
		if (onProgressListener != null) {
			// Reports 0 of 0 before connecting, so listeners see a start even if the request
			// fails.
			onProgressListener.onChange(param.musicId, 0, 0);
		}

		HttpURLConnection urlConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			final URL url = new URL(param.url);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(30 * 1000);
			urlConnection.setReadTimeout(30 * 1000);
			// The platform response cache is bypassed for this download.
			urlConnection.setUseCaches(false);
			urlConnection.connect();
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// getContentLength returns -1 when the length is unknown. In that case no progress
				// is reported and the short-body check below never fails.
				fileLength = urlConnection.getContentLength();
				is = urlConnection.getInputStream();
				StoreUtils.ensurePath(param.outputPath);
				String storeFileName;
				// TEMP_CACHE writes outputPath/musicId with no extension; any other executor
				// writes outputPath/fileName.m4a.
				if (pool != ExecutorPool.TEMP_CACHE) {
					storeFileName = param.outputPath + File.separator + param.fileName + ".m4a";
				} else {
					storeFileName = param.outputPath + File.separator + param.musicId;
				}
				fos = new FileOutputStream(storeFileName);
				// Starts at -2 so the first read always reports, even at 0 percent.
				int percent = -2;
				byte[] buffer = new byte[4096];
				for (; ; ) {
					int len = is.read(buffer);
					// Any successful read counts as complete unless the length check below, a
					// cancel or an exception clears it. A cancel therefore always ends as
					// incomplete.
					completed = true;
					// * -1 is end of stream.
					if (len == -1) {
						break;
					}
					if (ol != null && ol.isCanceled()) {
						completed = false;
						break;
					}
					downloadedTotal += len;
					// progress listener
					if (fileLength > 0) {
						if (onProgressListener != null) {
							// downloadedTotal is a long, so the multiplication cannot overflow an
							// int. Example: with fileLength 1,000,000, 4,096 bytes read gives
							// 409,600 / 1,000,000 = 0 percent, and 12,288 bytes gives 1.
							int curPercent = (int) (downloadedTotal * 100 / fileLength);
							if (percent != curPercent) {
								onProgressListener.onChange(param.musicId, curPercent, 100);
								percent = curPercent;
							}
						}
					}

					fos.write(buffer, 0, len);
				}
				// A body shorter than the declared length counts as failed, for example 900,000 of
				// 1,000,000 bytes.
				if (fileLength > downloadedTotal) {
					completed = false;
				}
			} else {
				// A non-200 response returns false with no exception and skips the diagnostic log
				// and the completion report; finally still closes the connection.
				return new DownloadResult(completed, exception);
			}

		} catch (Exception e) {
			exception = e;
			completed = false;
			JavaUtils.eat(e);
		} finally {
			StoreUtils.close(fos);
			StoreUtils.close(is);
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		// Failures are logged with timing and byte counts. The report below is sent for both
		// outcomes.
		if (!completed || exception != null) {
			StringBuilder body = new StringBuilder();
			body.append("completed = ").append(completed).append(", ");
			body.append("fileLength = ").append(fileLength).append(", ");
			body.append("downloadedTotal = ").append(downloadedTotal).append(", ");
			body.append("startTimeMillis = ").append(startTimeMillis).append(", ");
			body.append("endTimeMillis = ").append(System.currentTimeMillis()).append("\n");
			body.append("exception = ").append(exception);

			NeloHelper.info("download", "AacAccess : download : " + body.toString(), "AacAccess");
		}
		sendDownloadComplete(param, completed);
		return new DownloadResult(completed, exception);
	}

	/**
	 * Sends a PUT with the device ID, item, request ID, msin, download URL and the result flag.
	 * The response is discarded and any send failure is swallowed, so this never changes the
	 * download's outcome.
	 */
	private void sendDownloadComplete(AacParam param, boolean downloadCompleted) {
		final HttpClientInterface.HttpParam httpParam = new HttpClientInterface.HttpParam();
		httpParam.useChannelToken = true;
		httpParam.useDeviceId = true;
		httpParam.httpMethod = ApiRaw.PUT_PURCHASE_DOWNLOAD_COMPLETE.getHttpMethod();
		httpParam.url = Environments.P_D_H + ApiRaw.PUT_PURCHASE_DOWNLOAD_COMPLETE.getPathFormat();
		httpParam.cookies = param.cookies;
		httpParam.headers = param.headers;

		String deviceName = DeviceIdManager.getInstance().getDeviceId();

		Map<String, Object> map = new HashMap<>();
		map.put(KEY_DEVICE_ID, deviceName);
		map.put(KEY_ITEM_ID, param.musicId);
		map.put(KEY_REQUEST_ID, param.requestId);
		map.put(KEY_MSIN, param.msin);
		map.put(KEY_DOWNLOAD_URL, param.downloadUrl);
		map.put(KEY_RESULT, downloadCompleted);

		httpParam.content = map;

		try {
			GoogleHttpClient.getInstance().send(httpParam, new HttpClientInterface.OnHttpResponseListener() {
				@Override
				public Object onResponse(Object inputObj) throws Exception {
					return null;
				}
			}, null);
		} catch (Exception e) {
			JavaUtils.eat(e);
		}
	}

	@Override
	public void postOnFinally(DataProvider.OnResultListener l, DataParam param) {
		super.postOnFinally(l, param);
	}
}
