/*
 * Connects the shared billing manager to Google Play in-app billing version 3 through IabHelper,
 * and keeps a local database of purchase rows so an interrupted purchase can be finished later. A
 * purchase starts in onPurchaseStart and passes a support and stored-row check in startPurchase. A
 * reservation task runs next, then onCompleteReserve builds a developer payload and launches the
 * purchase flow, whose result comes back through handleActivityResult and PurchaseListener. A
 * purchase is stored as step 3 before confirmation and as step 4 before a consume, and its row is
 * deleted once it is settled; confirmed subscriptions are rewritten as step 10. RestoreThread
 * re-confirms purchases the account already owns, and the reservation and activity fields set at
 * purchase start are shared by these callbacks.
 */
package jp.quatenex.common.android.billing.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.quatenex.common.android.billing.BillingError;
import jp.quatenex.common.android.billing.PG;
import jp.quatenex.common.android.billing.PurchaseInfo;
import jp.quatenex.common.android.billing.ReservationResult;
import jp.quatenex.common.android.billing.api.task.ConfirmAsyncTask;
import jp.quatenex.common.android.billing.api.task.ReserveAsynTask;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.commons.StringUtils;
import jp.quatenex.common.android.billing.control.BillingManager;
import jp.quatenex.common.android.billing.control.BillingManagerPlugin;
import jp.quatenex.common.android.billing.google.bo.ConfirmNullIntentAsyncTask;
import jp.quatenex.common.android.billing.google.bo.FailLogRestoreManager;
import jp.quatenex.common.android.billing.google.db.BillingDBHelper;
import jp.quatenex.common.android.billing.google.iab3.GetPurchaseResult;
import jp.quatenex.common.android.billing.google.iab3.IabException;
import jp.quatenex.common.android.billing.google.iab3.IabHelper;
import jp.quatenex.common.android.billing.google.iab3.IabResult;
import jp.quatenex.common.android.billing.google.iab3.Purchase;
import jp.quatenex.common.android.billing.google.iab3.SimplePurchase;
import jp.quatenex.common.android.billing.google.iab3.SkuDetailResult;
import jp.quatenex.common.android.billing.google.iab3.SkuDetails;
import jp.quatenex.common.android.billing.google.model.ConfirmInfoGoogleV3;
import jp.quatenex.common.android.billing.google.model.DeveloperPayload;
import jp.quatenex.common.android.billing.google.model.PurchaseDbData;
import jp.quatenex.common.android.billing.google.util.PayloadUtil;
import jp.quatenex.common.android.billing.model.ConfirmInfo;
import jp.quatenex.common.android.billing.model.ConfirmResult;
import jp.quatenex.common.android.billing.model.ProductType;
import jp.quatenex.common.android.billing.model.Reservation;
import jp.quatenex.common.android.billing.restore.RestoreAction;
import jp.quatenex.common.android.billing.subscription.SubscriptionValidationAction;
import jp.quatenex.common.android.billing.test.BillingTestConfig;

public final class BillingManagerGooglePlugin extends BillingManagerPlugin {
	
	/**
	 * The plugin slot on this PG value is where create() stores the single instance.
	 */
	public static final PG NAME = PG.GOOGLE;
	
	/**
	 * Google reports prices in micro units, so dividing by one million turns 1990000 into 1.99
	 * before purchaseWithPayload rounds it to two places.
	 */
	private static final BigDecimal MICROS_DIVISOR = new BigDecimal(1000000);
	
	/**
	 * Created lazily by setupIAB and kept for the plugin's life; disposeIab disposes it but does
	 * not clear this field.
	 */
	private IabHelper iabHelper = null;
	/**
	 * Purchase-row store. It is null before setupIAB runs with a context and after disposeIab, and
	 * every database helper in this class then skips its work.
	 */
	private BillingDBHelper dbHelper = null; 
    /**
     * Set together with reservation in onPurchaseStart, and read later by purchaseWithPayload to
     * launch the purchase flow.
     */
    private Activity activity;
    
    private static BillingLog LOG = new BillingLog("billing_plugin_google");
	
	/**
	 * The reservation of the purchase in progress. startPurchase reads its product, and
	 * handleActivityResult and recoverNullIntentSubs use it to recover a subscription when the
	 * result intent is null; nothing in this class clears it.
	 */
	private Reservation reservation = null;
	
	private BillingManagerGooglePlugin() {
		
	}

	/**
	 * Synchronized and guarded by the null check, so repeated calls register only one instance;
	 * the private constructor leaves this as the only way to create one.
	 */
	public static final synchronized void create() {
		if (NAME.getPlugin() == null) {
			NAME.setPlugin(new BillingManagerGooglePlugin());
		}
	}
	
	@Override
	public boolean init(BillingManager manager, Context context) {
		// The parent init result is returned at once. IAB setup finishes asynchronously, and its
		// listener decides whether to restore purchases and retry stored rows.
		boolean result = super.init(manager, context);
		setupIAB(context, new IabHelper.OnIabSetupFinishedListener() {
			
			@Override
			public void onIabSetupFinished(IabResult result) {
				
				if (result.isSuccess()) {
					// Restores and the retry of stored rows start only when setup succeeded and
					// version 3 billing reports 0.
					if (BillingManagerGooglePlugin.this.isV3BillingSupported() == 0) {
						if (GoogleConfig.restoreAtsetup) {
							LOG.debug("onIabSetupFinished restore start");
							// true keeps only in-app purchases whose payload marks them
							// consumable; subscriptions are still restored.
							startRestoreAll(true);
						}
						// Purchases whose confirm or consume did not finish are retried from the stored rows.
						FailLogRestoreManager.start();
					}
				}
			}
		});
		return result;
	}
	
