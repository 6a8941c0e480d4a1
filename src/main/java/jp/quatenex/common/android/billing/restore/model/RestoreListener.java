/*
 * Receives the RestoreResult once a restore ends, whether it succeeded or failed.
 */
package jp.quatenex.common.android.billing.restore.model;

public interface RestoreListener {
	void onRestoreResult(RestoreResult restoreResult);
}
