package jp.quatenex.common.android.billing.api.request;

import org.json.JSONException;
import org.json.JSONObject;

import jp.quatenex.common.android.billing.api.request.helper.HttpAPICallResult;
import jp.quatenex.common.android.billing.api.request.helper.HttpPostAPICaller;
import jp.quatenex.common.android.billing.api.util.ParameterUtil;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.commons.HttpUrlEncodedRequest;
import jp.quatenex.common.android.billing.model.ConfirmInfo;
import jp.quatenex.common.android.billing.model.ConfirmResult;

/**
 * 구매 확인 API 호출. Sends the store receipt to the confirm URL of the order.
 */
public class ConfirmAPIImpl extends HttpPostAPICaller {

	public static BillingLog log = new BillingLog("billing");

	/**
	 * The result's order id is the one the server names, else the confirmed order's, so the
	 * result can be matched to the reservation. Transport failures keep their status (91, 92),
	 * an unreadable answer gives 92.
	 */
	public ConfirmResult confirmPurchase(ConfirmInfo ci) {
		log.debug("confirmPurchase url : " + ci.url);

		ConfirmResult result = new ConfirmResult();
		// Set before the call so that even a failed call names the order.
		result.orderId = ci.nhnOrderId;

		HttpAPICallResult callResult = executeAPICall(new HttpUrlEncodedRequest(ci.url, ParameterUtil.makeConfirmParam(ci)));
		// Transport failures are always marked retriable.
		if (callResult.status != 0 || callResult.responseBody == null) {
			result.status = callResult.status;
			result.message = callResult.message;
			result.retry = true;
			return result;
		}

		try {
			JSONObject json = new JSONObject(callResult.responseBody);
			// getInt throws when status is missing, which leads to 92 below. The other fields fall
			// back to defaults.
			result.status = json.getInt("status");
			result.message = json.optString("msg", "");
			result.errorCode = json.optString("errorCode", "");
			result.orderId = json.optString("orderId", ci.nhnOrderId);
			result.returnParam = json.optString("returnParam", "");
			// The server decides whether a refused confirm may be retried; without the field it
			// may not.
			result.retry = json.optBoolean("retriable", false);
		} catch (JSONException e) {
			log.debug("BillingAPI confirmPurchase JSONException", e);
			result.status = 92;
			result.message = "JSONException";
			result.retry = true;
		}
		return result;
	}
}
