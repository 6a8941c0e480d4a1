package jp.quatenex.common.android.billing.commons;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public final class GzipHttpResponseHelper {

	private GzipHttpResponseHelper() {
		
	}

	/**
	 * gzip 여부를 확인하고 필요한 경우 HttpResponse 에 GzipDecompressingEntity 를 설정한다.
	 * @param response
	 * @return response
	 * @throws IOException
	 */
	public static HttpResponse checkAndSetGzipEntity(HttpResponse response) 
			throws IOException {
		
		HttpEntity entity = response.getEntity();
		// Responses without a gzip content encoding are returned unchanged.
		if (! hasGzipEncoding(entity)) {
			return response;
		}
		
		GzipDecompressingEntity decompressedEntity = new GzipDecompressingEntity(entity);
		// Replaces the entity in place, so the returned object is the same response that was
		// passed in.
		response.setEntity(decompressedEntity);
		return response;
	}

	/**
	 * True when any element of Content-Encoding is named gzip, ignoring case, e.g. "gzip" in
	 * "deflate, gzip".
	 */
	private static boolean hasGzipEncoding(HttpEntity entity) {
		
		// A response without an entity has no content encoding.
		if (entity == null) {
			return false;
		}
		Header responseEncoding = entity.getContentEncoding();
		if (responseEncoding == null) {
			return false;
		}
		
		HeaderElement[] elem = responseEncoding.getElements();
		for (int i = 0; i < elem.length; i++) {
			if ("gzip".equalsIgnoreCase(elem[i].getName())) {
				return true;
			}
		}
		
		return false;
	}
}
