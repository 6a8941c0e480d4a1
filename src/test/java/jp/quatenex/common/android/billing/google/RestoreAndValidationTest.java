/*
 * Drives restore and subscription validation end to end through InAppBilling with the Google
 * plugin. The store is the in-process UnpaidBillingService, and where a confirm URL must answer,
 * an HttpServer on a loopback port stands behind it. Each test resets billing, installs the store,
 * starts billing and waits for the IAB helper's setup, then starts a job. The job's listener
 * appends to a list that the test polls with BillingFixture.waitUntil. The server's handler
 * records each URL-decoded request body so a test can check what the library sent.
 */
package jp.quatenex.common.android.billing.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.vending.billing.UnpaidBillingService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.quatenex.common.android.billing.InAppBilling;
import jp.quatenex.common.android.billing.PG;
import jp.quatenex.common.android.billing.restore.model.RestoreListener;
import jp.quatenex.common.android.billing.restore.model.RestoreRequest;
import jp.quatenex.common.android.billing.restore.model.RestoreResult;
import jp.quatenex.common.android.billing.subscription.model.SubscriptionValidationListener;
import jp.quatenex.common.android.billing.subscription.model.SubscriptionValidationRequest;
import jp.quatenex.common.android.billing.subscription.model.SubscriptionValidationResult;

