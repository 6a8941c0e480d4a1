/*
 * One implementation per language supplies every user text of the billing library. ErrorMsgHandler
 * picks the getter for a status, and the remaining getters are called by name.
 */
package jp.quatenex.common.android.billing.language;

/**
 * User texts of the billing library for one language; getErrorNNN is the text of status NNN
 * (see ErrorMsgHandler).
 */
public interface Messages {
	String getPurchasing();
	String getPurchaseSuccess();
	String getPurchaseFailed();
	String getPurchaseCanceled();
	String getRestoreProgress();
	String getRestoreSuccess();
	String getRestoreFail();
	String getCheckOrderList();
	String getErrorNetwork();
	String getErrorTryAgain();
	String getSubscriptionNotExist();
	/**
	 * ErrorMsgHandler never returns this text or the restore and purchasing texts. They are
	 * reached only by calling them directly.
	 */
	String getSubscriptionValidationFail();
	/**
	 * One getter per status listed in ErrorMsgHandler, so a new status needs a getter here and a
	 * case there.
	 */
	String getError101();
	String getError102();
	String getError121();
	String getError122();
	String getError191();
	String getError199();
	String getError201();
	String getError202();
	String getError291();
	String getError292();
	String getError293();
	String getError299();
	String getError301();
	String getError302();
	String getError399();
	String getError401();
	String getError402();
	String getError442();
	String getError443();
	String getError491();
	String getError492();
	String getError493();
	String getError499();
	String getError599();
}
