/*
 * Runs one restore request: it looks up the restore action from the request's plugin, optionally
 * shows a localized progress indicator, then hands the request to that action with a listener.
 * Completion, whether it comes from the action or from a missing action, goes through
 * finishRestore. finishRestore stops progress, reports to the caller's listener and then disposes
 * the handler.
 */
package jp.quatenex.common.android.billing.handler;

import android.content.Context;

import jp.quatenex.common.android.billing.BillingError;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.commons.LocaleFlag;
import jp.quatenex.common.android.billing.language.Messages;
import jp.quatenex.common.android.billing.language.MessagesFactory;
import jp.quatenex.common.android.billing.restore.RestoreAction;
import jp.quatenex.common.android.billing.restore.model.RestoreListener;
import jp.quatenex.common.android.billing.restore.model.RestoreRequest;
import jp.quatenex.common.android.billing.restore.model.RestoreResult;

public class RestoreHandler extends BillingHandler {

	public static BillingLog log = new BillingLog("billing");
	
	RestoreListener listener;
	RestoreRequest request;
	
	public RestoreHandler(Context context, RestoreListener listener, RestoreRequest request) {
		super(context);
		this.listener = listener;
		this.request = request;
	}

	@Override
	public void execute() {
		// The lookup and the restore call run inside the Runnable given to the inherited post, not
		// directly in execute.
		post(new Runnable(){
			public void run() {
				RestoreAction restoreAction = request.pg.getPlugin().getRestoreAction();
				if (restoreAction == null) {
					log.debug("restoreAction null");
					// A plugin without a restore action reports error 1/1 at once, and progress is
					// never started on this path.
					BillingError error = new BillingError(1, 1, request.pg + " restoreAction error");
					finishRestore(new RestoreResult(error));
					return;
				}

				if (request.progress) {
					Messages messages = MessagesFactory.getMessages(LocaleFlag.getInstance(request.locale));
					startProgress(context, messages.getRestoreProgress());
				} else {
					log.debug("progress not use");
				}

				restoreAction.restorePurchase(context, new BillingRestoreListener(), request);				
			}
		});
	}

	private void finishRestore(RestoreResult result) {
		log.debug("RestoreHandler onFinishRestore ");
		stopProgress();
		// A null result from the action is replaced by error 5/99, so the listener always receives
		// a non-null RestoreResult.
		if (result == null) {
			BillingError error = new BillingError(5, 99, "RestoreResult_null");
			result = new RestoreResult(error);
		}
		listener.onRestoreResult(result);
		dispose();
	}

	public class BillingRestoreListener implements RestoreAction.RestoreActionListener {

		public void onFinishRestore(RestoreResult result) {
			finishRestore(result);
		}

	}

}
