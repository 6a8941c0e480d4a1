package jp.quatenex.common.android.billing.api.util;

/**
 * Keeps billing API calls at least MIN_INTERVAL_MILLIS apart, whichever thread makes them.
 */
public final class HttpUtil {
	public static final long MIN_INTERVAL_MILLIS = 500;

	private static long lastCallTime = 0;

	private HttpUtil() {
	}

	/**
	 * Sleeps for whatever is left of the interval since the last call, then stamps the time.
	 * Example: last call at 1000 and now 1200 means a 300 ms wait.
	 */
	public static synchronized void checkApiDelay() {
		long wait = lastCallTime + MIN_INTERVAL_MILLIS - System.currentTimeMillis();
		if (wait > 0) {
			try {
				Thread.sleep(wait);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		lastCallTime = System.currentTimeMillis();
	}
}
