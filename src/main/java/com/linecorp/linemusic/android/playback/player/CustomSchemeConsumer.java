package com.linecorp.linemusic.android.playback.player;

import android.support.annotation.MainThread;
import android.text.TextUtils;
import android.util.Base64;

import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpStatusCodes;
import com.linecorp.linemusic.android.app.Environments;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.io.http.GoogleHttpClient;
import com.linecorp.linemusic.android.io.http.HttpClientInterface;
import com.linecorp.linemusic.android.io.http.HttpRequestFactoryManager;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.MessageUtils;
import com.linecorp.linemusic.android.util.PixelUtils;
import com.linecorp.linemusic.android.util.StoreUtils;

import java.io.DataInputStream;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class CustomSchemeConsumer {

	public static final String TAG = "CustomSchemeConsumer";
	
	/**
	 * Shared by all instances; each keyed request draws fresh random longs from it for its iv.
	 */
	private static final SecureRandom SECURE_RANDOM = new SecureRandom();
	
	/**
	 * Both writes are posted to the main thread, so a read made right after a request may run
	 * before the reset or the new value has landed.
	 */
	private String lastAkeyErrCode;
	
	@MainThread
	public String getLastAkeyErrCode() {
		return lastAkeyErrCode;
	}
	
	@MainThread
	private void setLastAkeyErrCode(String err) {
		lastAkeyErrCode = err;
	}
	
	@SuppressWarnings("unchecked")
	public byte[] getByteResponse(String url, Map<String, String> headers) {
		JavaUtils.log(TAG, "getByteResponse() - url: {0}", url);

		// A null or empty url returns here before the reset is posted, so the previous error code
		// stays visible.
		if(TextUtils.isEmpty(url)) {
			return null;
		}

		MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
			@Override
			public void run() {
				setLastAkeyErrCode(null);
			}
		}, null);
		
		// LINE Music Key 사용 여부
		boolean akeyUsed = false;
		
		if(!url.startsWith("http://127.0.0.1")) {
			akeyUsed = true;
			
			if(url.startsWith("linemusickey://")) {
				url = url.replaceFirst("linemusickey://", "https://");
			}
			
			if(Environments.BuildType.get() == Environments.BuildType.RC) {
				String pre = url.replaceFirst("https://", "");
				int start = pre.indexOf("/");
				
				if(start != -1) {
					String end = pre.substring(start);
					url = MessageUtils.format("{0}{1}", Environments.A_H, end);
				}
			}
		} else {
			akeyUsed = false;
		}
		
		HttpClientInterface.HttpParam httpParam = new HttpClientInterface.HttpParam();
		httpParam.useChannelToken = false;
		httpParam.useDeviceId = true;
		httpParam.httpMethod = "GET";
		httpParam.url = url;
		httpParam.headers = headers;
		
		byte[] iv = null;
		Object certificateData = null;
		
		byte[] pizza = null;
		String fav = null;
		
		if(akeyUsed) {
			// key 
			try {
				// iv is the digest of a random long's hex text; if the digest is null, a 32-byte
				// array is filled from the UTF-8 bytes of another long's binary text, which has at
				// most 64 characters and is cut to 32.
				iv = MessageUtils.digest(Long.toHexString(SECURE_RANDOM.nextLong()));
				
				if(iv == null) {
					iv = new byte[32];
					byte[] binary = Long.toBinaryString(SECURE_RANDOM.nextLong()).getBytes("UTF-8");
					System.arraycopy(binary, 0, iv, 0, Math.min(iv.length, binary.length));
				}
			} catch(Exception e) {
				JavaUtils.eat(e);
			}
			
			try {
				// Overwrites the leading bytes of iv with the string from MessageUtils.get(21),
				// copying no more than iv.length bytes; any exception here is swallowed.
				byte[] utf8 = MessageUtils.get(21).getBytes("UTF-8");
				System.arraycopy(utf8, 0, iv, 0, Math.min(iv.length, utf8.length));
			} catch(Exception e) {
				JavaUtils.eat(e);
			}
			
			// naming
			certificateData = HttpRequestFactoryManager.getInstance().getCertificateData();
			JavaUtils.log(TAG, "getByteResponse() - naming: {0}", certificateData);

			// pizza
			pizza = PixelUtils.red(PixelUtils.A, certificateData, iv);

			// fav
			if(pizza != null && pizza.length > 0) {
				// NO_WRAP keeps the value on one header line; fav stays null when pizza is null or
				// empty, and then no header is added.
				fav = Base64.encodeToString(pizza, Base64.NO_WRAP);
			}
			
			// x-lm-key
			if(!TextUtils.isEmpty(fav)) {
				// When the caller passed a map, the header is put into that same map.
				if(httpParam.headers == null) {
					httpParam.headers = new HashMap<>();
				}
				
				httpParam.headers.put("x-lm-key", fav);
			}
		}
		
		byte[] bytes = null;
		
		try {
			Object object = GoogleHttpClient.getInstance().send(httpParam, new ByteResponseListener(), null);
			
            if(object instanceof  byte[]) {
                bytes = (byte[]) object;
            } else {
				// Anything other than a byte[] leaves bytes null.
				JavaUtils.print(TAG, "Response failure : {0}", httpParam.url);
			}


			if(akeyUsed) {
				// Runs only when the key header was sent; a null result from PixelUtils.aed is
				// logged as a confirm failure.
				if(iv != null && !TextUtils.isEmpty(fav)) {
					Object aKey = PixelUtils.spc(iv);
					bytes = PixelUtils.aed(PixelUtils.B, aKey, null, bytes);
					
					if(bytes == null) {
						JavaUtils.print(TAG, "Confirm failure : {0}", httpParam.url);
					}
				}
			}
		} catch (Exception e) {
			// Any exception is swallowed and bytes keeps whatever value it last held.
			JavaUtils.eat(e);
		}
		
		return bytes;
	}

	class ByteResponseListener implements HttpClientInterface.OnHttpResponseListener {
		private ByteResponseListener() {
		}

		@Override
		public Object onResponse(Object object) throws Exception {
			if(object instanceof HttpResponse) {
                DataInputStream inputStream = null;
				
				try {
					HttpResponse resp = (HttpResponse) object;
					int code = resp.getStatusCode();
					
					// Only status 200 returns content; any other code goes through the finally
					// block and returns null.
					switch(code) {
					case HttpStatusCodes.STATUS_CODE_OK:
						HttpHeaders headers = resp.getHeaders();
						if(headers != null) {
							final String err = headers.getFirstHeaderStringValue("AKEY-ERR-CODE");
							JavaUtils.print(TAG, "HttpStatusCodes {0}, AKEY-ERR-CODE {1}", code, err);
							
							if(!TextUtils.isEmpty(err)) {
								// The value is posted because the field's accessors are marked for
								// the main thread.
								MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
									@Override
									public void run() {
										setLastAkeyErrCode(err);
									}
								}, null);
							}
						}
						
						inputStream = StoreUtils.inputStream(resp.getContent());
						return StoreUtils.byteArray(inputStream);
					}
				} finally {
					// Runs whether reading succeeds or throws.
					StoreUtils.close(inputStream);
				}
				
				return null;
			}
			
			return null;
		}
	}
}
