/*
 * Reads fields out of a signed JSON receipt string: a numeric nonce, and the "orders" array mapped
 * to RestoreProduct entries that carry productId and purchaseState. Failures never propagate,
 * because each method logs them and returns a fallback value.
 */
package jp.quatenex.common.android.billing.google.util;

import java.util.ArrayList;

import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.restore.model.RestoreProduct;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptAnalysis {

    private static BillingLog log = new BillingLog("billing_plugin_google");

    /**
     * Returns 0 when the text is not valid JSON or has no usable "nonce", so a failure cannot be
     * told apart from a real zero nonce.
     */
    public static long getNonce(String signedData) {
        long nonce = 0;
        try {
            JSONObject jObject = new JSONObject(signedData);
            nonce = jObject.optLong("nonce");
        } catch (JSONException e) {
            log.error("getNonce JSONException", e);
        }

        return nonce;
    }

    public static ArrayList<RestoreProduct> getRestoreProducts(String signedData) {
        log.debug("receiptToRestoreProducts");
        ArrayList<RestoreProduct> ownedItems = new ArrayList<RestoreProduct>();

        // A null input, unparsable JSON or a missing "orders" array each yield an empty list
        // rather than null.
        if (signedData == null) {
            log.error("signedData is null");
            return ownedItems;
        }

        JSONObject jObject;
        JSONArray jTransactionsArray = null;
        int numTransactions = 0;
        try {
            jObject = new JSONObject(signedData);

            jTransactionsArray = jObject.optJSONArray("orders");
            if (jTransactionsArray != null) {
                numTransactions = jTransactionsArray.length();
            }
        } catch (JSONException e) {
            log.error("verifyPurchase JSONException1", e);
            return ownedItems;
        }

        for (int i = 0; i < numTransactions; ++i) {
            try {
                JSONObject jElement = jTransactionsArray.getJSONObject(i);

                RestoreProduct restoreProduct = new RestoreProduct();
                // Parsed entries always get status 0, and only purchaseState and productId come
                // from the receipt.
                restoreProduct.status = 0;
                restoreProduct.purchaseState = jElement.getInt("purchaseState");
                restoreProduct.productId = jElement.getString("productId");

                ownedItems.add(restoreProduct);
            } catch (JSONException e) {
                // An element lacking purchaseState or productId ends the loop: entries before it
                // are returned and later ones are dropped.
                log.error("JSON exception: ", e);
                return ownedItems;
            }
        }

        return ownedItems;
    }

}
