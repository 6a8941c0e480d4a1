/*
 * Wraps the store's in-app billing service. startSetup binds the service and checks support, and
 * only after that do the query, consume and purchase calls use it. Setup state is held in
 * mSetupDone, mSetupStarted and mDisposed, and those calls refuse to run until setup is done. A
 * purchase is split in two steps. launchPurchaseFlow opens the store screen and keeps the
 * listener, item type and request code. handleActivityResult, fed from the activity's result,
 * reads the store's answer and releases them. Blocking queries and consume run on the caller's
 * thread, while the Async variants start a new thread and report on the main looper.
 */
package jp.quatenex.common.android.billing.google.iab3;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import jp.quatenex.common.android.billing.commons.BillingLog;

/**
 * Talks to the store's in-app billing service (billing API 3, API 5 for replacing subscriptions):
 * binds it, asks what is supported, lists products and owned purchases, runs the purchase flow
 * and consumes items. Response codes at or above 0 are the store's; negative ones are this
 * helper's own (see getResponseDesc).
 */
public class IabHelper {

	/**
	 * The store's codes that this helper checks by name. getResponseDesc holds the text for the
	 * store's codes 0 through 8.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	/**
	 * Helper codes count down from IABHELPER_ERROR_BASE. getResponseDesc finds a code's text at
	 * index IABHELPER_ERROR_BASE - code, so a new code needs its message added to that string at
	 * the same position.
	 */
	public static final int IABHELPER_ERROR_BASE = -1000;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_MISSING_TOKEN = -1007;
	public static final int IABHELPER_UNKNOWN_ERROR = -1008;
	public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;
	public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

	/**
	 * Keys read from the service's bundles and result intents, or written into its request bundle;
	 * their text must match what the service uses.
	 */
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
	public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
	public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
	public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";

	public static final String SERVICE_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	public static final String SERVICE_PACKAGE = "com.android.vending";

	private static BillingLog log = new BillingLog("billing_iab3");

	private final Context mContext;
	/**
	 * Lets the Async methods deliver their results on the main thread, whichever worker thread did
	 * the work.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Volatile because connection callbacks write it while the Async worker threads read it.
	 * Readers copy it to a local once, so a disconnect during a call cannot null it between the
	 * check and the use.
	 */
	private volatile IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * Set only when checkBillingSupport succeeds, and cleared on disconnect and on dispose.
	 * mSetupStarted blocks a second bind while one is pending and is cleared in finishSetup
	 * whatever the result.
	 */
	private boolean mSetupDone = false;
	private boolean mSetupStarted = false;
	private boolean mSubscriptionsSupported = false;
	/**
	 * Makes a connection that arrives after dispose be ignored.
	 */
	private boolean mDisposed = false;

	/**
	 * Guarded by the synchronized flagStartAsync and flagEndAsync pair. Only launchPurchaseFlow
	 * takes the flag, so at most one purchase screen is pending at a time.
	 */
	private boolean mAsyncInProgress = false;
	private String mAsyncOperation = "";