	public IabHelper getIab3Helper() {
		return iabHelper;
	}
	
	public void setupIAB(Context context, IabHelper.OnIabSetupFinishedListener listener) {
		
		LOG.debug("setupIAB");
		
		// Without a context nothing can be built, so the listener gets a -2001 result
		// synchronously and neither helper is created.
		if (context == null) {
			if (listener != null) {
				listener.onIabSetupFinished(new IabResult(-2001, "context is null"));
			}
			return;
		}
		
		if (iabHelper == null) {
			iabHelper = new IabHelper(context);			
		}
		
		if (dbHelper == null) {
			dbHelper = new BillingDBHelper(context);
		}
		
		// A call after setup has finished reports success right away instead of starting setup
		// again.
		if (iabHelper.isSetupDone()) {
			if (listener != null) {
				listener.onIabSetupFinished(new IabResult(0, "Setup already done."));
			}
			return;
		}
		
		// SetupListener only logs the result before forwarding it, so a null listener is allowed
		// here.
		SetupListener l = new SetupListener(listener);
		iabHelper.startSetup(l);
	}
	
	public void disposeIab() {
		LOG.debug("disposeIab");
		if (iabHelper != null) {
			iabHelper.dispose();
		}
		// Clearing dbHelper turns all later row reads and writes into no-ops until setupIAB
		// creates a new one.
		dbHelper = null;
	}
	
	/**
	 * Returns true only when the helper exists and its setup is done. If setup has not finished,
	 * it starts a setup with no listener and still returns false, so the current call fails and a
	 * later call may succeed once that setup completes.
	 */
	private boolean checkSetupHelper() {
		if (iabHelper == null) {
			LOG.debug("checkSetupHelper false. iab helper null");
			return false;
		}
		
		if (iabHelper.isSetupDone() == false) {
			LOG.debug("checkSetupHelper false. start setup");
			iabHelper.startSetup(null);
			return false;
		}
		return true;
	}
	
	/**
	 * Returns -2002 when the helper is not ready, -1001 if the billing service throws
	 * RemoteException, and otherwise the helper's code for API version 3; callers treat 0 as
	 * supported.
	 */
	public int isV3BillingSupported() {
		if (checkSetupHelper() == false) {
			return -2002;
		}
		
		int supported;
		try {
			supported = iabHelper.isBillingSupported(3);
		} catch (RemoteException e) {
			LOG.error("isBillingSupported", e);
			supported = -1001;
		}
		LOG.debug("isV3BillingSupported support " + supported);
		return supported;
	}
	
	/**
	 * Same contract as isV3BillingSupported, but it asks about API version 5 for the subs item
	 * type.
	 */
	public int isV5SubsBillingSupported() {
		if (checkSetupHelper() == false) {
			return -2002;
		}
		
		int supported;
		try {
			supported = iabHelper.isBillingSupported(5, "subs");
		} catch (RemoteException e) {
			LOG.error("isV5SubsBillingSupported", e);
			supported = -1001;
		}
		LOG.debug("isV5SubsBillingSupported support " + supported);
		return supported;
	}
	
	@Override
	public void onDestroyContext() {
	}

	@Override
	public void onFailResult(BillingError model) {
	}

	@Override
	public void onSuccessResult(String method, String resultCode) {
	}

	@Override
	public void onPurchaseStart(Activity activity, Reservation reservation) {
		// Both fields must be set before startPurchase runs, because the stored-row check and the
		// later payload and launch steps read them.
		this.reservation = reservation;
		this.activity = activity;
        startPurchase();
	}
	
	@Override
	public void onCompleteReserve(Reservation reservation, ReservationResult result) {
		
		/**
		 * For test virtual purchase
		 */
		if (BillingTestConfig.virtualPurchase) {
			// Virtual mode skips the Google purchase flow and confirms made-up receipt data
			// instead.
			confirmVirtualPurchase(reservation);
		} else {
			purchaseWithPayload(reservation);
		}
	}
	
