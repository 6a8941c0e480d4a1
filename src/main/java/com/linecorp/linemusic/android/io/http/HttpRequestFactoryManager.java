/*
 * Builds two shared HTTP request factories in one lazily created singleton, plus a static slot
 * that holds a public key. Both factories use a TLS socket factory whose trust manager defers to
 * the platform's default X509 trust manager. The factory returned for secure requests also stores,
 * through setCertificateData, the first certificate's public key from each server chain that
 * passes. Every request parses responses as JSON with the one shared GsonFactory.
 * loadCertificateData writes to the same slot, so it holds whichever key was stored last.
 */
package com.linecorp.linemusic.android.io.http;

import android.content.Context;
import android.content.res.Resources;
import android.util.Base64;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.JsonObjectParser;
import com.google.api.client.json.gson.GsonFactory;
import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.helper.NeloHelper;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class HttpRequestFactoryManager {
	public static final String TAG = "HttpRequestFactoryManager";

	/**
	 * The holder class loads only when getInstance first reads it, so the manager and both
	 * factories are built on first use, and class initialization makes that thread-safe.
	 */
	private final static class InstanceHolder {
		private static final HttpRequestFactoryManager instance = new HttpRequestFactoryManager();
	}

	public static HttpRequestFactoryManager getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * Must stay declared above the two factory fields: field initializers run in text order, and
	 * moving it below them would pass null into createRequestFactory.
	 */
	private final JsonFactory jsonFactory = new GsonFactory();
	private final HttpRequestFactory pinnedRequestFactory = createRequestFactory(true, jsonFactory);
	private final HttpRequestFactory plainRequestFactory = createRequestFactory(false, jsonFactory);

	private HttpRequestFactoryManager() {
	}

	/**
	 * Returns null if any step of TLS setup throws, because the exception is swallowed and no
	 * transport is built; getHttpRequestFactory can therefore hand out null.
	 */
	private HttpRequestFactory createRequestFactory(boolean storeKey, final JsonFactory jsonFactory) {
		HttpTransport httpTransport = null;

		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");

			TrustManager[] trustManagers = new TrustManager[] { new PinningTrustManager(storeKey) };

			sslContext.init(null, trustManagers, null);

			SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

			httpTransport = new NetHttpTransport.Builder().setSslSocketFactory(sslSocketFactory).build();
		} catch (Exception e) {
			JavaUtils.eat(e);
		}

		HttpRequestFactory httpRequestFactory = null;

		if (httpTransport != null) {
			httpRequestFactory = httpTransport.createRequestFactory(new HttpRequestInitializer() {
				@Override
				public void initialize(HttpRequest httpRequest) throws IOException {
					// Each new request gets its own JsonObjectParser over the shared factory, so
					// responses are read as JSON.
					httpRequest.setParser(new JsonObjectParser(jsonFactory));
				}
			});
		}
		return httpRequestFactory;
	}

	/**
	 * true selects the factory that records server keys and false the one that only checks them;
	 * either may be null if its setup failed.
	 */
	public HttpRequestFactory getHttpRequestFactory(boolean isSecure) {
		return isSecure ? pinnedRequestFactory : plainRequestFactory;
	}

	public JsonFactory getJsonFactory() {
		return jsonFactory;
	}

	/**
	 * Holds the last public key stored by either writer: the secure factory's trust manager after
	 * a passing server check, or loadCertificateData.
	 */
	private static Object sCertificateData;

	public synchronized void setCertificateData(Object obj) {
		JavaUtils.log(TAG, "setCertificateData() - object: {0}", obj);
		sCertificateData = obj;
	}

	public synchronized Object getCertificateData() {
		return sCertificateData;
	}

	class PinningTrustManager implements X509TrustManager {
		private final boolean mStoreKey;
		private final X509TrustManager delegate;

		/**
		 * Takes the first X509TrustManager from the default TrustManagerFactory initialized with a
		 * null KeyStore, which means the system trust store. If lookup fails, delegate stays null.
		 */
		PinningTrustManager(boolean storeKey) {
			mStoreKey = storeKey;
			TrustManager[] trustManagers = null;

			try {
				TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				factory.init((KeyStore) null);
				trustManagers = factory.getTrustManagers();
			} catch (Exception e) {
				JavaUtils.eat(e);
			}

			X509TrustManager x509TrustManager = null;

			if (trustManagers != null) {
				for (TrustManager trustManager : trustManagers) {
					if (trustManager instanceof X509TrustManager) {
						x509TrustManager = (X509TrustManager) trustManager;
						break;
					}
				}
			}
			delegate = x509TrustManager;
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			if (delegate != null) {
				try {
					delegate.checkClientTrusted(chain, authType);
				} catch (Exception e) {
					JavaUtils.eat(e);
					throw e;
				}
			}
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			if (delegate != null) {
				try {
					delegate.checkServerTrusted(chain, authType);
				} catch (Exception e) {
					// Logs every certificate of the rejected chain and then rethrows, so the
					// handshake still fails.
					logCertificates(chain);
					JavaUtils.eat(e);
					throw e;
				}
			} else {
				// without the platform trust manager the chain cannot be verified
				throw new CertificateException("No X509TrustManager available");
			}
			// Reached only when the delegate accepted the chain. For the secure factory, the first
			// certificate's key replaces sCertificateData on every such handshake.
			if (mStoreKey && chain.length > 0) {
				PublicKey publicKey = chain[0].getPublicKey();
				HttpRequestFactoryManager.this.setCertificateData(publicKey);
			}
		}

		private void logCertificates(X509Certificate[] chain) {
			// Null or empty chains log nothing, and null entries inside a chain are skipped.
			if (chain != null && chain.length != 0) {
				for (X509Certificate certificate : chain) {
					if (certificate == null) {
						continue;
					}
					final String type = certificate.getType();
					final String subjectDN = String.valueOf(certificate.getSubjectDN());
					final byte[] publicKey = certificate.getPublicKey().getEncoded();

					NeloHelper.info("Certificate", "[T:" + type + "][DN:" + subjectDN + "][PUK:"
							+ Base64.encodeToString(publicKey, Base64.NO_WRAP) + "]");
				}
			}
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}
	}

	/**
	 * Reads the bundled X.509 certificate and stores its public key. Returns early when there is
	 * no context or no resources. Only CertificateException is caught, and the stream is closed in
	 * every case.
	 */
	public synchronized void loadCertificateData() {
		JavaUtils.log(TAG, "loadCertificateData()");
		InputStream inputStream = null;

		try {
			final Context context = MusicApplication.getContext();
			final Resources resources = context == null ? null : context.getResources();

			if (resources == null) {
				return;
			}
			inputStream = resources.openRawResource(R.raw.certificate);

			final CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
			final X509Certificate certificate = (X509Certificate) certificateFactory.generateCertificate(inputStream);

			if (certificate != null) {
				Object object = certificate.getPublicKey();
				setCertificateData(object);
			}
		} catch (CertificateException e) {
			JavaUtils.eat(e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					/* Do nothing. */
				}
			}
		}
	}
}
