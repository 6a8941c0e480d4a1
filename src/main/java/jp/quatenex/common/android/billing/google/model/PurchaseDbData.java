package jp.quatenex.common.android.billing.google.model;

/**
 * One stored purchase row: the confirm data, the step it reached (3 confirm pending, 4 consume
 * pending, 10 kept subscription) and when it was stored.
 */
public class PurchaseDbData {
	public ConfirmInfoGoogleV3 ci;
	public int purchaseStep;
	public long time;

	/**
	 * Keeps the given ci itself, so later changes to that object show through this row.
	 */
	public PurchaseDbData(ConfirmInfoGoogleV3 ci, int purchaseStep, long time) {
		this.ci = ci;
		this.purchaseStep = purchaseStep;
		this.time = time;
	}

	@Override
	public String toString() {
		return "PurchaseDbData [ci=" + ci + ", purchaseStep=" + purchaseStep + ", time=" + time + "]";
	}
}
