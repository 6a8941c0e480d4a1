/*
 * Coordinates one purchase at a time and one background handler at a time, routing each purchase
 * step to the plugin of the reservation's PG value. purchaseStart stores the reservation, picks
 * localized messages and shows progress. The plugin then reports back through onCompleteReserve
 * and onCompleteConfirm. These end in sendSuccessResult or sendFailResult, which notify the
 * listener, tell the plugin, clear the reservation and close progress. Results for an order id
 * other than the current one are dropped.
 */
package jp.quatenex.common.android.billing.control;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import jp.quatenex.common.android.billing.BillingError;
import jp.quatenex.common.android.billing.BillingResult;
import jp.quatenex.common.android.billing.BillingShopApiHandler;
import jp.quatenex.common.android.billing.PG;
import jp.quatenex.common.android.billing.PurchaseInfo;
import jp.quatenex.common.android.billing.ReservationResult;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.commons.LocaleFlag;
import jp.quatenex.common.android.billing.handler.BillingHandler;
import jp.quatenex.common.android.billing.handler.RestoreHandler;
import jp.quatenex.common.android.billing.handler.ValidateSubsHandler;
import jp.quatenex.common.android.billing.language.ErrorMsgHandler;
import jp.quatenex.common.android.billing.language.Messages;
import jp.quatenex.common.android.billing.language.MessagesFactory;
import jp.quatenex.common.android.billing.log.BillingLogManager;
import jp.quatenex.common.android.billing.log.PurchaseFailInfo;
import jp.quatenex.common.android.billing.model.ConfirmInfo;
import jp.quatenex.common.android.billing.model.ConfirmResult;
import jp.quatenex.common.android.billing.model.Reservation;
import jp.quatenex.common.android.billing.restore.model.RestoreListener;
import jp.quatenex.common.android.billing.restore.model.RestoreRequest;
import jp.quatenex.common.android.billing.restore.model.RestoreResult;
import jp.quatenex.common.android.billing.subscription.model.SubscriptionValidationListener;
import jp.quatenex.common.android.billing.subscription.model.SubscriptionValidationRequest;
import jp.quatenex.common.android.billing.subscription.model.SubscriptionValidationResult;
import jp.quatenex.common.android.billing.util.DialogHelper;

public final class BillingManager {
	public static BillingLog log = new BillingLog("billing");
	/**
	 * The purchase in progress, null when idle; it is cleared after each final result, so any
	 * result arriving later finds nothing and does nothing.
	 */
	public Reservation reservation = null;

	private static BillingManager instance = null;
	/**
	 * Single slot for restore or validation work; while it is non-null, restoreItem and
	 * valdateSubscription refuse to start, so a finished handler has to be released through
	 * disposeHandler.
	 */
	private BillingHandler billingHandler = null;
	/**
	 * Set from the reservation's locale in purchaseStart; getErrorMsg falls back to the device
	 * default locale when no purchase has set it.
	 */
	private Messages messages;
	/**
	 * Keyed by the name given to addShopHandler; a second handler under the same name replaces the
	 * first.
	 */
	private Map<String, BillingShopApiHandler> shopHandlers = new HashMap<String, BillingShopApiHandler>();

	public static BillingManager getInstance() {
		if (instance == null) {
			instance = new BillingManager();
		}
		return instance;
	}

	public void setBillingHandler(BillingHandler handler) {
		this.billingHandler = handler;
	}

	public BillingHandler getBillingHandler() {
		return this.billingHandler;
	}

	/**
	 * Clears the slot only when the caller is the handler currently held, so a stale handler
	 * finishing late cannot release a newer one.
	 */
	public void disposeHandler(BillingHandler handler) {
		if (this.billingHandler == handler) {
			this.billingHandler = null;
		} else {
			log.debug("disposeHandler diff handler");
		}
	}

	/**
	 * The handler is stored before execute runs, so the slot is already taken if execute calls
	 * back into this manager.
	 */
	public void executeHandler(BillingHandler handler) {
		setBillingHandler(handler);
		handler.execute();
	}

	// 초기화 작업
	public boolean initBilling(Context context) {
		log.debug("BillingManager initBilling");
		// Each PG with a plugin is initialised with this manager and context; the result is true
		// whatever the plugins report.
		for (PG pg: PG.values()) {
			BillingManagerPlugin plugin = pg.getPlugin();
			if (plugin != null) {
				boolean inited = plugin.init(this, context);
				log.debug("BillingManager plugin " + pg + " init " + inited);
			}
		}
		return true;
	}

	private BillingManagerPlugin resolvePlugin(PG pg) {
		BillingManagerPlugin plugin = pg.getPlugin();
		if (plugin == null) {
			//등록된 핸들러가 없을 경우 DEFAULT로 리턴
			plugin = PG.DEFAULT.getPlugin();
		}
		return plugin;

	}

