/*
 * Keeps a single static progress dialog shared by all callers. startProgress closes any existing
 * dialog and shows a new one, unless BillingConfig.purchaseProgress is false. stopProgress
 * dismisses the dialog when its context allows and always clears the reference.
 */
package jp.quatenex.common.android.billing.util;

import android.app.ProgressDialog;
import android.content.Context;

import jp.quatenex.common.android.billing.BillingConfig;
import jp.quatenex.common.android.billing.commons.BillingLog;

public class DialogHelper {
	/**
	 * Only one dialog is tracked at a time, so a second start replaces the first.
	 */
	private static ProgressDialog progressDialog;
	public static BillingLog log = new BillingLog("billing");

	public static void startProgress(Context context, String message) {
		if(!BillingConfig.purchaseProgress) {
			return;
		}

		// Closes the previous dialog first, so it is not left on screen with no reference to it.
		stopProgress();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(true);
		// The user cannot cancel the dialog; only stopProgress closes it.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public static void stopProgress() {
		if(null == progressDialog) {
			return;
		}

		Context downcastContext;
		downcastContext= progressDialog.getContext();

		// only dismiss while the owning context is still usable
		if(null != downcastContext && !downcastContext.isRestricted() && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				// Dismiss errors are logged and not rethrown, so the reference below is still
				// cleared.
				log.error("dialog dismiss", e);
			}
		}
		// The reference is cleared even when the dialog was not dismissed, so later calls return
		// early.
		progressDialog = null;
	}
}