/**
 * The restore and subscription validation jobs through InAppBilling and the Google plugin, with
 * the billing-service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RestoreAndValidationTest {

	/**
	 * A purchase record as getPurchases returns it: productId and purchaseToken are the fields
	 * UnpaidBillingService reads, and the restore test expects this exact text in the confirm
	 * request.
	 */
	private static final String OWNED_JSON = "{\"orderId\":\"GPA.1\",\"productId\":\"coin_100\","
			+ "\"purchaseToken\":\"token-1\",\"purchaseTime\":1,\"purchaseState\":0}";

	private Application app;
	private UnpaidBillingService store;
	private HttpServer server;
	/**
	 * Written on the server's handler thread, hence the synchronized add in the handler.
	 */
	private final List<String> receivedBodies = new ArrayList<String>();
	/**
	 * Listeners append here; each test waits until one result appears and reads the first.
	 */
	private final List<RestoreResult> restoreResults = new ArrayList<RestoreResult>();
	private final List<SubscriptionValidationResult> validationResults = new ArrayList<SubscriptionValidationResult>();

	@Before
	public void setUp() throws Exception {
		BillingFixture.resetBilling();
		app = RuntimeEnvironment.getApplication();
		// The returned service is the one whose addOwnedPurchase the tests call to give the user
		// purchases.
		store = BillingFixture.installStandIn(app);
	}

	@After
	public void tearDown() {
		// Null when the test never called startServer.
		if (server != null) {
			server.stop(0);
		}
	}

	private void startBilling() throws Exception {
		// The plugin is created before initBilling, and the wait below blocks until the Google
		// plugin's IAB helper reports setup done, so the jobs start against a ready helper.
		BillingManagerGooglePlugin.create();
		InAppBilling.initBilling(app);
		BillingFixture.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((BillingManagerGooglePlugin) PG.GOOGLE.getPlugin()).getIab3Helper().isSetupDone();
			}
		});
	}

	/**
	 * The returnParam set here is checked to come back unchanged in the result.
	 */
	private RestoreRequest restoreRequest(String confirmUrl) {
		RestoreRequest request = new RestoreRequest();
		request.pg = PG.GOOGLE;
		request.confirmUrl = confirmUrl;
		request.locale = Locale.ENGLISH;
		request.returnParam = "restore-1";
		return request;
	}

	/**
	 * Blocks until the listener has added a result, so callers can read restoreResults.get(0)
	 * directly.
	 */
	private void restore(RestoreRequest request) throws Exception {
		InAppBilling.restoreItem(app, new RestoreListener() {
			@Override
			public void onRestoreResult(RestoreResult restoreResult) {
				restoreResults.add(restoreResult);
			}
		}, request);
		BillingFixture.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !restoreResults.isEmpty();
			}
		});
	}

	private String startServer(final String answer) throws Exception {
		// Port 0 lets the system pick a free port; the URL returned below carries the port
		// actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) {
				try {
					InputStream in = exchange.getRequestBody();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					// Copies the whole request body; read returns -1 at the end of the stream,
					// which ends the loop.
					for (int n; (n = in.read(buffer)) > 0; ) {
						body.write(buffer, 0, n);
					}
					synchronized (receivedBodies) {
						// The body is URL-decoded before it is stored, so tests can look for the
						// raw purchase JSON and signature with contains.
						receivedBodies.add(URLDecoder.decode(body.toString("UTF-8"), "UTF-8"));
					}
					// The "/" context serves every path, so any request gets status 200 and the
					// same answer.
					byte[] reply = answer.getBytes("UTF-8");
					exchange.sendResponseHeaders(200, reply.length);
					OutputStream out = exchange.getResponseBody();
					out.write(reply);
					out.close();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/restore";
	}

	@Test
	public void restoreWithNothingOwnedSucceedsWithNoItemsAndNoServerCall() throws Exception {
		startBilling();
		// No server is started for this URL; success with no items shows that owning nothing needs
		// no confirm call.
		restore(restoreRequest("http://127.0.0.1:9/restore"));

		RestoreResult result = restoreResults.get(0);
		assertTrue(result.result);
		assertTrue(result.restoredItems.isEmpty());
		assertEquals("restore-1", result.returnParam);
	}

	@Test
	public void ownedPurchaseIsRestoredOnlyWhatTheServerConfirms() throws Exception {
		// One owned in-app purchase, which the store's getPurchases returns with its signature.
		store.addOwnedPurchase("inapp", OWNED_JSON, "signature-1");
		// The server answers status 0 with a coin_100 entry whose originalStoreOrderNo matches the
		// owned order GPA.1, and exactly that one item is expected back.
		String url = startServer("{\"status\":0,\"returnParam\":\"next\",\"products\":"
				+ "[{\"productId\":\"coin_100\",\"status\":0,\"purchaseState\":0,\"originalStoreOrderNo\":\"GPA.1\"}]}");
		startBilling();

		restore(restoreRequest(url));

		RestoreResult result = restoreResults.get(0);
		assertTrue(result.result);
		assertEquals(1, result.restoredItems.size());
		assertEquals("coin_100", result.restoredItems.get(0).productId);
		// In the newest recorded body, the single owned purchase appears under index 0 as
		// signedData0 and signature0.
		String sent = receivedBodies.get(receivedBodies.size() - 1);
		assertTrue(sent, sent.contains("signedData0=" + OWNED_JSON));
		assertTrue(sent, sent.contains("signature0=signature-1"));
	}

	@Test
	public void restoreFailsWhenTheServerCannotBeReached() throws Exception {
		store.addOwnedPurchase("inapp", OWNED_JSON, "signature-1");
		startBilling();

		// An owned purchase needs a confirm call, and nothing answers at this URL, so the restore
		// fails.
		restore(restoreRequest("http://127.0.0.1:9/restore"));

		RestoreResult result = restoreResults.get(0);
		assertFalse(result.result);
		// The test pins the status reported for an unreachable server and the English message that
		// Locale.ENGLISH selects.
		assertEquals(492, result.error.status);
		assertEquals("Your purchases could not be restored.\r\nPlease try again later.", result.error.statusMessage);
	}

	@Test
	public void subscriptionValidationReportsNoSubscriptionWhenNoneIsOwned() throws Exception {
		startBilling();
		SubscriptionValidationRequest request = new SubscriptionValidationRequest();
		request.pg = PG.GOOGLE;
		request.locale = Locale.ENGLISH;
		// No subs purchase is added to the store, so its getPurchases for subs returns empty
		// lists.
		request.productIdentifier = "premium_monthly";

		InAppBilling.validateSubscription(app, new SubscriptionValidationListener() {
			@Override
			public void onValidationResult(SubscriptionValidationResult result) {
				validationResults.add(result);
			}
		}, request);
		BillingFixture.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !validationResults.isEmpty();
			}
		});

		SubscriptionValidationResult result = validationResults.get(0);
		assertFalse(result.result);
		// Owning no subscription ends as a failure with status 602, not as a success with an empty
		// result.
		assertEquals(602, result.error.status);
		assertEquals("You have no subscription.", result.error.statusMessage);
	}
}
