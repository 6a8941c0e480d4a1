/*
 * Carries the inputs of one AacAccess download: where to fetch, where and under which name to
 * store, the progress listener, and the values sent back in the completion report. All fields are
 * final and set once through Builder. Builder requires musicId and url and leaves every other
 * field null until a setter fills it.
 */
package com.linecorp.linemusic.android.io.http.aac;

import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.model.purchase.Purchase;

import java.util.Map;

public class AacParam implements DataParam {
	public final String musicId;
	public final String url;
	public final String cookies;
	public final Map<String, String> headers;
	public final String outputPath;
	public final String fileName;
	public final String downloadUrl;
	public final String msin;
	public final String requestId;
	public final DataProvider.OnProgressListener onProgressListener;

	/**
	 * Protected, so code outside this package and its subclasses must build instances through
	 * Builder.
	 */
	protected AacParam(String musicId, String url, String cookies, Map<String, String> headers, String outputPath, String fileName, String downloadUrl, String msin, String requestId, DataProvider.OnProgressListener onProgressListener) {
		this.musicId = musicId;
		this.url = url;
		this.cookies = cookies;
		this.headers = headers;

		this.outputPath = outputPath;
		this.fileName = fileName;
		this.downloadUrl = downloadUrl;
		this.msin = msin;
		this.requestId = requestId;

		this.onProgressListener = onProgressListener;
	}

	public static class Builder {
		private final String musicId;
		private final String url;
		private String cookies;
		private Map<String, String> headers;

		private String outputPath;
		private String fileName;
		private String downloadUrl;
		private String msin;
		private String requestId;
		private DataProvider.OnProgressListener onProgressListener;

		public Builder(String musicId, String url) {
			this.musicId = musicId;
			this.url = url;
		}

		// * Copies all values of an existing {@link AacParam}
		public Builder(AacParam aacParam) {
			// Copies references, so the new param shares the same headers map and listener.
			this.musicId = aacParam.musicId;
			this.url = aacParam.url;
			this.cookies = aacParam.cookies;
			this.headers = aacParam.headers;
			this.outputPath = aacParam.outputPath;
			this.fileName = aacParam.fileName;
			this.downloadUrl = aacParam.downloadUrl;
			this.msin = aacParam.msin;
			this.requestId = aacParam.requestId;
			this.onProgressListener = aacParam.onProgressListener;
		}

		public Builder setCookies(String cookies) {
			this.cookies = cookies;
			return this;
		}

		/**
		 * The map is stored by reference, so later changes to it show in the built param.
		 */
		public Builder setHeaders(Map<String, String> headers) {
			this.headers = headers;
			return this;
		}

		public Builder setOutputPath(String outputPath) {
			this.outputPath = outputPath;
			return this;
		}

		public Builder setFileName(String fileName) {
			this.fileName = fileName;
			return this;
		}

		/**
		 * A null purchase leaves the three purchase fields unchanged rather than clearing them.
		 */
		public Builder setInfo(Purchase purchase) {
			if (purchase != null) {
				this.downloadUrl = purchase.downloadUrl;
				this.msin = purchase.msin;
				this.requestId = purchase.requestId;
			}
			return this;
		}

		/**
		 * AacAccess calls the listener with musicId and a percent out of 100, after an initial
		 * report of 0 of 0.
		 */
		public Builder setOnProgressListener(DataProvider.OnProgressListener onProgressListener) {
			this.onProgressListener = onProgressListener;
			return this;
		}

		/**
		 * Can be called more than once; each call builds a new param from the current values.
		 */
		public AacParam create() {
			return new AacParam(musicId, url, cookies, headers, outputPath, fileName, downloadUrl, msin, requestId, onProgressListener);
		}
	}
}