	@Override
	public void onCompleteConfirm(ConfirmInfo info, ConfirmResult result) {
		LOG.debug("ci = " + info + ", result = " + result);

		// On success the row moves on. A consumable is saved as step 4 before the asynchronous
		// consume, so if the consume is cut short the startPurchase pre-check can consume it
		// again, and ConsumeListener deletes the row afterwards. A non-consumable needs no
		// consume, so its row is deleted now.
		if (result.isSucceed()) {
			ConfirmInfoGoogleV3 ci = (ConfirmInfoGoogleV3)info;
			// A virtual confirmation has no real purchase to consume or record, and this return
			// also skips the subscription handling below.
			if (ci.virtualConfirm) {
				LOG.debug("virtualConfirm. do not consume.");
				return;
			}
			
			if (ci.consumable) {
				insertOrUpdatePurchaseData(new PurchaseDbData(ci, 4, System.currentTimeMillis()));
				consumePurchaseAsync(ci.productId, ci.purchaseToken, new ConsumeListener(ci));
			} else {
				LOG.debug("delete purchase log");
				deletePurchaseByOrderId(ci.nhnOrderId);
			}
			
		} else {
			// A failed confirmation only reports an error here; this branch does not delete the
			// stored row.
			BillingError error = new BillingError(4, 401, result.message);
			mManager.sendFailResult(error);
		}
		
		
		// Runs after both outcomes above. For a subscription that has a store order id and no
		// retry request, the row is rewritten as step 10, which startPurchase later leaves alone.
		// On the non-consumable success path the delete above runs first, so this write comes
		// after it.
		if (info != null && info.additionalInfo.containsKey("productType")&& 
			info.additionalInfo.get("productType").equals(ProductType.SUBSCRIPTION.toString())) {
			
			ConfirmInfoGoogleV3 ciV3 = (ConfirmInfoGoogleV3) info;
			LOG.debug("ciV3 = " + ciV3);
			if (StringUtils.isBlank(ciV3.storeOrderId)) {
				return;
			}
			if (result.retry == false) {
				// The copy passes storeOrderId in the second position, where other calls pass the
				// payload's order id; restoreSubscription later looks up owned subscriptions by
				// their store order id through findPurchaseByOrderId.
				insertOrUpdatePurchaseData(new PurchaseDbData(new ConfirmInfoGoogleV3(
								ciV3.url, 
								ciV3.storeOrderId, 
								ciV3.userId, 
								ciV3.signedData, 
								ciV3.signature, 
								ciV3.pg, 
								ciV3.iabVersion, 
								ciV3.productId, 
								ciV3.purchaseToken, 
								ciV3.consumable), 
						10, 
						System.currentTimeMillis()));
			}
		}
	}

	@Override
	public RestoreAction getRestoreAction() {
		return new RestoreActionGoogleV3();
	}
	
	@Override
	public SubscriptionValidationAction getSubscriptionValidationAction() {
		return new SubscriptionValidationActionGoogleV3();
	}

	/**
	 * If version 3 billing does not report 0, the purchase fails with the device model and OS
	 * version attached, before any stored row or server reservation is touched.
	 */
	private void startPurchase() {
		int supported = isV3BillingSupported();
		if (supported != 0) {
			BillingError error = new BillingError(1, 21, "BillingSupported_fail_" + supported);
			error.addReason("model", Build.MODEL);
			error.addReason("os", Build.VERSION.RELEASE);
            mManager.sendFailResult(error);
            return ;
        }
		
		//Pre check 
		PurchaseDbData failedData = findPurchaseByProduct(reservation.purchaseInfo);
		// Only the first stored row with the same product id is examined, so a leftover from an
		// earlier purchase of this product is settled before a new one begins.
		if (failedData != null) {
			String failCode = "";
			
			ConfirmInfoGoogleV3 ci = failedData.ci;
            int step = failedData.purchaseStep;
            
            // step 10 data is kept as it is
            if (step != 10) {
            // Step 10 rows skip this switch and leave failCode empty, so they never block a new
            // purchase.
            switch (step) {
			// A step 3 row was stored but never confirmed. The confirmation is retried in the
			// background and this purchase is refused.
			case 3:
				failCode = "checkFailedData_confirmFailData_exist";
				confirmAsync(ci);
				break;
			// A step 4 row is a confirmed purchase that still awaits its consume. It is skipped
			// when both the stored row and the new request are non-consumable. Otherwise it is
			// consumed synchronously, and the new purchase goes ahead only if that consume
			// succeeds.
			case 4:
				if ((ci.consumable == false) && 
					(reservation.purchaseInfo.consumable == false)) {
					LOG.debug("confirmFailData non consumable");
					break;
				}
				IabResult consumeResult = consumePurchase(ci.productId, ci.purchaseToken);
				if (consumeResult.isSuccess()) {
					LOG.debug("consume Failed Data. delete db data " + ci.productId);
					deletePurchaseByOrderId(ci.nhnOrderId);
				} else {
					failCode = "checkFailedData_consumeFailData_exist:";
					LOG.error("consume Failed Data. consume fail");
				}
				break;
			// Any other step counts as stale: the row is deleted and the purchase continues.
			default:
				LOG.debug("delete db data " + failedData);
				deletePurchaseByOrderId(ci.nhnOrderId);
				break;
			}
            }
            
            // A non-empty failCode stops the purchase here, so the reservation task never runs.
            if (StringUtils.isNotEmpty(failCode)) {
            	BillingError error = new BillingError(1, 22, failCode);
            	error.addReason("nhnOrderId", ci.nhnOrderId);
            	mManager.sendFailResult(error);
            	return ;
            }
		}
		
        // The reservation result arrives in onCompleteReserve, which builds the payload and
        // launches the Google flow.
        ReserveAsynTask reserve = new ReserveAsynTask(reservation);
        reserve.execute();
	}
	
	/**
	 * Finds the stored purchase data for the product of the given purchase info.
	 */
	private PurchaseDbData findPurchaseByProduct(PurchaseInfo purchaseInfo) {
		if (dbHelper == null) {
			return null;
		}
		// Linear scan over every stored row; it returns null when no row matches.
		ArrayList<PurchaseDbData> datas = dbHelper.selectAll();
		for (PurchaseDbData data : datas) {
			ConfirmInfoGoogleV3 ciV3 = data.ci;
			if (purchaseInfo.productId.equals(ciV3.productId)) {
				return data;
			}
		}
		return null;
	}
	
