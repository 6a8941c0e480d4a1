package jp.quatenex.common.android.billing.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import jp.quatenex.common.android.billing.control.BillingManager;
import jp.quatenex.common.android.billing.util.DialogHelper;

/**
 * One billing job run on the main thread; BillingManager holds one at a time until the job calls
 * dispose.
 */
public abstract class BillingHandler extends Handler {
	protected Context context;

	public BillingHandler(Context context) {
		// Bound to the main looper whatever thread builds the handler, so its messages are handled
		// on the UI thread, where the progress dialog lives.
		super(Looper.getMainLooper());
		this.context = context;
	}

	public abstract void execute();

	protected void startProgress(Context context, String message) {
		DialogHelper.startProgress(context, message);
	}

	protected void stopProgress() {
		DialogHelper.stopProgress();
	}

	/**
	 * Frees the manager's slot so the next job can run.
	 */
	protected void dispose() {
		BillingManager.getInstance().disposeHandler(this);
	}
}
