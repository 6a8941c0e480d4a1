/*
 * Builds the parameters sent to the billing server: a JSON object for a reservation, and ordered
 * string maps for confirming one receipt or a whole restore. Each method reads only the model it
 * is given and returns a new object, which the caller may add to. The maps are LinkedHashMaps, so
 * a form built from them, as HttpUrlEncodedRequest does, keeps the fields in insertion order.
 */
package jp.quatenex.common.android.billing.api.util;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import jp.quatenex.common.android.billing.PurchaseInfo;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.model.ConfirmInfo;
import jp.quatenex.common.android.billing.restore.model.RestoreReceipt;

/**
 * Request parameters of the billing server APIs.
 */
public final class ParameterUtil {
	private static BillingLog log = new BillingLog("billing");

	private ParameterUtil() {
	}

	/**
	 * The purchase to reserve; the shop's own apiParam entries are added as they are.
	 */
	public static JSONObject makeReservationJSonParam(PurchaseInfo purchaseInfo) {
		JSONObject json = new JSONObject();
		try {
			json.put("pgCode", String.valueOf(purchaseInfo.pg));
			json.put("productId", purchaseInfo.productId);
			json.put("productType", String.valueOf(purchaseInfo.productType));
			json.put("consumable", purchaseInfo.consumable);
			json.put("userHash", purchaseInfo.userHash);
			json.put("returnParam", purchaseInfo.returnParam);
			// The shop's entries are put after the fixed keys, so an entry named like one of them,
			// for example productId, overwrites the value set above.
			for (Map.Entry<String, String> entry : purchaseInfo.apiParam.entrySet()) {
				json.put(entry.getKey(), entry.getValue());
			}
		} catch (JSONException e) {
			// The keys put before the exception stay in the object, and this partial object is
			// still returned to the caller.
			log.error("makeReservationJSonParam JSONException", e);
		}
		return json;
	}

	/**
	 * The receipt of one purchase to confirm, with the confirm info's additional entries.
	 */
	public static Map<String, String> makeConfirmParam(ConfirmInfo ci) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("orderId", ci.nhnOrderId);
		params.put("userId", ci.userId);
		params.put("pgCode", String.valueOf(ci.pg));
		params.put("iabVersion", ci.iabVersion);
		params.put("signedData", ci.signedData);
		params.put("signature", ci.signature);
		// The additional entries go last, so a duplicate key replaces the fixed value but keeps
		// that key's earlier position in the map.
		params.putAll(ci.additionalInfo);
		return params;
	}

	/**
	 * Every receipt of the restore, numbered from 0: signedData0, signature0, signedData1...
	 */
	public static Map<String, String> makeRestoreConfirmListParam(RestoreReceipt receipt) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("iabVersion", receipt.iabVersion);
		params.put("count", String.valueOf(receipt.size()));
		// Example: two receipts give iabVersion, count=2, signedData0, signature0, signedData1,
		// signature1. Index i of the data list is always paired with index i of the signature
		// list.
		for (int i = 0; i < receipt.size(); i++) {
			params.put("signedData" + i, receipt.signedDataList.get(i));
			params.put("signature" + i, receipt.signatureList.get(i));
		}
		return params;
	}
}