	/**
	 * Finds the stored purchase data for the order id; with several rows, the one whose nhnOrderId matches is preferred.
	 */
	private PurchaseDbData findPurchaseByOrderId(String orderId) {
		if (dbHelper == null) {
			return null;
		}
		ArrayList<PurchaseDbData> datas = dbHelper.selectByOrderId(orderId);
		
		if (datas == null || datas.isEmpty()) {
			return null;
		}
		if (datas.size() > 1) {
			for (PurchaseDbData data: datas) {
				if (orderId.equals(data.ci.nhnOrderId)) {
					return data;
				}
			}
		}
		// Reached with a single row, or with several rows of which none has that nhnOrderId.
		return datas.get(0);
	}
	
	private void purchaseWithPayload(Reservation reservation) {
		if (reservation == null) {
			BillingError error = new BillingError(3, 99);
			error.addReason("reservation", "reservation is null");
			mManager.sendFailResult(error);
			return;
		}
		
		String payload;
		// Price data comes from a synchronous SKU query, which fails early if setup is not done.
		SkuDetailResult skuDetailResult = getSkuDetails(reservation.purchaseInfo.productId);
		LOG.debug("SkuDetailResult : " + skuDetailResult);
		if (skuDetailResult.isFailure()) {
			LOG.debug("skuDetailResult : " + skuDetailResult);
			BillingError error = new BillingError(3, 99);
			error.addReason("skudetails", "getSkuDetails Failure");
			mManager.sendFailResult(error);
			return;
		}
		
		// Exactly one SKU result gives the version 3 payload with price and currency; any other
		// count falls back to the payload built from the user hash. Price example: 1234567 micros
		// divided by one million is 1.234567, rounded half up to 1.23.
		if (skuDetailResult != null && skuDetailResult.getSkuDetailList().size() == 1) {
			SkuDetails details = (SkuDetails) skuDetailResult.getSkuDetailList().get(0);
			
			payload = PayloadUtil.makePayloadV3(reservation.getOrderId(),
								reservation.getConfirmUrl(), 
								String.valueOf(3),
								reservation.purchaseInfo.consumable, 
								reservation.purchaseInfo.productType.toString(), 
								new BigDecimal(details.getPriceAmountMicros()).divide(MICROS_DIVISOR).setScale(2, BigDecimal.ROUND_HALF_UP).toString(), 
								details.getPriceCurrencyCode());

		} else {
			payload = PayloadUtil.makePayload(reservation.purchaseInfo.userHash, 
											  reservation.getOrderId(),
											  reservation.getConfirmUrl(), 
											  String.valueOf(3),
											  reservation.purchaseInfo.consumable, 
											  reservation.purchaseInfo.productType.toString());
		}
		
		LOG.debug("developerPayload length : " + payload.length());
		LOG.debug("developerPayload : " + payload);
		// The length is checked after the payload is built: 254 characters pass, and 255 or more
		// fail before any purchase flow starts.
		if (payload.length() >= 255) {
			BillingError error = new BillingError(3, 99);
			error.addReason("developerPayload", "payload length over");
			mManager.sendFailResult(error);
			return;
		}

		// Uses the activity stored in onPurchaseStart, not one passed with the reservation.
		v3Purchase(this.activity, reservation.purchaseInfo, payload);
	}
	
	protected void v3Purchase(Activity activity, PurchaseInfo purchaseInfo, String payload) {

		// The request code used here is the one handleActivityResult waits for, and the listener
		// keeps the payload so a failure can still be tied to its order.
		v3Purchase(activity, purchaseInfo.oldSkus, purchaseInfo.productId, purchaseInfo.productType.toString(), 
				GoogleConfig.requestCodePurchase, new PurchaseListener(payload, purchaseInfo.productId), payload);
	}
	
	protected void v3Purchase(Activity activity, List<String> oldSkus, String productId, String productType,
			int requestCode, IabHelper.OnIabPurchaseFinishedListener listener, String payload) {
		
		LOG.debug("v3PurchaseStart");
		// If setup has not finished, the purchase fails at once while checkSetupHelper starts a
		// setup in the background.
		if (!checkSetupHelper()) {
			BillingError error = new BillingError(3, 99);
			error.addReason("v3Purchase", "checkSetupHelper false");
			mManager.sendFailResult(error);
			return;
		}
		
		iabHelper.launchPurchaseFlow(activity, oldSkus, productId, productType, requestCode, listener, payload);
	}
	
