package jp.quatenex.common.android.billing.restore.model;

import java.util.Locale;

import jp.quatenex.common.android.billing.PG;

/**
 * What to restore: the store, the server URL that confirms the receipts, the message locale and
 * whether a progress dialog is shown.
 */
public class RestoreRequest {
	public PG pg = PG.DEFAULT;
	public String confirmUrl;
	/**
	 * The default is the device locale when the request is built, not when the restore runs.
	 */
	public Locale locale = Locale.getDefault();
	public boolean progress;
	public String returnParam;

	@Override
	public String toString() {
		return "RestoreRequest [pg=" + pg + ", confirmUrl=" + confirmUrl + ", locale=" + locale + ", progress=" + progress + ", returnParam=" + returnParam + "]";
	}
}
