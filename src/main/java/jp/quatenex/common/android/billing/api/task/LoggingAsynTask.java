/*
 * Builds one JSON body holding the app's package name and the entries of the non-null failure
 * infos, then posts it on the AsyncTask's background thread so the blocking connection stays off
 * the main thread. The transport result is only logged at debug level.
 */
package jp.quatenex.common.android.billing.api.task;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.quatenex.common.android.billing.api.request.helper.HttpAPICallResult;
import jp.quatenex.common.android.billing.api.request.helper.HttpPostAPICaller;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.commons.HttpJsonRequest;
import jp.quatenex.common.android.billing.log.PurchaseFailInfo;

/**
 * Posts purchase failure entries as one JSON body ({"logs": [...]}) to the failure log URL set
 * with InAppBilling.setFailLog.
 */
public class LoggingAsynTask extends AsyncTask<Void, Void, HttpAPICallResult> {
	/**
	 * Shared "billing" logger for all instances.
	 */
	private static BillingLog log = new BillingLog("billing");

	private final Context context;
	private final String logUrl;
	private final List<PurchaseFailInfo> list;

	public LoggingAsynTask(Context context, String logUrl, List<PurchaseFailInfo> list) {
		this.context = context;
		this.logUrl = logUrl;
		this.list = list;
	}

	@Override
	protected HttpAPICallResult doInBackground(Void... params) {
		JSONObject body = new JSONObject();
		try {
			JSONArray logs = new JSONArray();
			// Null entries are skipped, so an empty or all-null list still posts a body whose logs
			// array is empty.
			for (PurchaseFailInfo info : list) {
				if (info != null) {
					logs.put(info.toJson());
				}
			}
			body.put("packageName", context.getPackageName());
			body.put("logs", logs);
		} catch (JSONException e) {
			log.error("LoggingAsynTask JSONException", e);
		}
		HttpAPICallResult result = new HttpPostAPICaller().executeAPICall(new HttpJsonRequest(logUrl, body));
		log.debug("LoggingAsynTask " + result);
		// Failures are only logged; nothing here retries the post.
		return result;
	}
}
