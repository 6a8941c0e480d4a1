/*
 * Supplies the Indonesian user-facing texts for purchase, restore and subscription flows,
 * returning a fixed string for each Messages method.
 */
package jp.quatenex.common.android.billing.language;

public class MessagesId implements Messages {
	@Override
	public String getPurchasing() {
		return "Membeli...";
	}

	@Override
	public String getPurchaseSuccess() {
		return "Pembelian berhasil!";
	}

	@Override
	public String getPurchaseFailed() {
		return "Pembayaran tidak dapat diproses. Silakan coba lagi.";
	}

	@Override
	public String getPurchaseCanceled() {
		return "Pembelian telah dibatalkan.";
	}

	@Override
	public String getRestoreProgress() {
		return "Memulihkan pembelian...";
	}

	@Override
	public String getRestoreSuccess() {
		return "Pembelian telah dipulihkan.";
	}

	@Override
	public String getRestoreFail() {
		return "Pembelian tidak dapat dipulihkan. Silakan coba lagi nanti.";
	}

	@Override
	public String getCheckOrderList() {
		return "Proses pembelian belum selesai. Harap periksa halaman Riwayat Pembelian. Jika terdapat produk yang tidak Anda beli, mohon hubungi kami melalui halaman bantuan.";
	}

	@Override
	public String getErrorNetwork() {
		return "Eror Koneksi. Silakan cek koneksi jaringan Anda dan coba lagi.";
	}

	@Override
	public String getErrorTryAgain() {
		return "Terjadi eror. Silakan tunggu beberapa saat dan coba lagi.";
	}

	@Override
	public String getSubscriptionNotExist() {
		return "Saat ini Anda tidak berlangganan apa pun.";
	}

	@Override
	public String getSubscriptionValidationFail() {
		return "Langganan Anda tidak dapat divalidasi. Mohon tunggu sebentar sebelum mencoba lagi.";
	}

	/**
	 * Numbered error getters mostly reuse the general texts above instead of holding their own.
	 * Editing getErrorTryAgain, getErrorNetwork, getPurchaseFailed, getPurchaseCanceled or
	 * getCheckOrderList therefore changes every code that delegates to it.
	 */
	@Override
	public String getError101() {
		return getErrorTryAgain();
	}

	/**
	 * Tells the user that only one product can be bought at a time.
	 */
	@Override
	public String getError102() {
		return "Anda hanya dapat membeli satu produk dalam satu waktu.";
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

	/**
	 * Returns an empty string instead of delegating, and the same holds for codes 402 and 599.
	 */
	@Override
	public String getError202() {
		return "";
	}

	@Override
	public String getError291() {
		return getErrorNetwork();
	}

	/**
	 * Asks the user to wait a while after a server error before trying again.
	 */
	@Override
	public String getError292() {
		return "Server eror. Tunggu beberapa saat sebelum mencoba lagi.";
	}

	/**
	 * Asks the user to log in before making a purchase.
	 */
	@Override
	public String getError293() {
		return "Silakan login untuk melakukan pembelian.";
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
	 * Codes 399, 401, 492, 493 and 499 all point the user to the purchase history page through
	 * getCheckOrderList.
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

	/**
	 * Has its own text, which combines a connection check with the help-page contact line from
	 * getCheckOrderList, rather than delegating to either.
	 */
	@Override
	public String getError491() {
		return "Harap periksa koneksi internet Anda. Jika terdapat produk yang tidak Anda beli, mohon hubungi kami melalui halaman bantuan.";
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
	 * Repeats the getErrorTryAgain text as a literal instead of calling it, so the two must be
	 * edited separately to stay identical.
	 */
	@Override
	public String getError121() {
		return "Terjadi eror. Silakan tunggu beberapa saat dan coba lagi.";
	}

	@Override
	public String getError122() {
		return getErrorTryAgain();
	}

	/**
	 * Codes 442 and 443 reuse the failure and cancellation texts, as codes 301 and 302 do.
	 */
	@Override
	public String getError442() {
		return getPurchaseFailed();
	}

	@Override
	public String getError443() {
		return getPurchaseCanceled();
	}
}
