/*
 * Base class for validating a subscription. validation stores the context, listener and request,
 * then calls the subclass's onStartValidate. The subclass can then call confirm with a receipt,
 * which starts a SubsConfirmAsynTask, or fails at once when the receipt is null. The public
 * onSuccess and onFail methods wrap their outcome in a SubscriptionValidationResult for onFinish.
 * onFinish calls onPostValidate, localizes any failure message and then notifies the listener.
 * validation must come first, because the message lookup reads request.locale.
 */
package jp.quatenex.common.android.billing.subscription;

import android.content.Context;

import jp.quatenex.common.android.billing.BillingError;
import jp.quatenex.common.android.billing.api.task.SubsConfirmAsynTask;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.commons.LocaleFlag;
import jp.quatenex.common.android.billing.language.Messages;
import jp.quatenex.common.android.billing.language.MessagesFactory;
import jp.quatenex.common.android.billing.model.ConfirmResult;
import jp.quatenex.common.android.billing.subscription.model.SubscriptionReceipt;
import jp.quatenex.common.android.billing.subscription.model.SubscriptionValidationRequest;
import jp.quatenex.common.android.billing.subscription.model.SubscriptionValidationResult;

public abstract class SubscriptionValidationAction {
    private static BillingLog log = new BillingLog("billing");
	protected Context context;
	
	public SubscriptionValidationRequest request;
	
	/**
	 * Null until validation sets it; if it is still null, onFinish logs and drops the result.
	 */
	private ValidationActionListener listener = null; 
	
	public void validation(Context context, ValidationActionListener listener, SubscriptionValidationRequest request) {
		this.context = context;
		this.listener = listener;
		this.request = request;
		onStartValidate();
	}
	
	protected abstract void onStartValidate();
	protected abstract void onPostValidate();
	
	protected void confirm(SubscriptionReceipt subscriptionReceipt) {
        log.debug("Subscription Validation confirm stage ");
        if(null != subscriptionReceipt) {
        	// The task receives this action and the receipt; this method does not wait for it.
        	new SubsConfirmAsynTask(this, subscriptionReceipt).execute();
        } else {
        	// A null receipt fails here without starting any task. Status 6 is not a case in
        	// getErrorMessage, so the text given here is replaced by the generic
        	// validation-failure message.
        	onFail(6, 2, "subscription is not exist");
        }
	}
	
	public void onSuccess(ConfirmResult result) {
		onFinish(new SubscriptionValidationResult(result));
	}
	
	public void onFail(int status, int statusCode, String statusMessage) {
		BillingError error = new BillingError(status, statusCode, statusMessage);
		onFinish(new SubscriptionValidationResult(error));
	}
	
	/**
	 * Four-argument form that also passes a second message into the BillingError.
	 */
	public void onFail(int status, int statusCode, String statusMessage, String statusMessage2) {
		BillingError error = new BillingError(status, statusCode, statusMessage, statusMessage2);
		onFinish(new SubscriptionValidationResult(error));
	}
	
	protected void onFinish(SubscriptionValidationResult result) {
		// The subclass hook runs first, whether or not a listener is set.
		onPostValidate();
		
		if(!result.result) {
			// This overwrites the message given to onFail, for example the one from confirm.
			result.error.statusMessage = getErrorMessage(result.error);
		}
		
		if(null == listener) {
			log.error("SubscriptionValidationAction onFinish listener null");
			return;
		}
		
		listener.onFinishValidation(result);
	}

	protected String getErrorMessage(BillingError error) {
		// Throws NullPointerException if validation never stored a request.
		LocaleFlag lf = LocaleFlag.getInstance(request.locale);
		Messages m = MessagesFactory.getMessages(lf);
		String message;
		// For example, status 602 selects the subscription-not-exist message, 491 the network
		// message, 121 its own message, and anything else the generic failure.
		switch (error.status) {
		case 121:
			message = m.getError121();
			break;
		case 602:
			message = m.getSubscriptionNotExist();
			break;
		case 491:
			message = m.getErrorNetwork();
			break;
		default:
			message = m.getSubscriptionValidationFail();
			break;
		}
		return message;
	}
	
	public static interface ValidationActionListener {
		void onFinishValidation(SubscriptionValidationResult result);
	}
}
