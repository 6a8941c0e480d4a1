/*
 * Each test clears the billing statics, builds a bare activity, starts the Google plugin and the
 * manager, and makes a purchase request. The outcome reaches results through the listener, and
 * waitUntil polls the looper until the first result is there. When a test registers the billing
 * service, the helper's setup completes and the purchase gets as far as the Play step; without it,
 * the purchase fails at step 1. A status is the step times 100 plus a code, so 302 is step 3,
 * while 101, 121 and 122 are step 1.
 */
package jp.quatenex.common.android.billing.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.linecorp.linemusic.android.framework.purchase.PurchaseManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.quatenex.common.android.billing.BillingListener;
import jp.quatenex.common.android.billing.BillingResult;
import jp.quatenex.common.android.billing.InAppBilling;
import jp.quatenex.common.android.billing.PG;
import jp.quatenex.common.android.billing.PurchaseInfo;
import jp.quatenex.common.android.billing.control.BillingManager;
import jp.quatenex.common.android.billing.google.db.BillingDBHelper;
import jp.quatenex.common.android.billing.google.model.ConfirmInfoGoogleV3;
import jp.quatenex.common.android.billing.google.model.PurchaseDbData;
import jp.quatenex.common.android.billing.model.ProductType;

/**
 * The in-app purchase job: InAppBilling with the Google plugin and the app's own shop handler
 * (PurchaseManager.GoogleShopApiHandler), against the billing-service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePurchaseTest {

	private Activity activity;
	/**
	 * Filled by the listener; answered reads it to learn when the asynchronous purchase has
	 * reported.
	 */
	private final List<BillingResult> results = new ArrayList<BillingResult>();
	private final BillingListener listener = new BillingListener() {
		@Override
		public void onPurchaseResult(BillingResult billingResult) {
			results.add(billingResult);
		}
	};
	private final Callable<Boolean> answered = new Callable<Boolean>() {
		@Override
		public Boolean call() {
			return !results.isEmpty();
		}
	};

	@Before
	public void setUp() throws Exception {
		// Billing state lives in statics that outlive a test, so it is cleared before each test
		// rather than trusted from the last one.
		BillingFixture.resetBilling();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Creates the plugin before initBilling and registers the shop handler under the tag each
	 * purchase names. Waiting on isSetupDone keeps purchases from starting before the helper has
	 * connected to the registered service.
	 */
	private void startBilling() throws Exception {
		BillingManagerGooglePlugin.create();
		InAppBilling.initBilling(RuntimeEnvironment.getApplication());
		InAppBilling.setShopServer("googleshoptag", new PurchaseManager.GoogleShopApiHandler());
		BillingFixture.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((BillingManagerGooglePlugin) PG.GOOGLE.getPlugin()).getIab3Helper().isSetupDone();
			}
		});
	}

	/**
	 * A non-consumable subscription for user-1; the order id goes into apiParam under
	 * reservekeyorderid, and each test passes its own.
	 */
	private static PurchaseInfo subscription(String productId, String orderId) {
		PurchaseInfo info = new PurchaseInfo();
		info.pg = PG.GOOGLE;
		info.userHash = "user-1";
		info.productId = productId;
		info.productType = ProductType.SUBSCRIPTION;
		info.consumable = false;
		info.locale = Locale.ENGLISH;
		info.apiParam.put("reservekeyorderid", orderId);
		return info;
	}

	@Test
	public void purchaseThatThePlayStoreDoesNotCompleteIsReportedAsCancelled() throws Exception {
		BillingFixture.installStandIn(RuntimeEnvironment.getApplication());
		startBilling();

		InAppBilling.purchaseItem(activity, listener, "googleshoptag", subscription("premium_monthly", "42"));
		// The registered service doesn't complete the purchase, so the flow ends at step 3 with
		// code 2, which makes status 302.
		BillingFixture.waitUntil(answered);

		BillingResult result = results.get(0);
		assertFalse(result.result);
		assertEquals(3, result.error.getStep());
		assertEquals(302, result.error.status);
		assertEquals("The purchase was canceled.", result.error.statusMessage);
		// A cancelled purchase leaves no reservation and stores nothing awaiting confirmation.
		assertNull(BillingManager.getInstance().reservation);
		assertTrue(new BillingDBHelper(activity).selectAll().isEmpty());
	}

	@Test
	public void purchaseFailsBeforeReservingWhenGooglePlayBillingIsMissing() throws Exception {
		// No service is registered here, so the purchase is answered with 121.
		// BillingErrorMessageTest builds that same status from a billing_supported_fail exception,
		// and nothing gets reserved.
		BillingManagerGooglePlugin.create();
		InAppBilling.initBilling(RuntimeEnvironment.getApplication());
		InAppBilling.setShopServer("googleshoptag", new PurchaseManager.GoogleShopApiHandler());

		InAppBilling.purchaseItem(activity, listener, "googleshoptag", subscription("premium_monthly", "43"));
		BillingFixture.waitUntil(answered);

		BillingResult result = results.get(0);
		assertFalse(result.result);
		assertEquals(121, result.error.status);
		assertNull(BillingManager.getInstance().reservation);
	}

	@Test
	public void storedPurchaseAwaitingConfirmBlocksANewPurchaseOfTheSameProduct() throws Exception {
		BillingFixture.installStandIn(RuntimeEnvironment.getApplication());
		// Seeds the database with an unconfirmed purchase of the same product, under order 41,
		// before billing starts.
		new BillingDBHelper(activity).insertOrUpdate(new PurchaseDbData(new ConfirmInfoGoogleV3("http://127.0.0.1:9/confirm",
				"41", "user-1", "{}", "sig", PG.GOOGLE, "3", "premium_monthly", "token-41", false), 3, System.currentTimeMillis()));
		startBilling();

		InAppBilling.purchaseItem(activity, listener, "googleshoptag", subscription("premium_monthly", "44"));
		BillingFixture.waitUntil(answered);

		BillingResult result = results.get(0);
		assertFalse(result.result);
		// Step 1 refuses the purchase, and the reason carries the stored order's id 41, not the
		// new one's 44.
		assertEquals(122, result.error.status);
		assertEquals("41", result.error.reasonMap.get("nhnOrderId"));
	}

	@Test
	public void listenerMissingIsRefusedAndUnknownShopIsReportedAsFailure() throws Exception {
		BillingManagerGooglePlugin.create();
		InAppBilling.initBilling(RuntimeEnvironment.getApplication());
		InAppBilling.setShopServer("googleshoptag", new PurchaseManager.GoogleShopApiHandler());
		// An unknown shop tag is reported before purchaseItem returns, so results is read without
		// waiting; 101 is step 1, code 1.
		InAppBilling.purchaseItem(activity, listener, "othershop", subscription("premium_monthly", "45"));

		assertFalse(results.get(0).result);
		assertEquals(101, results.get(0).error.status);
		// A null listener can't be told of a failure, so purchaseItem must throw; the
		// AssertionError line is reached only if it returns.
		try {
			InAppBilling.purchaseItem(activity, null, "googleshoptag", subscription("premium_monthly", "46"));
			throw new AssertionError("no listener was accepted");
		} catch (RuntimeException expected) {
			// every other failure goes through the listener, so a missing one throws
		}
	}
}
