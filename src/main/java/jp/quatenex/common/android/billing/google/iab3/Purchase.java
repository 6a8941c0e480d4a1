package jp.quatenex.common.android.billing.google.iab3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned item as the store reports it: its purchase data JSON and the store's signature of it.
 */
public class Purchase {
	String mItemType;
	String mOrderId;
	String mSku;
	long mPurchaseTime;
	String mDeveloperPayload;
	String mToken;
	String mOriginalJson;
	String mSignature;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		mItemType = itemType;
		mOriginalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(mOriginalJson);
		// optString gives an empty string, not null, for an absent key. The same holds for mSku
		// and mToken.
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		// Zero when the data has no purchaseTime.
		mPurchaseTime = o.optLong("purchaseTime");
		// Empty, never null, when the store kept no payload: restore and validation parse it as is.
		mDeveloperPayload = o.optString("developerPayload");
		// Prefers "token", then "purchaseToken". With neither the token is empty, and consume
		// refuses it as missing.
		mToken = o.optString("token", o.optString("purchaseToken"));
		mSignature = signature;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getSku() {
		return mSku;
	}

	public long getPurchaseTime() {
		return mPurchaseTime;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getToken() {
		return mToken;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	@Override
	public String toString() {
		// Prints the full purchase data JSON.
		return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
	}
}
