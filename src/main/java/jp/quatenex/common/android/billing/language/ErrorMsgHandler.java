/*
 * Maps a numeric billing status to the user text from a given Messages set. A single switch
 * decides which text is used.
 */
package jp.quatenex.common.android.billing.language;

/**
 * Picks the user text for a BillingError status.
 */
public final class ErrorMsgHandler {
	/**
	 * Private so the class stays a static helper with no instances.
	 */
	private ErrorMsgHandler() {
	}

	/**
	 * Status 0 is the success text; a status with no text of its own gets the try-again text.
	 */
	public static String getMessage(Messages messages, int status) {
		// Any status not listed falls to the default, so 500 gets the try-again text. Status 602
		// picks the no-subscription text instead of an error getter. In both shown sets, 202, 402
		// and 599 return an empty string, so callers can receive "" for those statuses.
		switch (status) {
		case 0: return messages.getPurchaseSuccess();
		case 101: return messages.getError101();
		case 102: return messages.getError102();
		case 121: return messages.getError121();
		case 122: return messages.getError122();
		case 191: return messages.getError191();
		case 199: return messages.getError199();
		case 201: return messages.getError201();
		case 202: return messages.getError202();
		case 291: return messages.getError291();
		case 292: return messages.getError292();
		case 293: return messages.getError293();
		case 299: return messages.getError299();
		case 301: return messages.getError301();
		case 302: return messages.getError302();
		case 399: return messages.getError399();
		case 401: return messages.getError401();
		case 402: return messages.getError402();
		case 442: return messages.getError442();
		case 443: return messages.getError443();
		case 491: return messages.getError491();
		case 492: return messages.getError492();
		case 493: return messages.getError493();
		case 499: return messages.getError499();
		case 599: return messages.getError599();
		case 602: return messages.getSubscriptionNotExist();
		default: return messages.getErrorTryAgain();
		}
	}
}