	public void onDestroyContext() {

		// Only the active reservation's plugin is told, but progress is closed either way.
		if (reservation != null) {
			PG pg = reservation.purchaseInfo.pg;
			BillingManagerPlugin plugin = resolvePlugin(pg);
			plugin.onDestroyContext();

			log.debug("BillingManager plugin " + pg + " onDestroyContext");
		}
		stopProgress();
	}

	public void purchaseStart(Activity activity, Reservation reservation) {
		log.debug("purchaseStart " + reservation.purchaseInfo);
		// Messages are chosen first because the progress text comes from them; a locale LocaleFlag
		// does not know gives null, which is passed to MessagesFactory as is.
		this.messages = MessagesFactory.getMessages(LocaleFlag.getInstance(reservation.purchaseInfo.locale));
		// Stored before the plugin starts, so result methods called from the plugin find the
		// reservation.
		this.reservation = reservation;
		startProgress(activity, this.messages.getPurchasing());

		BillingManagerPlugin plugin = resolvePlugin(reservation.purchaseInfo.pg);
		plugin.onPurchaseStart(activity,reservation);

	}

	public void restoreItem(Context context, RestoreListener listener, RestoreRequest request) {
		log.debug("restoreItem " + request);
		// Rejects the request with an error result to the listener instead of queueing it while
		// another handler holds the slot.
		if (getBillingHandler() != null) {
			log.debug("restoreItem billingHandler exist");

			BillingError error = new BillingError(1, 1, "billingHandler exist");
			listener.onRestoreResult(new RestoreResult(error));
			return;
		}

		executeHandler(new RestoreHandler(context, listener, request));
	}

	public void valdateSubscription(Context context, SubscriptionValidationListener listener, SubscriptionValidationRequest request) {
		log.debug("validateSubs " + request);
		// Same single-slot rule as restoreItem; the listener gets the error straight away.
		if (getBillingHandler() != null) {
			log.debug("restoreItem billingHandler exist");

			BillingError error = new BillingError(1, 1, "billingHandler exist");
			listener.onValidationResult(new SubscriptionValidationResult(error));
			return;
		}

		executeHandler(new ValidateSubsHandler(context, listener, request));
	}

	public void onCompleteReserve(Reservation reservation, ReservationResult reservationResult) {
		log.debug("onCompleteReserve " + reservationResult);

		// On success the order id and confirm URL are saved on the reservation, and isCurrentOrder
		// later compares against that order id.
		if (reservationResult.isSucceed()) {
			// Put result.
			reservation.setOrderId(reservationResult.nhnOrderId);
			reservation.setConfirmUrl(reservationResult.confirmUrl);

		    BillingManagerPlugin plugin = resolvePlugin(reservation.purchaseInfo.pg);
			plugin.onCompleteReserve(reservation,reservationResult);


		} else {
			sendFailResult(new BillingError(2, reservationResult.status, reservationResult.errorCode, reservationResult.message));
		}
	}

	public void onCompleteConfirm(ConfirmInfo confirmInfo, ConfirmResult confirmResult) {
		log.debug("onCompleteConfirm " + confirmResult);

		// The plugin hears about the confirm result before the listener, whether it succeeded or
		// not.
		BillingManagerPlugin plugin = resolvePlugin(confirmInfo.pg);
		plugin.onCompleteConfirm(confirmInfo, confirmResult);

		if (confirmResult.isSucceed()) {
			sendSuccessResult(confirmResult.orderId, confirmResult.returnParam);
		} else {

			BillingError billingError = new BillingError(4, confirmResult.status, confirmResult.errorCode, confirmResult.message);
			// For this error code the signed data and signature are attached as reasons, which
			// logPurchaseFailure copies into the failure log's extra data.
			if(confirmResult.errorCode.equals("12302003")){
				billingError.addReason("signedData", confirmInfo.signedData);
				billingError.addReason("signature", confirmInfo.signature);
			}
			sendFailInCurrentJob(confirmResult.orderId, billingError);
		}
	}

	/**
	 * plugin 용 method.
	 */
	public void sendSuccessResult(String orderId, String returnParam) {
		log.debug(String.format("sendSuccessResult orderId:%s returnParam:%s", orderId, returnParam));

		// A result for any order other than the current reservation's, such as a late confirm
		// after a new purchase began, is ignored.
		if (!isCurrentOrder(orderId)) {
			return;
		}

		// Status 0 marks success; the listener receives the localized success text as the status
		// message.
		BillingError billingError = new BillingError(0, 0);
		billingError.statusMessage = messages.getPurchaseSuccess();
		reservation.listener.onPurchaseResult(new BillingResult(true, returnParam, billingError));

        BillingManagerPlugin plugin = resolvePlugin(reservation.purchaseInfo.pg);
        plugin.onSuccessResult(orderId,returnParam);

		// Cleared only after resolvePlugin has read the reservation's PG; this ends the purchase
		// for isCurrentOrder.
		reservation = null;
		stopProgress();
	}