	private void confirmVirtualPurchase(Reservation r) {
		LOG.debug("virtualConfirm");
		PurchaseInfo pi = r.purchaseInfo;
		
		// The payload is built and then split again so the confirm info gets the same fields a
		// real purchase carries; receipt, signature and token are fixed test values.
		String payload = PayloadUtil.makePayload(r.purchaseInfo.userHash, 
				r.getOrderId(), r.getConfirmUrl(), String.valueOf(3), 
				r.purchaseInfo.consumable, r.purchaseInfo.productType.toString());
		
		DeveloperPayload dp = PayloadUtil.separatePayload(payload);
		ConfirmInfoGoogleV3 ci = new ConfirmInfoGoogleV3(
				dp.confirmUrl, dp.nhnOrderId, dp.userId, 
				"receipt", "signature", 
				PG.GOOGLE, String.valueOf(3),
				pi.productId, "testToken", dp.consumable);
		// This flag is what makes onCompleteConfirm return before consuming or writing rows.
		ci.virtualConfirm = BillingTestConfig.virtualPurchase;
		confirmAsync(ci);
	}

	
	/**
	 * Handles the Google purchase result: a failure is reported against the payload's order id,
	 * and a success is stored as step 3 and sent for confirmation.
	 */
	class PurchaseListener implements IabHelper.OnIabPurchaseFinishedListener {
		/**
		 * The payload sent to Google, parsed as a fallback when the returned purchase carries
		 * none; sku drives the restore after response 7.
		 */
		String payload = "";
		String sku;
		public PurchaseListener(String payload, String sku) {
			this.payload = payload;
			this.sku = sku;
		}
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase info) {

			
			DeveloperPayload dp = PayloadUtil.separatePayload(payload);
			LOG.debug("onIabPurchaseFinished result:" + result + " Purchase:" + info);
			
			if (result.isFailure()) {
				handleFailure(result, dp);
				return;
			}
			
			if (info == null) {
				mManager.sendFailInCurrentJob(dp.nhnOrderId, 
						new BillingError(3, 1, "purchase info null"));
				return;
			}
			
			// A payload that comes back with the purchase replaces the one built locally.
			if (info.getDeveloperPayload() != null) {
				dp = PayloadUtil.separatePayload(info.getDeveloperPayload());
			}
			
			ConfirmInfoGoogleV3 ciV3 = new ConfirmInfoGoogleV3(
					dp.confirmUrl, 
					dp.nhnOrderId, 
					dp.userId, 
					info.getOriginalJson(), 
					info.getSignature(), 
					PG.GOOGLE, 
					"3", 
					info.getSku(), 
					info.getToken(), 
					dp.consumable,
					info.getOrderId()
					);
			
			// The product type travels in additionalInfo so onCompleteConfirm can recognise
			// subscriptions.
			ciV3.additionalInfo.put("productType", dp.productType);
			// Stored as step 3 before confirming, so an interrupted confirmation is found again by
			// the startPurchase pre-check or by the stored-row retry.
			insertOrUpdatePurchaseData(new PurchaseDbData(ciV3, 3, System.currentTimeMillis()));
			ConfirmAsyncTask confirm = new ConfirmAsyncTask(ciV3);
			confirm.execute();
		}
		
