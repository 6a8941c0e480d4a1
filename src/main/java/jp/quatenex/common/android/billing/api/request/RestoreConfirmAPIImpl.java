/*
 * Posts a restore receipt as URL-encoded form data and turns the JSON reply into a
 * RestoreConfirmResult. ParameterUtil flattens the receipt into an ordered map, which is sent
 * through the inherited executeAPICall. On a good reply the top-level fields are read, and the
 * product list is read too when the result reports success. A failed call keeps its status only
 * when a body exists, and JSON errors become 99.
 */
package jp.quatenex.common.android.billing.api.request;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import jp.quatenex.common.android.billing.api.request.helper.HttpAPICallResult;
import jp.quatenex.common.android.billing.api.request.helper.HttpPostAPICaller;
import jp.quatenex.common.android.billing.api.result.RestoreConfirmResult;
import jp.quatenex.common.android.billing.api.util.ParameterUtil;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.commons.HttpUrlEncodedRequest;
import jp.quatenex.common.android.billing.restore.model.RestoreProduct;
import jp.quatenex.common.android.billing.restore.model.RestoreReceipt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 복원 확인 API 호출.
 *
 */
public class RestoreConfirmAPIImpl extends HttpPostAPICaller implements RestoreConfirmAPI  {
    
    public static BillingLog log = new BillingLog("billing");

    public RestoreConfirmAPIImpl() {
    }
    
    /**
     * 복원을 요청한다.
     *
     * @param serverAPIURL 호출할 API URL
     * @param restoreList 복원 정보
     */
    @Override
    public RestoreConfirmResult confirmRestore(String serverAPIURL, RestoreReceipt restoreList) {
        log.debug("confirmRestore url : " + serverAPIURL);

        RestoreConfirmResult result = new RestoreConfirmResult();
        
        // The cast requires makeRestoreConfirmListParam to return a LinkedHashMap, which keeps the
        // form parameters in insertion order.
        LinkedHashMap<String, String> orderList = (LinkedHashMap<String, String>) ParameterUtil.makeRestoreConfirmListParam(restoreList);
        
        try {
            HttpAPICallResult callResult = executeAPICall(new HttpUrlEncodedRequest(serverAPIURL, orderList));
            
            // Parsing needs both a zero status and a non-null body.
            if (callResult.status == 0 && callResult.responseBody != null) {
                
                String responseEntity = callResult.responseBody;
                log.debug("confirmRestore response:" + responseEntity);

                JSONObject jSon = new JSONObject(responseEntity);
                
                result.status = jSon.getInt("status");
                result.message = jSon.optString("msg", "");
                result.errorCode = jSon.optString("errorCode", "");
                result.returnParam = jSon.optString("returnParam", "");
                result.level = jSon.optString("level", "");
                // retry is false unless the reply carries "retriable": true.
                result.retry = jSon.optBoolean("retriable", false);

                // Products are parsed only on success, so on failure products keeps its default.
                if (result.isSucceed()) {
                    result.products = parseProducts(jSon.optJSONArray("products"));
                }
                
            } else {
                // A missing body turns any failure into 92 with no message. Status and message are
                // copied only when a body was read but the status is non-zero, as when closing the
                // reader fails after reading.
                if (callResult.responseBody == null) {
                    result.status = 92;
                } else {
                    result.status = callResult.status;
                    result.message = callResult.message;
                }
            }
        } catch (JSONException e) {
            log.debug("BillingAPI confirmRestore JSONException", e);
            // Any JSONException, including one thrown from parseProducts, ends here as status 99.
            result.status = 99;
            result.message = "ClientProtocolException";
        }
        return result;
    }
    
    /**
     * Returns an empty list, never null, when products is absent. Each entry needs productId and
     * status, or getString or getInt throws JSONException, which stops the whole parse.
     * purchaseState defaults to 0 when missing.
     */
    private ArrayList<RestoreProduct> parseProducts(JSONArray productArray) throws JSONException {
        ArrayList<RestoreProduct> products = new ArrayList<RestoreProduct>();
        if (productArray != null) {
            int count = productArray.length();
            JSONObject product;
            RestoreProduct p;
            
            log.debug("getProductArray count:" + count);
            
            for (int i = 0; i < count; i++) {
                p = new RestoreProduct();
                product = productArray.getJSONObject(i);
                p.originalStoreOrderNo = product.optString("originalStoreOrderNo");
                p.purchaseState = product.optInt("purchaseState");
                p.productId = product.getString("productId");
                p.status = product.getInt("status");
                p.message = product.optString("msg");
                products.add(p);
            }
        }
        return products;
    }
}
