package jp.quatenex.common.android.billing.google.iab3;

/**
 * The two things a consume needs: the product and its purchase token.
 */
public class SimplePurchase {
	public String mSku;
	public String mToken;

	public SimplePurchase(String sku, String token) {
		this.mSku = sku;
		this.mToken = token;
	}

	@Override
	public String toString() {
		// toString leaves the purchase token out and shows only the product.
		return "SimplePurchase [mSku=" + mSku + "]";
	}
}
