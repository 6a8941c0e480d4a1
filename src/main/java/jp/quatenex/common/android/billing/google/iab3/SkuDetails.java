/*
 * Parses a store SKU details JSON string once, in the constructor, and keeps the product id, the
 * price in micros and the currency code. The raw text is kept only so that toString can print it.
 */
package jp.quatenex.common.android.billing.google.iab3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store lists it, read from its SKU details JSON.
 */
public class SkuDetails {
	String mSku;
	long mPriceAmountMicros;
	String mPriceCurrencyCode;
	String mJson;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		mJson = jsonSkuDetails;
		// Only malformed JSON throws here. The opt getters return "" or 0 for a missing key, so a
		// price of 1.99 arrives as 1990000 micros.
		JSONObject o = new JSONObject(mJson);
		mSku = o.optString("productId");
		mPriceAmountMicros = o.optLong("price_amount_micros");
		mPriceCurrencyCode = o.optString("price_currency_code");
	}

	public String getSku() {
		return mSku;
	}

	public long getPriceAmountMicros() {
		return mPriceAmountMicros;
	}

	public String getPriceCurrencyCode() {
		return mPriceCurrencyCode;
	}

	@Override
	public String toString() {
		return "SkuDetails:" + mJson;
	}
}
