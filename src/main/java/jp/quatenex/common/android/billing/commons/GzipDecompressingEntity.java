/*
 * Wraps an HTTP entity whose body is gzip-compressed and exposes it decompressed, creating one
 * GZIPInputStream on the first getContent call and returning that same stream afterwards.
 */
package jp.quatenex.common.android.billing.commons;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

public class GzipDecompressingEntity extends HttpEntityWrapper {
	
	private volatile GZIPInputStream gzipStream;

	public GzipDecompressingEntity(HttpEntity wrapped) {
		super(wrapped);
	}

	@Override
	public void consumeContent() throws IOException {
		if (gzipStream != null) {
			try {
				gzipStream.close();
			} catch (Exception e) {
				// closing quietly
			}
		}
		
		// Reached even when no gzip stream was opened or closing it failed, so the wrapped entity
		// is always consumed.
		wrappedEntity.consumeContent();
	}

	@Override
	public InputStream getContent() throws IOException {
		if (gzipStream != null) {
			return gzipStream;
		} 
		
		InputStream wrappedInputStream = wrappedEntity.getContent();
		gzipStream = new GZIPInputStream(wrappedInputStream);
		return gzipStream;
	}

	/**
	 * gzip 헤더를 수정하지 않고 컨텐트를 압축해제하기 때문에 content-length 가 유효하지 않다. 
	 * @return -1 
	 */
	@Override
	public long getContentLength() {
		return -1;
	}
}
