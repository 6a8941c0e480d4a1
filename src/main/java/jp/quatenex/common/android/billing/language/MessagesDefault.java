/*
 * Supplies the English texts. Most error getters return another getter's text, so editing one
 * shared text changes every status that routes to it.
 */
package jp.quatenex.common.android.billing.language;

/**
 * English messages, used for any locale without a set of its own. Codes share texts the same way as in the other sets.
 */
public class MessagesDefault implements Messages {

	@Override
	public String getCheckOrderList() {
		// The "\r\n" splits the text into two lines in the dialog.
		return "The purchase was not completed. Please check your purchase history.\r\n"
			+ "If it shows an item you did not buy, please contact us through Help.";
	}

	@Override
	public String getError101() {
		// Routes through getErrorTryAgain, so its text follows any edit of that method.
		return getErrorTryAgain();
	}

	@Override
	public String getError102() {
		return "Only one item can be purchased at a time.";
	}

	@Override
	public String getError121() {
		// A literal equal to the try-again text rather than a call to it. Editing getErrorTryAgain
		// leaves status 121 unchanged.
		return "An error occurred. Please try again.";
	}

	@Override
	public String getError122() {
		return getErrorTryAgain();
	}

	@Override
	public String getError191() {
		return getErrorNetwork();
	}

	@Override
	public String getError199() {
		return getErrorTryAgain();
	}

	@Override
	public String getError201() {
		return getErrorTryAgain();
	}

	@Override
	public String getError202() {
		// The empty text is what ErrorMsgHandler returns for 202; 402 and 599 also return "".
		return "";
	}

	@Override
	public String getError291() {
		return getErrorNetwork();
	}

	@Override
	public String getError292() {
		return "A server error occurred. Please try again later.";
	}

	@Override
	public String getError293() {
		return "Please log in to purchase items.";
	}

	@Override
	public String getError299() {
		return getErrorTryAgain();
	}

	@Override
	public String getError301() {
		return getPurchaseFailed();
	}

	@Override
	public String getError302() {
		return getPurchaseCanceled();
	}

	/**
	 * Statuses 399, 401, 492, 493 and 499 all return getCheckOrderList.
	 */
	@Override
	public String getError399() {
		return getCheckOrderList();
	}

	@Override
	public String getError401() {
		return getCheckOrderList();
	}

	@Override
	public String getError402() {
		return "";
	}

	@Override
	public String getError442() {
		return getPurchaseFailed();
	}

	@Override
	public String getError443() {
		return getPurchaseCanceled();
	}

	/**
	 * Status 491 has its own two-line text, combining the network hint with the purchase history
	 * hint.
	 */
	@Override
	public String getError491() {
		return "Please check your network connection.\r\n"
			+ "If your purchase history shows an item you did not buy, please contact us through Help.";
	}

	@Override
	public String getError492() {
		return getCheckOrderList();
	}

	@Override
	public String getError493() {
		return getCheckOrderList();
	}

	@Override
	public String getError499() {
		return getCheckOrderList();
	}

	@Override
	public String getError599() {
		return "";
	}

	@Override
	public String getErrorNetwork() {
		// Also returned for statuses 191 and 291.
		return "Unable to connect to the network. Please check your connection.";
	}

	@Override
	public String getErrorTryAgain() {
		// Shared by statuses 101, 122, 199, 201 and 299, and the text ErrorMsgHandler returns for
		// any unlisted status.
		return "An error occurred. Please try again.";
	}

	@Override
	public String getPurchaseCanceled() {
		// Also returned for statuses 302 and 443.
		return "The purchase was canceled.";
	}

	@Override
	public String getPurchaseFailed() {
		// Also returned for statuses 301 and 442.
		return "The payment could not be completed. Please try again.";
	}

	@Override
	public String getPurchaseSuccess() {
		return "Purchase complete.";
	}

	@Override
	public String getPurchasing() {
		return "Purchasing...";
	}

	@Override
	public String getRestoreFail() {
		return "Your purchases could not be restored.\r\n"
			+ "Please try again later.";
	}

	@Override
	public String getRestoreProgress() {
		return "Restoring purchases...";
	}

	@Override
	public String getRestoreSuccess() {
		return "Your purchases have been restored.";
	}

	@Override
	public String getSubscriptionNotExist() {
		return "You have no subscription.";
	}

	@Override
	public String getSubscriptionValidationFail() {
		return "Your subscription could not be checked. Please try again later.";
	}
}
