/*
 * Null-tolerant text checks: null counts as empty. isBlank also accepts text made only of
 * characters that Character.isWhitespace reports as whitespace.
 */
package jp.quatenex.common.android.billing.commons;

public final class StringUtils {
	private StringUtils() {
	}

	public static boolean isEmpty(CharSequence value) {
		return value == null || value.length() == 0;
	}

	public static boolean isNotEmpty(CharSequence value) {
		return !isEmpty(value);
	}

	/**
	 * True for null, empty or whitespace-only text.
	 */
	public static boolean isBlank(CharSequence value) {
		if (isEmpty(value)) {
			return true;
		}
		for (int i = 0; i < value.length(); i++) {
			if (!Character.isWhitespace(value.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}
