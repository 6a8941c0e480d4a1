/*
 * Wraps android.util.Log behind one global switch: each logging method forwards to the platform
 * method of the same name only while isEnabled is true, and otherwise skips the call and returns
 * 0. setDebug flips that switch at runtime, and the priority constants copy the platform ones so
 * callers of println need not import android.util.Log. getStackTraceString is forwarded whatever
 * the switch says, and getLocation reads the top stack frame of a throwable.
 */
package com.linecorp.trackingservice.android.util;

public class Log {
	/**
	 * Public and non-final, so it can be changed directly as well as through setDebug; it starts
	 * true, so logging is on until someone turns it off.
	 */
	public static boolean isEnabled = true;

	// ---------------------------------------------------------------------------
	// runtime setting for debug
	// ---------------------------------------------------------------------------
	public static void setDebug(Boolean flag) {
		// The Boolean is unboxed here, so a null flag throws NullPointerException instead of
		// changing the setting.
		isEnabled = flag;
	}

	// ---------------------------------------------------------------------------
	// Priority constants for the println method.
	// ---------------------------------------------------------------------------
	public static final int VERBOSE = android.util.Log.VERBOSE;
	public static final int DEBUG = android.util.Log.DEBUG;
	public static final int INFO = android.util.Log.INFO;
	public static final int WARN = android.util.Log.WARN;
	public static final int ERROR = android.util.Log.ERROR;
	public static final int ASSERT = android.util.Log.ASSERT;

	// ---------------------------------------------------------------------------
	// Send an INFO log message.
	// ---------------------------------------------------------------------------
	public static int i(String tag, String msg) {
		// When disabled nothing reaches logcat and 0 is returned in place of the platform call's
		// result; every level below follows the same pattern.
		return isEnabled ? android.util.Log.i(tag, msg) : 0;
	}

	public static int i(String tag, String msg, Throwable tr) {
		return isEnabled ? android.util.Log.i(tag, msg, tr) : 0;
	}// of i

	// ---------------------------------------------------------------------------
	// Send an ERROR log message.
	// ---------------------------------------------------------------------------
	public static int e(String tag, String msg) {
		return isEnabled ? android.util.Log.e(tag, msg) : 0;
	}

	public static int e(String tag, String msg, Throwable tr) {
		return isEnabled ? android.util.Log.e(tag, msg, tr) : 0;
	}// of e

	// ---------------------------------------------------------------------------
	// Send an DEBUG log message.
	// ---------------------------------------------------------------------------
	public static int d(String tag, String msg) {
		return isEnabled ? android.util.Log.d(tag, msg) : 0;
	}

	public static int d(String tag, String msg, Throwable tr) {
		return isEnabled ? android.util.Log.d(tag, msg, tr) : 0;
	}// of d

	// ---------------------------------------------------------------------------
	// Send an VERBOSE log message.
	// ---------------------------------------------------------------------------
	public static int v(String tag, String msg) {
		return isEnabled ? android.util.Log.v(tag, msg) : 0;
	}

	public static int v(String tag, String msg, Throwable tr) {
		return isEnabled ? android.util.Log.v(tag, msg, tr) : 0;
	}// of v

	// ---------------------------------------------------------------------------
	// Send an WARN log message.
	// ---------------------------------------------------------------------------
	public static int w(String tag, String msg) {
		return isEnabled ? android.util.Log.w(tag, msg) : 0;
	}

	public static int w(String tag, String msg, Throwable tr) {
		return isEnabled ? android.util.Log.w(tag, msg, tr) : 0;
	}// of w

	public static String getStackTraceString(Throwable tr) {
		// Not gated by isEnabled, so the string is built even while logging is off.
		return android.util.Log.getStackTraceString(tr);
	} // getStackTraceString

	// ---------------------------------------------------------------------------
	// Low-level logging call.
	// ---------------------------------------------------------------------------
	public static int println(int priority, String tag, String msg) {
		// priority should be one of the constants above; the switch applies here just as for the
		// named-level methods.
		return isEnabled ? android.util.Log.println(priority, tag, msg) : 0;
	}

	// ---------------------------------------------------------------------------
	// Get file name and line number where exception occurred
	// ---------------------------------------------------------------------------
	public static String getLocation(Throwable tr) {
		try {
			return tr.getStackTrace()[0].getFileName() + ":"
					+ tr.getStackTrace()[0].getLineNumber();
		} catch (Exception ex) {
			// An empty stack trace (ArrayIndexOutOfBoundsException) or a null tr
			// (NullPointerException) ends here, giving just the separator.
			return ":";
		}
	}

}