	/**
	 * These three are set only once the store hands out a buy intent. handleActivityResult matches
	 * mRequestCode and reads the other two.
	 */
	private int mRequestCode;
	private String mPurchasingItemType;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context context) {
		// The application context is kept, so the helper holds no activity, and bind and unbind
		// always use the same context.
		mContext = context.getApplicationContext();
	}

	/**
	 * The query and consume listeners are called on the main thread. Purchase listeners run on the
	 * thread that calls launchPurchaseFlow or handleActivityResult.
	 */
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(SimplePurchase purchase, IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, GetPurchaseResult inventory);
	}

	public boolean isSetupDone() {
		return mSetupDone;
	}

	/**
	 * Binds the store's billing service; the listener hears once whether billing API 3 is usable.
	 * A call while setup is done or under way does nothing.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// A skipped call never hears back, since its listener is dropped; only the listener of the
		// call that started setup is told.
		if (mSetupDone || mSetupStarted) {
			log.debug("startSetup skipped. done:" + mSetupDone);
			return;
		}
		// Clearing mDisposed lets a helper that was disposed be set up again.
		mDisposed = false;
		mSetupStarted = true;

		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				log.debug("Billing service disconnected.");
				// After the service drops, calls see the helper as not set up. mSetupStarted is
				// already false, so startSetup can bind again.
				mService = null;
				mSetupDone = false;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// A connection delivered after dispose is dropped without calling the listener.
				if (mDisposed) {
					return;
				}
				mService = IInAppBillingService.Stub.asInterface(service);
				// The support check calls the service synchronously from this callback, and its
				// result, success or failure, ends the setup.
				finishSetup(listener, checkBillingSupport());
			}
		};

		// bindService answers false when no store serves the intent; a store that binds without a
		// billing binder is turned away in onServiceConnected.
		boolean bound = mContext.bindService(getServiceIntent(), mServiceConn, Context.BIND_AUTO_CREATE);
		// When binding fails, the listener hears code 3 at once on the caller's thread.
		// mServiceConn is cleared so dispose does not unbind a connection that was never bound.
		if (!bound) {
			mServiceConn = null;
			finishSetup(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	private IabResult checkBillingSupport() {
		if (mService == null) {
			return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
		}
		String packageName = mContext.getPackageName();
		try {
			// In-app support at API 3 is required, and any other answer is returned as the
			// failure. Subscription support is checked second and only sets
			// mSubscriptionsSupported, so a store without subscriptions still completes setup.
			int response = mService.isBillingSupported(3, packageName, ITEM_TYPE_INAPP);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return new IabResult(response, "Error checking for billing v3 support.");
			}
			mSubscriptionsSupported = mService.isBillingSupported(3, packageName, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
			// Set inside the try, so a RemoteException from the subscription check fails the whole
			// setup.
			mSetupDone = true;
		} catch (RemoteException e) {
			log.error("isBillingSupported", e);
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
	}

	private void finishSetup(OnIabSetupFinishedListener listener, IabResult result) {
		// Cleared before the listener runs, so a listener may call startSetup again after a
		// failure.
		mSetupStarted = false;
		log.debug("setup finished " + result);
		if (listener != null) {
			listener.onIabSetupFinished(result);
		}
	}

	private static Intent getServiceIntent() {
		Intent serviceIntent = new Intent(SERVICE_ACTION);
		// Limits the bind to the store's package, so only that app's service can answer setup.
		serviceIntent.setPackage(SERVICE_PACKAGE);
		return serviceIntent;
	}

	/**
	 * Unbinds the service; setup must run again before the next use.
	 */
	public void dispose() {
		log.debug("dispose");
		// mDisposed is set before unbinding so that a connection callback still on its way is
		// ignored.
		mSetupDone = false;
		mSetupStarted = false;
		mDisposed = true;
		if (mServiceConn != null) {
			try {
				mContext.unbindService(mServiceConn);
			} catch (IllegalArgumentException e) {
				// unbindService throws IllegalArgumentException for a connection that is not
				// registered. It is logged here and dispose carries on clearing the fields.
				log.error("unbindService", e);
			}
		}
		mServiceConn = null;
		mService = null;
		// The pending purchase listener is dropped, so a later result for the flow informs no one.
		mPurchaseListener = null;
	}

	public int isBillingSupported(int apiVersion) throws RemoteException {
		return isBillingSupported(apiVersion, ITEM_TYPE_INAPP);
	}

	public int isBillingSupported(int apiVersion, String itemType) throws RemoteException {
		// Needs only a bound service, not a finished setup. With no service it answers 3 instead
		// of throwing.
		IInAppBillingService service = mService;
		if (service == null) {
			return BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
		}
		return service.isBillingSupported(apiVersion, mContext.getPackageName(), itemType);
	}

	/**
	 * Starts the store's purchase screen for the sku; the listener hears the outcome through
	 * handleActivityResult, or at once when the store refuses to start.
	 */
	public void launchPurchaseFlow(Activity activity, List<String> oldSkus, String sku, String itemType, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		IabResult result;
		// Checks run in this order: setup, then subscription support, then the single-flow flag.
		// The first two fail before the flag is taken, so nothing needs releasing.
		if (!checkSetupDone("launchPurchaseFlow", listener)) {
			return;
		}
		if (ITEM_TYPE_SUBS.equals(itemType) && !mSubscriptionsSupported) {
			result = new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available.");
			if (listener != null) {
				listener.onIabPurchaseFinished(result, null);
			}
			return;
		}
		if (!flagStartAsync("launchPurchaseFlow", listener)) {
			return;
		}

		try {
			Bundle buyIntentBundle;
			// A non-empty oldSkus asks the store, at API 5, for an intent that replaces those
			// skus; otherwise the plain API 3 buy intent is used.
			if (oldSkus == null || oldSkus.isEmpty()) {
				buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, itemType, extraData);
			} else {
				buyIntentBundle = mService.getBuyIntentToReplaceSkus(5, mContext.getPackageName(), oldSkus, sku, itemType, extraData);
			}
			// A bundle with no RESPONSE_CODE counts as OK. A refusal releases the flag and reports
			// at once with no purchase.
			int response = getResponseCodeFromBundle(buyIntentBundle);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				log.debug("Unable to buy item, Error response: " + getResponseDesc(response));
				flagEndAsync();
				if (listener != null) {
					listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				}
				return;
			}

			PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			// Stored just before the screen starts, so handleActivityResult can match the code and
			// tell this listener.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			mPurchasingItemType = itemType;
			// The answer arrives in the activity's onActivityResult, which must pass it to
			// handleActivityResult. Until then the flag stays set and further purchases are
			// refused.
			activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (SendIntentException e) {
			log.error("SendIntentException while launching purchase flow for sku " + sku, e);
			// Both failure paths end the flow with the listener passed in, because
			// mPurchaseListener may not be set yet.
			EndPurchaseFlow(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), listener);
		} catch (RemoteException e) {
			log.error("RemoteException while launching purchase flow for sku " + sku, e);
			EndPurchaseFlow(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), listener);
		}
	}

	/**
	 * Ends the purchase flow under way and tells its listener the result, with no purchase.
	 */
	public void EndPurchaseFlow(IabResult result) {
		// Uses the stored listener, which is null when no flow is pending, so then only the flag
		// is released.
		EndPurchaseFlow(result, mPurchaseListener);
	}

	private void EndPurchaseFlow(IabResult result, OnIabPurchaseFinishedListener listener) {
		flagEndAsync();
		mPurchaseListener = null;
		if (listener != null) {
			listener.onIabPurchaseFinished(result, null);
		}
	}

	/**
	 * Reads the store's answer to the purchase screen. Returns false for another request code.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// mRequestCode keeps the last flow's code, so a repeat result with that code is still
		// taken here, with no listener left to tell.
		if (requestCode != mRequestCode) {
			return false;
		}
		// The listener is taken and cleared and the flag is released before any outcome is
		// reported, so the listener may start a new purchase from its callback.
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		flagEndAsync();

		if (data == null) {
			notifyPurchase(listener, new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}

		// A missing RESPONSE_CODE extra counts as OK.
		int responseCode = getResponseCodeFromIntent(data);
		String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);

		// Outcomes: RESULT_OK with response 0 gives a purchase; RESULT_OK with any other response
		// passes on the store's code; RESULT_CANCELED gives -1005 whatever the response; any other
		// resultCode gives -1006.
		if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
			if (purchaseData == null || dataSignature == null) {
				notifyPurchase(listener, new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature"), null);
				return true;
			}
			Purchase purchase;
			try {
				// mPurchasingItemType, saved at launch, becomes the item type of the parsed
				// purchase.
				purchase = new Purchase(mPurchasingItemType, purchaseData, dataSignature);
			} catch (JSONException e) {
				log.error("Failed to parse purchase data.", e);
				notifyPurchase(listener, new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
				return true;
			}
			notifyPurchase(listener, new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} else if (resultCode == Activity.RESULT_OK) {
			notifyPurchase(listener, new IabResult(responseCode, "Problem purchashing item."), null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			notifyPurchase(listener, new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else {
			notifyPurchase(listener, new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		}
		return true;
	}

	private static void notifyPurchase(OnIabPurchaseFinishedListener listener, IabResult result, Purchase purchase) {
		if (listener != null) {
			listener.onIabPurchaseFinished(result, purchase);
		}
	}

	/**
	 * Lists the owned items of one type, following the store's continuation tokens. Blocks; call
	 * it off the main thread.
	 */
	public GetPurchaseResult queryInventory(String itemType) throws IabException {
		IInAppBillingService service = mService;
		if (!mSetupDone || service == null) {
			throw new IabException(IABHELPER_UNKNOWN_ERROR, "IAB helper is not set up.");
		}
		// A store error on any page returns the purchases gathered from earlier pages with that
		// code set, instead of throwing. Only RemoteException and JSON parse errors throw.
		GetPurchaseResult result = new GetPurchaseResult(BILLING_RESPONSE_RESULT_OK);
		String continueToken = null;
		try {
			do {
				Bundle ownedItems = service.getPurchases(3, mContext.getPackageName(), itemType, continueToken);
				int response = getResponseCodeFromBundle(ownedItems);
				if (response != BILLING_RESPONSE_RESULT_OK) {
					result.setResponseCode(response);
					return result;
				}
				ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
				ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
				// If either list is missing, the call ends with -1002, and purchases from earlier
				// pages are kept.
				if (purchaseDataList == null || signatureList == null) {
					result.setResponseCode(IABHELPER_BAD_RESPONSE);
					return result;
				}
				for (int i = 0; i < purchaseDataList.size(); i++) {
					// Data entry i is paired with signature i.
					result.addPurchase(new Purchase(itemType, purchaseDataList.get(i), signatureList.get(i)));
				}
				// Each next page is asked for with the previous page's token, and an absent or
				// empty token ends the loop.
				continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
			} while (continueToken != null && continueToken.length() > 0);
		} catch (RemoteException e) {
			throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
		} catch (JSONException e) {
			throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
		}
		return result;
	}

	/**
	 * queryInventory("inapp") on a worker thread; the listener hears on the main thread.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				GetPurchaseResult inventory;
				IabResult result;
				try {
					// Asks only for in-app items; subscriptions need queryInventory("subs") called
					// directly.
					inventory = queryInventory(ITEM_TYPE_INAPP);
					result = new IabResult(inventory.getResponseCode(), "Inventory refresh finished.");
				} catch (IabException e) {
					// On an exception the inventory is a new, empty result with the exception's
					// response code, so the listener still gets an inventory.
					result = e.getResult();
					inventory = new GetPurchaseResult(result.getResponse());
				}
				final IabResult finalResult = result;
				final GetPurchaseResult finalInventory = inventory;
				// The null listener check runs on the main thread after the post, and the work
				// itself still runs without a listener.
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onQueryInventoryFinished(finalResult, finalInventory);
						}
					}
				});
			}
		}, "iab-query-inventory").start();
	}

	/**
	 * The store's details of up to 20 skus of one type. Blocks; call it off the main thread.
	 */
	public SkuDetailResult querySkuDetails(String itemType, ArrayList<String> skuList) {
		IInAppBillingService service = mService;
		// Unlike queryInventory, every failure here comes back inside the result, never as an
		// exception.
		if (!mSetupDone || service == null) {
			return new SkuDetailResult(IABHELPER_UNKNOWN_ERROR, "IAB helper is not set up.");
		}
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skuList);
		try {
			Bundle skuDetails = service.getSkuDetails(3, mContext.getPackageName(), itemType, querySkus);
			int response = getResponseCodeFromBundle(skuDetails);
			// On a store error the result carries only the code and no details.
			SkuDetailResult result = new SkuDetailResult(response);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return result;
			}
			ArrayList<String> details = skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
			if (details == null) {
				return new SkuDetailResult(IABHELPER_BAD_RESPONSE, "getSkuDetails() returned a bundle with no details list.");
			}
			result.setSkuDetailsFromJson(details);
			return result;
		} catch (RemoteException e) {
			log.error("querySkuDetails", e);
			return new SkuDetailResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while querying sku details.");
		} catch (JSONException e) {
			log.error("querySkuDetails", e);
			return new SkuDetailResult(IABHELPER_BAD_RESPONSE, "Error parsing sku details.");
		}
	}

	/**
	 * Consumes an owned item and returns the store's response code (8 when it is not owned).
	 */
	public int consume(SimplePurchase purchase) throws IabException {
		IInAppBillingService service = mService;
		if (!mSetupDone || service == null) {
			throw new IabException(IABHELPER_UNKNOWN_ERROR, "IAB helper is not set up.");
		}
		// A purchase with no token is refused with -1007 before the service is called.
		if (purchase.mToken == null || purchase.mToken.length() == 0) {
			throw new IabException(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.mSku);
		}
		try {
			// The store's code is returned as it is, so callers must check it for 0. Only a
			// RemoteException is wrapped, as -1001.
			int response = service.consumePurchase(3, mContext.getPackageName(), purchase.mToken);
			log.debug("consume " + purchase.mSku + " response " + getResponseDesc(response));
			return response;
		} catch (RemoteException e) {
			throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase, e);
		}
	}

	/**
	 * consume on a worker thread; the listener hears on the main thread.
	 */
	public void consumeAsync(final SimplePurchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult result;
				try {
					// The store's code, including 8 for an item not owned, becomes the result;
					// exceptions supply their own result instead.
					result = new IabResult(consume(purchase), "Consume finished.");
				} catch (IabException e) {
					result = e.getResult();
				}
				final IabResult finalResult = result;
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onConsumeFinished(purchase, finalResult);
						}
					}
				});
			}
		}, "iab-consume").start();
	}

	public static String getResponseDesc(int code) {
		// The store's messages are looked up with the code as the index, so entries 0 through 8
		// must stay in order.
		String[] iabMsgs = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/"
				+ "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
		String[] iabhelperMsgs = ("0:OK/-1001:Remote exception during initialization/-1002:Bad response received/"
				+ "-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled/"
				+ "-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error/"
				+ "-1009:Subscriptions not available/-1010:Invalid consumption attempt").split("/");

		// Examples: -1004 gives index 4, "-1004:Send intent failed"; -1011 gives index 11, past
		// the end, so "-1011:Unknown IAB Helper Error"; 9 or -1 gives "9:Unknown" or "-1:Unknown".
		if (code <= IABHELPER_ERROR_BASE) {
			int index = IABHELPER_ERROR_BASE - code;
			if (index >= 0 && index < iabhelperMsgs.length) {
				return iabhelperMsgs[index];
			}
			return String.valueOf(code) + ":Unknown IAB Helper Error";
		} else if (code < 0 || code >= iabMsgs.length) {
			return String.valueOf(code) + ":Unknown";
		}
		return iabMsgs[code];
	}

	private boolean checkSetupDone(String operation, OnIabPurchaseFinishedListener listener) {
		// Used only by the purchase launch. A failure is reported through the purchase listener
		// with -1008.
		if (!mSetupDone || mService == null) {
			log.error("Illegal state for operation (" + operation + "): IAB helper is not set up.");
			if (listener != null) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB helper is not set up."), null);
			}
			return false;
		}
		return true;
	}

	/**
	 * Synchronized on the helper so two threads cannot both take the flag. A refusal reports -1008
	 * and leaves the running flow untouched.
	 */
	private synchronized boolean flagStartAsync(String operation, OnIabPurchaseFinishedListener listener) {
		if (mAsyncInProgress) {
			log.error("Can't start async operation (" + operation + ") because another async operation(" + mAsyncOperation + ") is in progress.");
			if (listener != null) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR, "Another purchase is in progress."), null);
			}
			return false;
		}
		mAsyncOperation = operation;
		mAsyncInProgress = true;
		return true;
	}

	private synchronized void flagEndAsync() {
		mAsyncOperation = "";
		mAsyncInProgress = false;
	}

	private static int getResponseCodeFromBundle(Bundle b) {
		// A null bundle or an absent key gives 0, a Long is narrowed to int, and any other type
		// gives -1002.
		Object o = (b == null) ? null : b.get(RESPONSE_CODE);
		if (o == null) {
			return BILLING_RESPONSE_RESULT_OK;
		} else if (o instanceof Integer) {
			return ((Integer) o).intValue();
		} else if (o instanceof Long) {
			return (int) ((Long) o).longValue();
		}
		return IABHELPER_BAD_RESPONSE;
	}

	private static int getResponseCodeFromIntent(Intent i) {
		// Applies the same rules as getResponseCodeFromBundle to the result intent's extras.
		Object o = i.getExtras() == null ? null : i.getExtras().get(RESPONSE_CODE);
		if (o == null) {
			return BILLING_RESPONSE_RESULT_OK;
		} else if (o instanceof Integer) {
			return ((Integer) o).intValue();
		} else if (o instanceof Long) {
			return (int) ((Long) o).longValue();
		}
		return IABHELPER_BAD_RESPONSE;
	}
}
