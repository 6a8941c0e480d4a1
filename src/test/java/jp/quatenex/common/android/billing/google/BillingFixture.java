package jp.quatenex.common.android.billing.google;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.UnpaidBillingService;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import jp.quatenex.common.android.billing.PG;
import jp.quatenex.common.android.billing.control.BillingManager;
import jp.quatenex.common.android.billing.google.iab3.IabHelper;

/**
 * Test fixture: puts the billing-service stand-in where IabHelper looks for Google Play's service,
 * and gives each test a fresh Google plugin and manager state.
 */
final class BillingFixture {

	private BillingFixture() {
	}

	static UnpaidBillingService installStandIn(Application app) {
		// The same action and package IabHelper binds with, so its bind reaches this service.
		Intent intent = new Intent(IabHelper.SERVICE_ACTION).setPackage(IabHelper.SERVICE_PACKAGE);
		UnpaidBillingService service = new UnpaidBillingService();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(IabHelper.SERVICE_PACKAGE, "InAppBillingService"), service);
		// Returned so that a test can act on the service.
		return service;
	}

	/** Drops the plugin and the purchase in flight that an earlier test left in the statics. */
	static void resetBilling() throws Exception {
		// The field is private, so it is reached by reflection and cleared on the GOOGLE constant.
		Field plugin = PG.class.getDeclaredField("plugin");
		plugin.setAccessible(true);
		plugin.set(PG.GOOGLE, null);
		// The purchase in flight and the handler, left over from an earlier test.
		BillingManager.getInstance().reservation = null;
		BillingManager.getInstance().setBillingHandler(null);
	}

	/** Runs the main looper until the condition holds, letting background tasks finish. */
	static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Gives up after 10 s of real time.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Runs the posted tasks; the sleep gives background threads time to post their
			// results.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
