/*
 * Serializes purchase details into a JSON developer-payload string and parses such strings back
 * into a DeveloperPayload. There are two writers: version 2 carries a user id, and version 3 drops
 * it and adds price and currency. The reader picks its field set from the "ver" key, so each key
 * written here must match the one read in separatePayload. Every method catches JSONException,
 * logs it and returns whatever was built so far.
 */
package jp.quatenex.common.android.billing.google.util;

import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.google.GoogleConfig;
import jp.quatenex.common.android.billing.google.model.DeveloperPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class PayloadUtil {

    private static BillingLog log = new BillingLog("billing_plugin_google");

    /**
     * Builds a version 2 payload, storing hash under "orderId" and confirmUrl under "url". If a
     * put fails, the string of the object as filled up to that point is returned.
     */
    public static String makePayload(String userId, String hash, String confirmUrl, String iabVersion, boolean consumable, String productType) {
        JSONObject object = new JSONObject();
        try {
            object.put("ver", 2);
            object.put("userId", userId);
            object.put("orderId", hash);
            object.put("url", confirmUrl);
            object.put("iabVer", iabVersion);
            object.put("consume", consumable);
            object.put("productType", productType);
        } catch (JSONException e) {
            log.error("makePayloadv2 JSONException");
        }

        return object.toString();
    }

    /**
     * Version 3 form: it has no "userId" key and adds "prc" and "cur", which hold price and
     * currency as strings.
     */
    public static String makePayloadV3(String hash, String confirmUrl, String iabVersion, boolean consumable, String productType, String price, String currency) {
        JSONObject object = new JSONObject();
        try {
            object.put("ver", 3);
            object.put("orderId", hash);
            object.put("url", confirmUrl);
            object.put("iabVer", iabVersion);
            object.put("consume", consumable);
            object.put("productType", productType);
            object.put("prc", price);
            object.put("cur", currency);
        } catch (JSONException e) {
            log.error("makePayloadv3 JSONException");
        }

        return object.toString();
    }

    public static DeveloperPayload separatePayload(String payload) {
        DeveloperPayload developerPayload = new DeveloperPayload();
        try {
            JSONObject object = new JSONObject(payload);
            // Only ver 3 selects the price and currency layout, and any other number, such as 1 or
            // 2, is read as the version 2 layout with userId. A missing or non-numeric ver throws
            // here, so the returned object keeps every field unset.
            if( 3 == object.getInt("ver") ) {
                developerPayload.nhnOrderId    = object.getString("orderId");
                developerPayload.confirmUrl    = object.getString("url");
                // iabVer and consume are optional on read: absent keys fall back to "2" and to
                // GoogleConfig.defaultConsumeByGetPurchases. The other keys are required and throw
                // when missing.
                developerPayload.iabVersion    = object.optString("iabVer", String.valueOf(2));
                developerPayload.consumable    = object.optBoolean("consume", GoogleConfig.defaultConsumeByGetPurchases);
                developerPayload.productType   = object.getString("productType");
                developerPayload.price         = object.getString("prc");
                developerPayload.currency      = object.getString("cur");
            } else {
                developerPayload.userId        = object.getString("userId");
                developerPayload.nhnOrderId    = object.getString("orderId");
                developerPayload.confirmUrl    = object.getString("url");
                developerPayload.iabVersion    = object.optString("iabVer", String.valueOf(2));
                developerPayload.consumable    = object.optBoolean("consume", GoogleConfig.defaultConsumeByGetPurchases);
                developerPayload.productType   = object.getString("productType");
            }
        } catch (JSONException e) {
            // Fields assigned before the failing key stay set, so the caller may get a partly
            // filled payload rather than null.
            log.debug("payload : " + payload);
            log.error("separatePayload JSONException");
        }
        return developerPayload;
    }

}
