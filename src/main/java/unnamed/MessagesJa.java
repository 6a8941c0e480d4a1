/*
 * Supplies the Japanese wording for every billing message the Messages interface asks for, each
 * getter returning a fixed string literal. Many error getters carry no text of their own and
 * delegate to five shared getters (getErrorTryAgain, getErrorNetwork, getPurchaseFailed,
 * getPurchaseCanceled, getCheckOrderList), so editing one of those changes every error routed to
 * it. The class holds no state, so its getters can be called in any order and as often as needed.
 */
package unnamed;

import jp.quatenex.common.android.billing.language.Messages;

public class MessagesJa implements Messages {

	/**
	 * Two sentences on separate lines, joined by a CRLF; getError399, getError401, getError492,
	 * getError493 and getError499 all return this same text.
	 */
	@Override
	public String getCheckOrderList() {
		return "購入が正常に完了しませんでした。購入履歴をご確認ください。\r\n" 
			+ "覚えのない商品がある場合、ヘルプよりお問い合わせ下さい。";
	}

	@Override
	public String getError102() {
		return "一度に購入できる商品は1つだけです。";
	}

	@Override
	public String getError101() {
		return getErrorTryAgain();
	}

	@Override
	public String getError122() {
		return getErrorTryAgain();
	}

	/**
	 * Keeps its own literal even though the text equals getErrorTryAgain, so editing
	 * getErrorTryAgain does not change this message.
	 */
	@Override
	public String getError121() {
		return "エラーが発生しました。もう一度お試しください。";
	}

	@Override
	public String getError201() {
		return getErrorTryAgain();
	}

	/**
	 * Returns an empty string, as getError402 and getError599 also do.
	 */
	@Override
	public String getError202() {
		return "";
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
	public String getError291() {
		return getErrorNetwork();
	}

	@Override
	public String getError292() {
		return "サーバーエラーが発生しました。しばらくしてからもう一度お試しください。";
	}

	@Override
	public String getError293() {
		return "購入するためにはログインが必要です。";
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
	 * Unlike getError492 to getError499, which delegate to getCheckOrderList, this returns its own
	 * two-line text split by a CRLF.
	 */
	@Override
	public String getError491() {
		return "インターネット接続を確認してください。\r\n"
			+ "購入履歴に覚えのない商品がある場合、ヘルプよりお問い合わせ下さい。";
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

	/**
	 * Shared target of getError191 and getError291.
	 */
	@Override
	public String getErrorNetwork() {
		return "サーバーへ接続が出来ません。インターネット接続を確認してください。";
	}

	/**
	 * Shared target of getError101, getError122, getError199, getError201 and getError299.
	 */
	@Override
	public String getErrorTryAgain() {
		return "エラーが発生しました。もう一度お試しください。";
	}

	/**
	 * Shared target of getError302 and getError443.
	 */
	@Override
	public String getPurchaseCanceled() {
		return "購入がキャンセルされました。";
	}

	/**
	 * Shared target of getError301 and getError442.
	 */
	@Override
	public String getPurchaseFailed() {
		return "決済ができませんでした。もう一度お試しください。";
	}

	@Override
	public String getPurchaseSuccess() {
		return "購入しました。";
	}

	@Override
	public String getPurchasing() {
		return "購入中…";
	}

	/**
	 * The CRLF puts the retry advice on a second line.
	 */
	@Override
	public String getRestoreFail() {
		return "購入履歴の復元に失敗しました。\r\n"
			+ "しばらく経ってからもう一度お試しください。";
	}

	@Override
	public String getRestoreProgress() {
		return "購入履歴を復元中…";
	}

	@Override
	public String getRestoreSuccess() {
		return "購入履歴が復元されました。";
	}

	@Override
	public String getSubscriptionNotExist() {
		return "購読中の商品がありません。";
	}
	
	@Override
	public String getSubscriptionValidationFail() {
		return "購読権限の確認に失敗しました。しばらくしてからもう一度お試しください。";
	}
}
