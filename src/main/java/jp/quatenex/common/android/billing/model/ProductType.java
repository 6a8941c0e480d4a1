package jp.quatenex.common.android.billing.model;

/**
 * Google Play item types; toString gives the store's type name.
 */
public enum ProductType {
	INAPP("inapp"),
	SUBSCRIPTION("subs");

	private final String type;

	ProductType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// Gives "inapp" or "subs", not the constant name; name() still gives INAPP or
		// SUBSCRIPTION.
		return type;
	}
}
