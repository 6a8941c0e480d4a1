package jp.quatenex.common.android.billing.subscription.model;

import java.util.Locale;

import jp.quatenex.common.android.billing.PG;

/**
 * Which subscription product to validate, with the message locale and whether a progress dialog is
 * shown.
 */
public class SubscriptionValidationRequest {
	public PG pg = PG.DEFAULT;
	public String productIdentifier;
	/**
	 * The default is the device locale when the request is built; set it to get the messages of
	 * another language set.
	 */
	public Locale locale = Locale.getDefault();
	public boolean progress;

	@Override
	public String toString() {
		return "SubscriptionValidationRequest [pg=" + pg + ", productIdentifier=" + productIdentifier + ", locale=" + locale + ", progress=" + progress + "]";
	}
}
