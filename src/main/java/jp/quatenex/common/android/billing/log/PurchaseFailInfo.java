/*
 * Holds one failed purchase's details as public fields plus free-form extras. toJson turns them
 * into one JSON object for the failure log.
 */
package jp.quatenex.common.android.billing.log;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the purchase failure log.
 */
public class PurchaseFailInfo {
	public long issueTime;
	public String userHash;
	public String orderId;
	public String receipt;
	public String productId;
	public String statusCode;
	public String statusMsg;
	public String confirmUrl;
	public String pgCode;
	public String iabVersion;
	/**
	 * A LinkedHashMap keeps the extras in the order they were added.
	 */
	public Map<String, String> extraData = new LinkedHashMap<String, String>();

	public void addExtraData(String key, String value) {
		// Adding a key twice replaces the earlier value.
		extraData.put(key, value);
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		// In org.json, putting a null value removes the key, so text fields left unset are absent
		// from the JSON.
		json.put("issueTime", issueTime);
		json.put("userHash", userHash);
		json.put("orderId", orderId);
		json.put("receipt", receipt);
		json.put("productId", productId);
		json.put("statusCode", statusCode);
		json.put("statusMsg", statusMsg);
		json.put("confirmUrl", confirmUrl);
		json.put("pgCode", pgCode);
		json.put("iabVersion", iabVersion);
		// The extras become a nested object under "extraData".
		json.put("extraData", new JSONObject(extraData));
		return json;
	}

	@Override
	public String toString() {
		// Leaves out the receipt, userHash and confirmUrl.
		return "PurchaseFailInfo [orderId=" + orderId + ", productId=" + productId + ", statusCode=" + statusCode + ", statusMsg=" + statusMsg + ", pgCode=" + pgCode + ", extraData=" + extraData + "]";
	}
}
