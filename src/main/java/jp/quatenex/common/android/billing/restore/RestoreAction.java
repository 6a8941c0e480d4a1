/*
 * Base class for restoring purchases. restorePurchase stores its arguments and then calls the
 * subclass's onStartRestore, which can call confirmRestore to run a RestoreAsynTask on a receipt.
 * The public onSuccess and onFail methods wrap their outcome in a RestoreResult and hand it to
 * onFinish. onFinish calls onPostRestore, puts a localized message on any failure and then passes
 * the result to the listener. restorePurchase must run first, because the message lookup reads the
 * stored request's locale.
 */
package jp.quatenex.common.android.billing.restore;

import android.content.Context;

import java.util.List;

import jp.quatenex.common.android.billing.BillingError;
import jp.quatenex.common.android.billing.api.task.RestoreAsynTask;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.commons.LocaleFlag;
import jp.quatenex.common.android.billing.language.Messages;
import jp.quatenex.common.android.billing.language.MessagesFactory;
import jp.quatenex.common.android.billing.restore.model.RestoreProduct;
import jp.quatenex.common.android.billing.restore.model.RestoreReceipt;
import jp.quatenex.common.android.billing.restore.model.RestoreRequest;
import jp.quatenex.common.android.billing.restore.model.RestoreResult;

public abstract class RestoreAction {
    private static BillingLog log = new BillingLog("billing");
	protected Context context;
	
	public RestoreRequest restoreRequest;
	
	/**
	 * Stays null until restorePurchase sets it; if it is still null at finish, the result is
	 * logged and dropped.
	 */
	private RestoreActionListener listener = null; 
	
	public void restorePurchase(Context context, RestoreActionListener listener, RestoreRequest restoreRequest) {
		this.context = context;
		this.listener = listener;
		// All three fields are set before onStartRestore, so the subclass and the later message
		// lookup can read them.
		this.restoreRequest = restoreRequest;
		onStartRestore();
	}
	
	protected abstract void onStartRestore();
	protected abstract void onPostRestore();
	
	protected void confirmRestore(RestoreReceipt restoreReceipt) {
        log.debug("confirmRestore ");
        // The task is given this action along with the receipt; this method returns without
        // waiting for it.
        new RestoreAsynTask(this, restoreReceipt).execute();
	}
	
	public void onSuccess(List<RestoreProduct> restoredItems, String nextUrl) {
		onFinish(new RestoreResult(restoredItems, nextUrl));
	}
	
	public void onFail(int status, int statusCode, String statusMessage) {
		BillingError error = new BillingError(status, statusCode, statusMessage);
		onFinish(new RestoreResult(error));
	}
	
	/**
	 * Same as the three-argument form, but passes a second message into the BillingError.
	 */
	public void onFail(int status, int statusCode, String statusMessage, String statusMessage2) {
		BillingError error = new BillingError(status, statusCode, statusMessage, statusMessage2);
		onFinish(new RestoreResult(error));
	}
	
	protected void onFinish(RestoreResult result) {
		// The subclass hook runs before the listener check, so it still runs when no listener is
		// set.
		onPostRestore();
		
		if(!result.result) {
			// Any message passed to onFail is replaced with the localized text picked by status.
			result.error.statusMessage = getErrorMessage(result.error);
		}
		
		if(null == listener) {
			log.error("RestoreAction onFinish listener null");
			return;
		}
		
		listener.onFinishRestore(result);
	}

	protected String getErrorMessage(BillingError error) {
		// Reads restoreRequest.locale, so this throws NullPointerException if restorePurchase
		// never stored a request.
		LocaleFlag lf = LocaleFlag.getInstance(restoreRequest.locale);
		Messages m = MessagesFactory.getMessages(lf);
		String message;
		// Status 491 selects the network message and 121 selects its own message. Any other
		// status, for example 6, falls to the generic restore-failure message.
		switch (error.status) {
		case 491:
			message = m.getErrorNetwork();
			break;
		case 121:
			message = m.getError121();
			break;
		default:
			message = m.getRestoreFail();
			break;
		}
		return message;
	}
	
	public static interface RestoreActionListener {
		void onFinishRestore(RestoreResult result);
	}
}
