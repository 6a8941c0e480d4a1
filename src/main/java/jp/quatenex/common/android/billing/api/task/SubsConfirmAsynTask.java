/*
 * Confirms a subscription receipt with the billing server for a SubscriptionValidationAction.
 * doInBackground builds a ConfirmInfo from the receipt and sends it through ConfirmAPIImpl on a
 * worker thread. onPostExecute then runs on the main thread and hands the ConfirmResult to the
 * action's onSuccess or onFail.
 */
package jp.quatenex.common.android.billing.api.task;

import android.os.AsyncTask;

import jp.quatenex.common.android.billing.api.request.ConfirmAPIImpl;
import jp.quatenex.common.android.billing.model.ConfirmInfo;
import jp.quatenex.common.android.billing.model.ConfirmResult;
import jp.quatenex.common.android.billing.subscription.SubscriptionValidationAction;
import jp.quatenex.common.android.billing.subscription.model.SubscriptionReceipt;

/**
 * Sends the owned subscription's receipt to its confirm URL off the main thread; a refusal or a
 * transport failure is reported as a confirm-step (4) failure of the validation.
 */
public class SubsConfirmAsynTask extends AsyncTask<Void, Void, ConfirmResult> {
	private final SubscriptionValidationAction action;
	private final SubscriptionReceipt receipt;

	public SubsConfirmAsynTask(SubscriptionValidationAction action, SubscriptionReceipt receipt) {
		this.action = action;
		this.receipt = receipt;
	}

	@Override
	protected ConfirmResult doInBackground(Void... params) {
		ConfirmInfo ci = new ConfirmInfo(receipt.confirmUrl, null, receipt.userHash, receipt.receipt, receipt.signature,
				receipt.pg, receipt.iabVersion);
		// ParameterUtil.makeConfirmParam copies additionalInfo after its fixed fields, so a key
		// added here that matches one of them would replace that field's value.
		ci.additionalInfo.put("storeOrderId", String.valueOf(receipt.orderId));
		ci.additionalInfo.put("productType", "subs");
		ci.additionalInfo.put("confirmType", "validation");
		return new ConfirmAPIImpl().confirmPurchase(ci);
	}

	@Override
	protected void onPostExecute(ConfirmResult result) {
		// Every result that is not isSucceed goes to onFail with step 4 and the result's own
		// status, error code and message, so the action has no other failure path to handle.
		if (result.isSucceed()) {
			action.onSuccess(result);
		} else {
			action.onFail(4, result.status, result.errorCode, result.message);
		}
	}
}
