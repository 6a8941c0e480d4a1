/*
 * Sends a purchase reservation request over HTTP POST and maps the JSON reply into a
 * ReservationResult. reservePurchaseByJson builds the JSON body from a PurchaseInfo and hands it
 * to reservePurchase. reservePurchase runs the request through the inherited executeAPICall and
 * then reads status, message, error code, order id and extras. Failures are returned, not thrown:
 * a failed call or bad JSON gives status 92, and any other exception gives 99.
 */
package jp.quatenex.common.android.billing.api.request;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.quatenex.common.android.billing.PurchaseInfo;
import jp.quatenex.common.android.billing.ReservationResult;
import jp.quatenex.common.android.billing.api.request.helper.HttpAPICallResult;
import jp.quatenex.common.android.billing.api.request.helper.HttpPostAPICaller;
import jp.quatenex.common.android.billing.api.util.HttpUtil;
import jp.quatenex.common.android.billing.api.util.ParameterUtil;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.commons.HttpJsonRequest;
import jp.quatenex.common.android.billing.commons.HttpPostRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 예약결제 API 구현
 */
@Deprecated
public class ReservationAPIImpl extends HttpPostAPICaller implements ReservationAPI {
    
    public static BillingLog log = new BillingLog("billing");
    
    private final String statusKey = "status";
    private final String errorCodeKey = "errorCode";
    private final String messageKey = "msg";
    
    private final String orderIdKey = "orderId";
    private final String extrasKey = "extras";
    
    private final int maxRetries = 3;

    private int retryCount = 0;
    
    public ReservationAPIImpl() {
        super();
    }
    
    /**
     * 등록한 Parameter를 기준으로 예약 정보를 받아온다.
     *
     * @param httpRequest
     * @return ReservationResult
     */
    @Override
    public ReservationResult reservePurchase(HttpPostRequest httpRequest) {
        log.debug("reservePurchase start " + httpRequest.getTargetUrl());
        
        HttpUtil.checkApiDelay();
        
        ReservationResult result = new ReservationResult();
        
        HttpAPICallResult callResult = executeAPICall(httpRequest);
        try {
            // Status 0 from executeAPICall means the HTTP code was below 400 and the body was
            // read.
            if (callResult.status == 0) {
                String responseEntity = callResult.responseBody;
                log.debug("reservePurchase response:" + responseEntity);

                JSONObject jSon = new JSONObject(responseEntity);
                // getInt throws JSONException when status is missing or not numeric, and the catch
                // below turns that into 92. The other fields fall back to empty strings.
                result.status = jSon.getInt(statusKey);
                result.message = jSon.optString(messageKey, "");
                result.errorCode = jSon.optString(errorCodeKey, "");
                
                // The order id is stored as nhnOrderId and is empty when the reply has none.
                result.nhnOrderId = jSon.optString(orderIdKey, "");
                // extras is null when the reply has no extras object.
                result.extras = parseExtras(jSon.optJSONObject(extrasKey));
            } else {
                // The call's own status and message are dropped here; every failed call is
                // reported as 92.
                result.status = 92;
                result.message = "response Entity error";
            }
        } catch (JSONException e) {
            log.debug("BillingAPI reservePurchase JSONException");
            result.status = 92;
            result.message = "JSONException";
        } catch (Exception e) {
            log.debug("BillingAPI reservePurchase Exception");
            result.status = 99;
            result.message = "Exception";
        }
        return result;
    }
    
    public ReservationResult reservePurchaseByJson(String serverApiUrl, PurchaseInfo purchaseInfo) {
        log.debug("reservePurchaseByJson url : " + serverApiUrl);

        // The request body is the JSON object that ParameterUtil builds from the purchase info. It
        // is wrapped as an HttpJsonRequest for the shared POST path.
        JSONObject json = ParameterUtil.makeReservationJSonParam(purchaseInfo);
        
        return reservePurchase(new HttpJsonRequest(serverApiUrl, json));
    }
    
    /**
     * Copies every key of the extras object into a string map. optString turns non-string values
     * into their text form, so 5 becomes "5". A null input returns null rather than an empty map,
     * so callers can tell an absent object from an empty one.
     */
    private static Map<String, String> parseExtras(JSONObject jextras) {
        if (jextras == null) {
            return null;
        }
        
        @SuppressWarnings("unchecked")
        Iterator<String> keys = jextras.keys();
        Map<String, String> extras = new HashMap<String, String>();
        String key;
        while (keys.hasNext()) {
            key = keys.next();
            extras.put(key, jextras.optString(key));
        }
        return extras;
    }
}