	/**
	 * True only when a reservation exists and its stored order id equals the given one.
	 */
	public boolean isCurrentOrder(String orderId) {
		if (reservation == null) {
			log.debug("isCurrentOrder reservation null");
			return false;
		}
		if (!orderId.equals(reservation.getOrderId())) {
			log.debug("isCurrentOrder orderId diff. reserveId:" + reservation.getOrderId() + " paramId:" + orderId);
			return false;
		}
		return true;
	}

	public void sendFailInCurrentJob(String orderId, BillingError billingError) {
		log.debug(String.format("sendFailInCurrentJob orderId:%s", orderId));

		if (!isCurrentOrder(orderId)) {
			return;
		}

		sendFailResult(billingError);
	}

	/**
	 * plugin 용 method.
	 */
	public void sendFailResult(BillingError billingError) {
		// Without a current reservation there is no listener to notify, so the error is dropped.
		if (reservation == null) {
			log.debug("sendFailResult reservation not exist");
			return;
		}

		// Filled in first so that the listener, the plugin and the failure log all see the same
		// text.
		billingError.statusMessage = getErrorMsg(billingError);
		reservation.listener.onPurchaseResult(new BillingResult(false, reservation.purchaseInfo.returnParam, billingError));

		BillingManagerPlugin plugin = resolvePlugin(reservation.purchaseInfo.pg);
		plugin.onFailResult(billingError);
		// Runs before the reservation is cleared, because the log reads its order id and confirm
		// URL.
		logPurchaseFailure(reservation, billingError);

		reservation = null;
		stopProgress();
	}

	private void logPurchaseFailure(Reservation reservation, BillingError stepResult) {
		// Example: an error with step 2, or with status 302, is not logged; one with step 4 and
		// status 500 is.
		if (stepResult.getStep() == 2
				|| stepResult.status == 302) {
			// 예약에러시는 구지 전송하지 않는다.
			return;
		}

		PurchaseInfo purchaseInfo = reservation.purchaseInfo;
		PurchaseFailInfo purchaseFailInfo = new PurchaseFailInfo();
		purchaseFailInfo.issueTime = System.currentTimeMillis();
		purchaseFailInfo.userHash = purchaseInfo.userHash;
		purchaseFailInfo.orderId = reservation.getOrderId();
		purchaseFailInfo.receipt = "";
		purchaseFailInfo.productId = purchaseInfo.productId;
		purchaseFailInfo.statusCode = "" + stepResult.status;
		purchaseFailInfo.statusMsg = stepResult.statusMessage;
		purchaseFailInfo.confirmUrl = reservation.getConfirmUrl();
		purchaseFailInfo.pgCode = purchaseInfo.pg.toString();

		// Every reason, such as the signedData and signature added in onCompleteConfirm, becomes
		// extra data.
		final Set<String> keys = stepResult.reasonMap.keySet();
		for (final String key : keys) {
			purchaseFailInfo.addExtraData(key, stepResult.reasonMap.get(key));
		}

		sendFailLog(purchaseFailInfo);
		
	}

	public void sendFailLog(PurchaseFailInfo purchaseFailInfo) {
		BillingLogManager logManager = BillingLogManager.getInstance();
		// 로그 설정이 켜져있을때만 로그를 보낸다.
		if(!logManager.isLogging()){
			return;
		}
		logManager.sendFailLog(purchaseFailInfo);
	}

	/**
	 * Plugin 用
	 */
	public String getErrorMsg(BillingError billingError) {
		String msg = "";
		
		if(messages == null){
			messages =  MessagesFactory.getMessages(LocaleFlag.getInstance(Locale.getDefault()));
		}
		
		// For statuses 202 and 402 the reason text is shown directly; with several reasons the
		// last one the map iterates wins.
		if (billingError.status == 202
				|| billingError.status == 402) {
			// 이 상태들은 reason 메시지를 그대로 내린다.
			
			final Set<String> keys = billingError.reasonMap.keySet();
			for (final String key : keys) {
				msg = billingError.reasonMap.get(key);
			}
		}

		// For other statuses, or when no reason text was found, the localized message for the
		// status code is used.
		if (msg.length() < 1) {
			msg = ErrorMsgHandler.getMessage(messages, billingError.status);
		}

		return msg;
	}

	// ***************************************
	// 모듈류의 상점 부가 기능 메소드
	// ***************************************
	public void addShopHandler(String name , BillingShopApiHandler handler) {
		shopHandlers.put(name, handler);
	}

	public BillingShopApiHandler getShopHandler(String type) {
		return shopHandlers.get(type);
	}



	/**
	 * purchaseStart opens progress here, and the result methods and onDestroyContext close it
	 * through stopProgress.
	 */
	public void startProgress(Context context, String message) {
		DialogHelper.startProgress(context, message);
	}

	public void stopProgress() {
		DialogHelper.stopProgress();
	}

}
