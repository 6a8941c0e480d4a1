/*
 * Starts StubServer, signs a user in by putting an access token into UserManager, and sets that
 * user's coins on the server. It then calls CoinManager and waits on the main looper for the
 * listener. Answers and failures from the asynchronous calls are collected in a list that waitFor
 * polls. After each purchase the server-side coin count is read back to see whether anything was
 * taken.
 */
package com.linecorp.linemusic.android.framework.purchase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.model.coin.CoinBalanceResponse;
import com.linecorp.linemusic.android.model.coin.CoinUse;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.stub.server.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The coin jobs through CoinManager and the stand-in server: the signed-in user's balance, and
 * buying an item with coins, which the balance must cover.
 */
@RunWith(RobolectricTestRunner.class)
public class CoinManagerTest {

	@Test
	public void balanceIsTheSignedInUsersCoins() throws Exception {
		StubServer.start(StubServer.DEFAULT_PORT);
		// The token's middle part, "coin-buyer", matches the user whose coins are set on the next
		// line; the expected balance of 50 relies on both naming the same user.
		UserManager.getInstance().putAccessToken("local.coin-buyer.1");
		StubServer.users().of("coin-buyer").coins = 50;

		final List<Object> answers = new ArrayList<Object>();
		CoinManager.getInstance().requestCoinBalance(new SimpleOnResultListener() {
			@Override
			public void onResult(DataParam param, Object result) {
				answers.add(result);
			}

			@Override
			public void onFail(DataParam param, Exception e) {
				answers.add(e);
			}
		});
		// waitFor can return with the list still empty after 10 s, in which case get(0) throws
		// IndexOutOfBoundsException.
		waitFor(answers);

		Object answer = answers.get(0);
		// A failure is rethrown so the test reports the real exception instead of a
		// ClassCastException on the next line.
		if (answer instanceof Exception) {
			throw (Exception) answer;
		}
		assertEquals(50, ((CoinBalanceResponse) answer).result.total);
	}

	@Test
	public void coinPurchaseIsRefusedBeyondTheBalanceAndTakenOffOtherwise() throws Exception {
		StubServer.start(StubServer.DEFAULT_PORT);
		UserManager.getInstance().putAccessToken("local.coin-spender.1");
		StubServer.users().of("coin-spender").coins = 50;

		// Order matters here: 80 is over the balance of 50, so it is refused and 50 is left; then
		// 30 succeeds and leaves 50 - 30 = 20.
		assertEquals("refused", buy(80));
		assertEquals(50, StubServer.users().of("coin-spender").coins);
		assertEquals("bought", buy(30));
		assertEquals(20, StubServer.users().of("coin-spender").coins);
	}

	/**
	 * Each call builds a fresh track whose id and price follow the price, e.g. "track-30" at 30
	 * coins, and returns the first callback answer.
	 */
	private static String buy(int price) throws Exception {
		Track track = new Track();
		track.id = "track-" + price;
		track.price = price;
		final List<Object> answers = new ArrayList<Object>();
		CoinManager.getInstance().requestPurchase(null, track, new CoinManager.CoinPurchaseListener() {
			@Override
			public void onSuccess(CoinUse coinUse) {
				answers.add("bought");
			}

			@Override
			public void onFail(Exception e) {
				answers.add("refused");
			}
		});
		waitFor(answers);
		return (String) answers.get(0);
	}

	/**
	 * Polls every 20 ms and idles the main looper each time so posted callbacks run; it stops at
	 * the first answer or after 10 000 ms and never fails by itself.
	 */
	private static void waitFor(List<Object> answers) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (answers.isEmpty() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