		void handleFailure(IabResult result, DeveloperPayload dp) {
		
			int resultCode = result.getResponse();
			String resultMessage = result.getMessage();
			
			// Response 1 becomes reason 2 and every other response becomes reason 1; for example,
			// response 6 gives BillingError(3, 1, message).
			int reason = (resultCode == 1) ? 2 : 1;
			mManager.sendFailInCurrentJob(dp.nhnOrderId, 
					new BillingError(3, reason, resultMessage));

			// After response 7, a consumable restores only this SKU across both item types, and a
			// subscription restores only this SKU among subscriptions; other products get no
			// restore.
			if ((resultCode == 7) && 
				dp.consumable) {
				startRestoreSku(sku);
			} else if ((resultCode == 7) && 
					ProductType.SUBSCRIPTION.toString().equals(dp.productType)) {
					startSubsRestoreSku(sku);
			}
		}
	}
	

	/**
	 * Deletes the stored purchase log once the consume has succeeded or the item is no longer owned.
	 */
	class ConsumeListener implements IabHelper.OnConsumeFinishedListener {

		/**
		 * Supplies the nhnOrderId of the row to delete when the consume ends.
		 */
		ConfirmInfoGoogleV3 info;
		public ConsumeListener(ConfirmInfoGoogleV3 info) {
			this.info = info;
		}
		
		@Override
		public void onConsumeFinished(SimplePurchase purchase, IabResult result) {
			LOG.debug("onConsumeFinished " + purchase.mSku + " result:" + result);
			if (result.isSuccess()) {
				LOG.debug("delete purchase log");
				deletePurchaseByOrderId(info.nhnOrderId);
			} else {
				// Response 8 deletes the row as well; any other failure keeps the step 4 row so a
				// later consume can retry it.
				if (result.getResponse() == 8) {
					LOG.debug("BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED. delete purchase log");
					deletePurchaseByOrderId(info.nhnOrderId);
				}
			}
		}
	}
	
	/**
	 * Logs the setup result and forwards it to the wrapped listener, which may be null.
	 */
	class SetupListener implements IabHelper.OnIabSetupFinishedListener {
		IabHelper.OnIabSetupFinishedListener delegate = null;
		public SetupListener(IabHelper.OnIabSetupFinishedListener l) {
			delegate = l;
		}
		
		@Override
		public void onIabSetupFinished(IabResult result) {
			LOG.debug("setupIab3 result " + result);
			if (delegate != null) {
				delegate.onIabSetupFinished(result);
			}
		}
	}
	
	/**
	 * When the database helper is gone, the write is dropped with only a log line and no row is
	 * stored.
	 */
	private void insertOrUpdatePurchaseData(PurchaseDbData data) {
		if (dbHelper == null) {
			LOG.debug("dbInsertOrUpdate dbHelper null");
			return;
		}
		dbHelper.insertOrUpdate(data);
	}
	
	private void deletePurchaseByOrderId(String orderId) {
		if (dbHelper == null) {
			LOG.debug("dbDeleteByOrderId dbHelper null");
			return;
		}
		dbHelper.deleteByOrderId(orderId);
	}
	
	/**
	 * Each call creates a new RestoreThread, so restores requested close together can run at the
	 * same time.
	 */
	private void startRestoreSku(String sku) {
		RestoreThread thread = new RestoreThread();
		thread.skuFilter = sku;
		thread.start();
	}
	
	/**
	 * Skips in-app items and restores only the subscriptions that match this SKU.
	 */
	private void startSubsRestoreSku(String sku) {
	RestoreThread thread = new RestoreThread();
	thread.skipInApp = true;
	thread.skuFilter = sku;
	thread.start();
	}
	
	private void startRestoreAll(boolean onlyConsumable) {
		RestoreThread thread = new RestoreThread();
		thread.consumableOnly = onlyConsumable;
		thread.start();
	}
	
	/**
	 * Runs the restore off the calling thread because getPurchases queries the billing service
	 * synchronously. With the default fields it restores every in-app purchase and then every
	 * subscription.
	 */
	class RestoreThread extends Thread {
		public boolean consumableOnly = false;
		public boolean skipInApp = false;
		/**
		 * An empty filter matches every SKU; otherwise only purchases with exactly this SKU are
		 * restored.
		 */
		public String skuFilter="";
		@Override
		public void run() {
			LOG.debug("RestoreThread start");	
			if (!skipInApp) {
				restorePurchases("inapp");
			}
			restorePurchases("subs");
		}
		
		public void restorePurchases(String itemType) {
			// A failed or empty query ends the restore of this item type only; run still goes on
			// to subscriptions.
			GetPurchaseResult result = getPurchases(itemType);
			
			if (result == null || result.isSuccessed() == false) {
				LOG.debug("restore result fail, itemType = " + itemType);
				return;
			}
			
			@SuppressWarnings("unchecked")
			ArrayList<Purchase> list = (ArrayList<Purchase>) result.getPurchaseList();
			if (list == null || list.size() == 0) {
				LOG.debug("restoreConsumableItem list 0, itemType = " + itemType);
				return;
			}
			
			for (Purchase info: list) {
				// In-app purchases, consumable or not, go through restoreConsumable, which applies
				// the consumableOnly filter.
				if ("inapp".equals(itemType)) {
					restoreConsumable(info);
				} else {
					restoreSubscription(info);
				}
			}
		}
		
		
		public void restoreConsumable(Purchase info) {
			DeveloperPayload dp = PayloadUtil.separatePayload(info.getDeveloperPayload());
			LOG.debug(dp.toString());
			// Purchases whose payload says iabVersion 2 are left alone.
			if (dp.iabVersion.equals(String.valueOf(2))) {
				return;
			}
			// With consumableOnly set, as at setup, non-consumable purchases are skipped.
			if (consumableOnly && (dp.consumable == false))  {
				return ;
			}
			
			if (StringUtils.isEmpty(skuFilter) == false 
					&& skuFilter.equals(info.getSku()) == false) {
				return ;
			}
			LOG.debug("restoreConsumableItem " + info.getSku());
			ConfirmInfoGoogleV3 ciV3 = new ConfirmInfoGoogleV3(
					dp.confirmUrl, dp.nhnOrderId, dp.userId, 
					info.getOriginalJson(), info.getSignature(), 
					PG.GOOGLE, String.valueOf(3), 
					info.getSku(), info.getToken(), dp.consumable);
			// Stored as step 3 before confirming, just like a fresh purchase, so onCompleteConfirm
			// can move it to its next step.
			insertOrUpdatePurchaseData(new PurchaseDbData(ciV3, 3, System.currentTimeMillis()));
			
			confirmAsync(ciV3);
		}
		
		public void restoreSubscription(Purchase info) {
			DeveloperPayload dp = PayloadUtil.separatePayload(info.getDeveloperPayload());
			LOG.debug("restore subs DeveloperPayload = " + dp.toString());
			if (dp.iabVersion.equals(String.valueOf(2))) {
				return;
			}
			if (StringUtils.isEmpty(skuFilter) == false 
					&& skuFilter.equals(info.getSku()) == false) {
				return ;
			}
			// An owned subscription already recorded under its store order id is not confirmed
			// again, so restarts do not re-confirm it each time.
			PurchaseDbData purchaseDbData = findPurchaseByOrderId(info.getOrderId());
			if (purchaseDbData != null) {
				LOG.debug("restore subs already exists,  purchaseDbData = " + purchaseDbData);
				return;
			}
			ConfirmInfoGoogleV3 ciV3 = new ConfirmInfoGoogleV3(
					dp.confirmUrl, dp.nhnOrderId, dp.userId, 
					info.getOriginalJson(), info.getSignature(), 
					PG.GOOGLE, String.valueOf(3), 
					info.getSku(), info.getToken(), dp.consumable,
					info.getOrderId());
			// Unlike in-app restores, no row is written before this confirmation; the tags mark it
			// as a subscription confirmed on restore.
			ciV3.additionalInfo.put("productType", "subs");
			ciV3.additionalInfo.put("confirmType", "init");
			confirmAsync(ciV3);
		}
	}
	
	/**
	 * Callers include the background RestoreThread, so the task is created and executed on the
	 * main looper instead of on the calling thread.
	 */
	private synchronized void confirmAsync(final ConfirmInfo ci) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				ConfirmAsyncTask confirm = new ConfirmAsyncTask(ci);
				confirm.execute();
			}
		});
	}
	
	/**
	 * Same main-looper hand-off as confirmAsync, but it uses the task for purchases recovered
	 * after a null result intent.
	 */
	private synchronized void confirmNullIntentAsync(final ConfirmInfo ci) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				ConfirmNullIntentAsyncTask confirm = new ConfirmNullIntentAsyncTask(ci);
				confirm.execute();
			}
		});
	}
	
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		
		// This also returns false while setup is still running, and the result is then dropped.
		if (checkSetupHelper() == false) {
			LOG.debug("handleActivityResult checkSetupHelper false");
			return ;
		}
		
		// Only results for the purchase request code are handled; others are ignored.
		if (GoogleConfig.requestCodePurchase != requestCode) {
			return ;
		}
		
		if (!iabHelper.isSetupDone()) {
			LOG.debug("handleActivityResult fail. iab setup false");
			iabHelper.EndPurchaseFlow(new IabResult(-1008, "iab setup false"));
			return;
		}
		
        // A null intent leaves nothing to parse, so a subscription purchase is looked up from the
        // owned list before EndPurchaseFlow gets a -1002 result.
        if (data == null) {
        	
            LOG.error("Null data in IAB activity result.");
            
            if (reservation != null && 
        		reservation.purchaseInfo != null &&
        		reservation.purchaseInfo.productType == ProductType.SUBSCRIPTION &&
        		StringUtils.isEmpty(reservation.purchaseInfo.productId) == false) {
            		recoverNullIntentSubs();   	
            }
            iabHelper.EndPurchaseFlow(new IabResult(-1002, "Null data in IAB result"));
            return ;
        }
        
		iabHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Searches the owned subscriptions for the reserved product and, if one was bought within the
	 * last 30 seconds, confirms it with confirmType nullIntent.
	 */
	private void recoverNullIntentSubs() {
		
		GetPurchaseResult result = getSubsPurchases();
		if (result == null || result.isSuccessed() == false) {
			LOG.debug("Null data in IAB activity result: getSubsPurchases result is failed");
			return;
		}
		
		@SuppressWarnings("unchecked")
		ArrayList<Purchase> purchaseList = (ArrayList<Purchase>) result.getPurchaseList();
		if (purchaseList == null || purchaseList.size() == 0) {
			LOG.debug("Null data in IAB activity result: getSubsPurchases result is empty");
			return;
		}
		
		DeveloperPayload payload;
		for (Purchase purchase : purchaseList) {
			payload = PayloadUtil.separatePayload(purchase.getDeveloperPayload());
			// This return, like the age check below, ends the whole scan and not just the current
			// purchase.
			if (payload.iabVersion.equals(String.valueOf(2))) {
				return;
			}
    		if ((reservation.purchaseInfo.productId).equals(purchase.getSku()) == false) {
    			continue;
    		}
    		
    		LOG.error("Null data in IAB activity result: purchase = " + purchase);
    		long purchaseTime = purchase.getPurchaseTime();
    		// Example: a purchase time 31000 ms before now exceeds 30 * 1000 and stops the scan,
    		// while one only 5000 ms old is confirmed.
    		if (System.currentTimeMillis() - purchaseTime > 30 * 1000) {
    			// purchases older than 30 seconds are not recovered here
    			return;
    		}
    		
    		Date request = new Date();
    		request.setTime(purchase.getPurchaseTime());

    		ConfirmInfoGoogleV3 ciV3 = new ConfirmInfoGoogleV3(
    				payload.confirmUrl, payload.nhnOrderId, payload.userId, 
    				purchase.getOriginalJson(), purchase.getSignature(), 
    				PG.GOOGLE, String.valueOf(3), 
    				purchase.getSku(), purchase.getToken(), payload.consumable);
    		ciV3.additionalInfo.put("confirmType", "nullIntent");
    		ciV3.additionalInfo.put("productType", payload.productType);
			confirmNullIntentAsync(ciV3);
		}
		
	}
	
	/**
	 * Wraps one SKU in a list so the size rules of the list overload apply.
	 */
	public SkuDetailResult getSkuDetails(String sku) {
		ArrayList<String> skuList = new ArrayList<String>();
		skuList.add(sku);
		return getSkuDetails(skuList);
	}
	
	/**
	 * Get the information about skus
	 * @param skuList : Product List
	 * @return SkuDetailResult : SKU detail result
	 */
	public SkuDetailResult getSkuDetails(ArrayList<String> skuList) {
		if (checkSetupHelper() == false) {
			LOG.debug("getSkuDetails false. Setup IAB3");
			return new SkuDetailResult(-1, "init fail");
		}
		
		if (skuList == null || skuList.size() == 0) {
			LOG.debug("getSkuDetails zero");
			return new SkuDetailResult(-1, "sku count zero");
		}
		
		// Example: 20 SKUs are queried, while 21 return the failure result without calling the
		// helper.
		if (skuList.size() > 20) {
			LOG.debug("getSkuDetails size over " + skuList.size());
			return new SkuDetailResult(-1, "sku count over. maximum count is 20");
		}
		
		return iabHelper.querySkuDetails("inapp", skuList);
	}
	
	/**
	 * Same checks as getSkuDetails, but queries the subs item type.
	 */
	public SkuDetailResult getSkuSubsDetails(ArrayList<String> skuList) {
		if (checkSetupHelper() == false) {
			LOG.debug("getSkuSubsDetails false. Setup IAB3");
			return new SkuDetailResult(-1, "init fail");
		}
		
		if (skuList == null || skuList.size() == 0) {
			LOG.debug("getSkuSubsDetails zero");
			return new SkuDetailResult(-1, "sku count zero");
		}
		
		if (skuList.size() > 20) {
			LOG.debug("getSkuSubsDetails size over " + skuList.size());
			return new SkuDetailResult(-1, "sku count over. maximum count is 20");
		}
		
		return iabHelper.querySkuDetails("subs", skuList);
	}
	
	/**
	 * Consume a product synchronously. An item that is no longer owned counts as consumed.
	 *
	 * @param sku : product id
	 * @param purchaseToken : purchase token
	 * @return IabResult
	 */
	public IabResult consumePurchase(String sku, String purchaseToken) {

		LOG.debug("consumePurchase " + sku);
		// With the test switch on, the real token is replaced so the consume fails on purpose.
		if (BillingTestConfig.consumeFail) {	// For consume fail test
			purchaseToken = "testFailToken";
			LOG.debug("consume with testToken");
		}

		IabResult result = new IabResult(-1);
		if (checkSetupHelper() == false) {
			LOG.debug("iab3 is not setup");
			result.setResponse(-1, "setup_fail");
			return result;
		}
		
		try {
			int resultCode = iabHelper.consume(new SimplePurchase(sku, purchaseToken));

			// Response 8 is reported as 0, so callers such as startPurchase delete the row just as
			// they do after a real consume.
			if (resultCode == 0 ||
					resultCode == 8) {
				result.setResponse(0);
			} else {
				result.setResponse(resultCode);
			}
		} catch (IabException e) {
			LOG.error("consumePurchase", e);
			result.setResponse(-1, e.getMessage());
		}
		return result;
	}

	
	
	/**
	 * Consume a product asynchronously.
	 * 
	 * @param sku : product id
	 * @param purchaseToken : purchase token
	 * @param listener : Listens to the result of consume. 
	 */
	public void consumePurchaseAsync(String sku, String purchaseToken, final IabHelper.OnConsumeFinishedListener listener) {
		
		LOG.debug("consumePurchaseAsync " + sku);
		if (BillingTestConfig.consumeFail) {	// For consume fail test
			purchaseToken = "testFailToken";
			LOG.debug("consume with testToken");
		}

		// On setup failure the listener is called synchronously on the current thread with -1,
		// before this method returns.
		if (checkSetupHelper() == false) {
			LOG.debug("iab3 is not setup");
			if (listener != null) {
				IabResult setupFailResult = new IabResult(-1, "setup_fail");
				listener.onConsumeFinished(new SimplePurchase(sku, purchaseToken), setupFailResult);
			}
			return;
		}
		
		iabHelper.consumeAsync(new SimplePurchase(sku, purchaseToken), listener);
	}
	
	
	public GetPurchaseResult getPurchases() {
		return getPurchases("inapp");
	}
	
	public GetPurchaseResult getSubsPurchases() {
		return getPurchases("subs");
	}
	
	/**
	 * Obtains the owned products of the given item type.
	 *
	 * @return GetPurchaseResult : Inquiry result.
	 */
	public GetPurchaseResult getPurchases(String itemType) {
		LOG.debug("getPurchases");
		GetPurchaseResult result = null;
		
		// Setup failure and IabException both produce a result with response code -1 instead of
		// throwing; a successful query's result is passed through as returned.
		if (checkSetupHelper() == false) {
			LOG.debug("getPurchases false. Setup IAB3");
			result = new GetPurchaseResult();
			result.setResponseCode(-1);
			return result;
		}
		
		try {
			result = iabHelper.queryInventory(itemType);
			LOG.debug("getPurchaseList result " + result.isSuccessed());
		} catch (IabException e) {
			LOG.debug("getPurchaseList exception", e);
			result = new GetPurchaseResult();
			result.setResponseCode(-1);
		}
		return result;
	}
	

	/**
	 * If setup is not done, the listener is called at once with -1 and a GetPurchaseResult(-1);
	 * otherwise the helper delivers the result.
	 */
	public void getPurchasesAsync(final IabHelper.QueryInventoryFinishedListener listener) {
		LOG.debug("getPurchasesAsync");
		
		if (checkSetupHelper() == false) {
			LOG.debug("getPurchasesAsync false. Setup IAB3");
			if (listener != null) {
				listener.onQueryInventoryFinished(new IabResult(-1, "setup_fail"), new GetPurchaseResult(-1));
			}
			return ;
		}

		iabHelper.queryInventoryAsync(listener);
	}
}
