package jp.quatenex.common.android.billing.commons;

import android.util.Log;

import jp.quatenex.common.android.billing.BillingConfig;

/**
 * Log of the billing library under one tag; debug and info lines are written only while
 * BillingConfig.isDebug() is on, warnings and errors always.
 */
public class BillingLog {
	private final String tag;

	public BillingLog(String tag) {
		this.tag = tag;
	}

	/**
	 * String.valueOf prints a null message as "null". isDebug() is read on every call, so
	 * switching it takes effect at once.
	 */
	public void debug(String message) {
		if (BillingConfig.isDebug()) {
			Log.d(tag, String.valueOf(message));
		}
	}

	public void debug(String message, Throwable e) {
		if (BillingConfig.isDebug()) {
			Log.d(tag, String.valueOf(message), e);
		}
	}

	public void info(String message) {
		if (BillingConfig.isDebug()) {
			Log.i(tag, String.valueOf(message));
		}
	}

	public void warn(String message) {
		Log.w(tag, String.valueOf(message));
	}

	public void error(String message) {
		Log.e(tag, String.valueOf(message));
	}

	public void error(String message, Throwable e) {
		Log.e(tag, String.valueOf(message), e);
	}
}
