/*
 * Drives in-app ticket purchases along two payment routes: the Google billing library and an SBPS
 * web payment. A singleton owns billing setup, and a family of serializable PurchaseAction state
 * machines runs each purchase. requestPurchase fetches the premium product when none is given,
 * lets the user pick a payment method, then builds a GooglePurchaseAction or PurchaseActionSBPS;
 * requestTicketGradeChange builds a GradeChangePurchaseAction directly. Each action steps through
 * its Status values with nextStage: it reserves an order on the server, runs the store-specific
 * purchase, shows a completion message, sends analytics and finally hands a PurchaseResult to its
 * PurchaseListener. handleError maps server errors to dialogs, and GoogleShopApiHandler turns the
 * reserved order id into a confirm URL.
 */
package com.linecorp.linemusic.android.framework.purchase;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragmentActivity;
import com.linecorp.linemusic.android.app.Environments;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.app.concurrent.ExecutorPool;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.contents.dialog.AlertMessageDialogFragment;
import com.linecorp.linemusic.android.contents.familyplan.FamilyPlanMemberManagementFragment;
import com.linecorp.linemusic.android.contents.familyplan.FamilyPlanMemberSelectFragment;
import com.linecorp.linemusic.android.contents.settings.OneOnOneInquiryFragment;
import com.linecorp.linemusic.android.contents.settings.StudentVerificationFragment;
import com.linecorp.linemusic.android.contents.shop.PaymentMethodSelectFragment;
import com.linecorp.linemusic.android.contents.shop.SBPSPaymentFragment;
import com.linecorp.linemusic.android.contents.shop.SBPSResultFragment;
import com.linecorp.linemusic.android.framework.account.UserHelper;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.framework.analysis.ADJUSTManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.framework.analysis.FaceBookADVManager;
import com.linecorp.linemusic.android.framework.analysis.MATManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.helper.ManifestHelper;
import com.linecorp.linemusic.android.helper.PurchaseHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ToastHelper;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.http.api.ApiAccess;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.io.http.api.ApiResponseException;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.model.SimpleValue;
import com.linecorp.linemusic.android.model.SimpleValueResponse;
import com.linecorp.linemusic.android.model.purchase.PurchaseCompleted;
import com.linecorp.linemusic.android.model.purchase.PurchaseCompletedResponse;
import com.linecorp.linemusic.android.model.ticket.ActiveTicket;
import com.linecorp.linemusic.android.model.ticket.ConsumptionType;
import com.linecorp.linemusic.android.model.ticket.GradeChangeReserveResult;
import com.linecorp.linemusic.android.model.ticket.GradeChangeReserveResultResponse;
import com.linecorp.linemusic.android.model.ticket.PaymentMethod;
import com.linecorp.linemusic.android.model.ticket.Product;
import com.linecorp.linemusic.android.model.ticket.ProductInfo;
import com.linecorp.linemusic.android.model.ticket.ProductResponse;
import com.linecorp.linemusic.android.model.ticket.Reserve;
import com.linecorp.linemusic.android.model.ticket.ReserveResult;
import com.linecorp.linemusic.android.model.ticket.ReserveResultResponse;
import com.linecorp.linemusic.android.model.ticket.StoreType;
import com.linecorp.linemusic.android.model.track.PaymentMethodResponse;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;

import jp.quatenex.common.android.billing.BillingConfig;
import jp.quatenex.common.android.billing.BillingListener;
import jp.quatenex.common.android.billing.BillingResult;
import jp.quatenex.common.android.billing.BillingShopApiHandler;
import jp.quatenex.common.android.billing.InAppBilling;
import jp.quatenex.common.android.billing.PG;
import jp.quatenex.common.android.billing.PurchaseInfo;
import jp.quatenex.common.android.billing.ReservationResult;
import jp.quatenex.common.android.billing.control.BillingManager;
import jp.quatenex.common.android.billing.google.BillingManagerGooglePlugin;
import jp.quatenex.common.android.billing.google.GoogleConfig;
import jp.quatenex.common.android.billing.google.iab3.GetPurchaseResult;
import jp.quatenex.common.android.billing.google.iab3.IabException;
import jp.quatenex.common.android.billing.google.iab3.IabHelper;
import jp.quatenex.common.android.billing.google.iab3.IabResult;
import jp.quatenex.common.android.billing.google.iab3.Purchase;
import jp.quatenex.common.android.billing.model.ProductType;
import jp.quatenex.common.android.billing.subscription.model.SubscriptionValidationListener;
import jp.quatenex.common.android.billing.subscription.model.SubscriptionValidationRequest;
import jp.quatenex.common.android.billing.subscription.model.SubscriptionValidationResult;

/**
 * Singleton built lazily through InstanceHolder. Its constructor sets up the billing library once,
 * while the Google plugin itself is initialized separately, on first use, by getBillingPlugin.
 */
@SuppressWarnings("ConstantConditions")
public final class PurchaseManager {

	public static final String TAG = "PurchaseManager";
	/**
	 * Return URL placed in the reservation by buildReserve only for SBPS actions; for Google
	 * actions the reserve's rurl stays null.
	 */
	public static final String SBPS_RURL = "linemusic://open?target=sbpsresultpage&cc=JP";

	// |-----------------------------------------------------------------------------------------------------------------
	// | Initialize
	// |-----------------------------------------------------------------------------------------------------------------

	static final class InstanceHolder {
		/**
		 * The JVM initializes this holder, and so runs the private constructor, only on the first
		 * getInstance call. Class initialization runs once even when several threads call
		 * getInstance together.
		 */
		private static final PurchaseManager instance = new PurchaseManager();
	}

	public static PurchaseManager getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * Sets the purchase request code and the debug flag, creates the Google plugin, then
	 * initializes the billing library with the application context and registers the shop handler
	 * and a failure log endpoint.
	 */
	private PurchaseManager() {

		JavaUtils.log(TAG, "PurchaseManager()");

		GoogleConfig.requestCodePurchase = 8001;

		BillingConfig.setDebug(false);

		BillingManagerGooglePlugin.create();
		Context context = MusicApplication.getContext();

		InAppBilling.initBilling(context);
		// This tag must stay equal to the one GooglePurchaseAction.onPurchase passes to
		// purchaseItem, or GoogleShopApiHandler is not the handler used for Google purchases.
		InAppBilling.setShopServer("googleshoptag", new GoogleShopApiHandler());
		InAppBilling.setFailLog(context, "https://billing-log.example/register/log");
	}

	/**
	 * Holds the return value of the last plugin init, not merely whether init was tried. A false
	 * result makes getBillingPlugin try again on its next call, and disposal clears it.
	 */
	private boolean pluginInitialized;
	/**
	 * Initializes the Google plugin against the shared BillingManager with the application
	 * context, so it does not depend on any activity being alive.
	 */
	public void initializePlugin() {
		JavaUtils.log(TAG, "initializePlugin()");
		Context context = MusicApplication.getContext();
		BillingManagerGooglePlugin plugin = (BillingManagerGooglePlugin) PG.GOOGLE.getPlugin();
		pluginInitialized = plugin.init(BillingManager.getInstance(), context);
		JavaUtils.print(TAG, "initializePlugin() - pluginInit: {0}", pluginInitialized);
	}
	/**
	 * Lazily initializes the plugin before returning it. Every caller in this file, the action
	 * classes included, gets the plugin through here.
	 */
	public BillingManagerGooglePlugin getBillingPlugin() {
		if (!pluginInitialized) {
			initializePlugin();
		}
		return (BillingManagerGooglePlugin) PG.GOOGLE.getPlugin();
	}

	/**
	 * Forwards every activity result to the plugin without filtering, initializing the plugin
	 * first if needed; the plugin receives the request code and decides what to do with it.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {

		BillingManagerGooglePlugin plugin = getBillingPlugin();
		plugin.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Skips validation when there is no foreground activity or it is finishing. Otherwise it asks
	 * the billing library to validate the given Google product with the default locale; the result
	 * is only logged, so callers get no feedback.
	 */
	public void validateIABSubscription(@NonNull String pid) {

		FragmentActivity activity = AbstractFragmentActivity.getForegroundActivity();
		if ((activity == null) || (activity.isFinishing())) {
			return;
		}

		SubscriptionValidationRequest request = new SubscriptionValidationRequest();
		request.locale = Locale.getDefault();
		request.pg = PG.GOOGLE;
		request.productIdentifier = pid;
		InAppBilling.validateSubscription(activity, new SubscriptionValidationListener() {

			@Override
			public void onValidationResult(SubscriptionValidationResult subscriptionValidationResult) {
				JavaUtils.log(TAG, "validationSubscription.onValidationResult() - subscriptionValidationResult: {0}", subscriptionValidationResult);
			}
		}, request);
	}

	/**
	 * Releases the library's context first, then disposes the IAB helper and clears
	 * pluginInitialized, so the next getBillingPlugin call runs initializePlugin again. Because
	 * getBillingPlugin initializes an uninitialized plugin, calling this before any purchase first
	 * initializes the plugin and then disposes it.
	 */
	public void disposal() {

		InAppBilling.onDestroyContext();

		BillingManagerGooglePlugin plugin = getBillingPlugin();
		if (plugin != null) {
			plugin.disposeIab();
			pluginInitialized = false;
		}
	}

	// |-----------------------------------------------------------------------------------------------------------------
	// | Request
	// |-----------------------------------------------------------------------------------------------------------------
	public static void getPaymentMethods(ProductInfo product, final DataProvider.OnResultListener<PaymentMethodResponse> listener) {

		// With a null product the method returns without calling the listener, so onResult, onFail
		// and onFinally are all skipped.
		if (product == null) {
			return;
		}

		// The request body carries only the product id, under the key id.
		Map<String, Object> map = new HashMap<String, Object>(1);
		map.put("id", product.getId());

		final ApiParam param = new ApiParam.Builder(ApiRaw.GET_PAYMENT_METHOD)
				.setContent(map)
				.create();

		// Wraps the caller's listener. A response with a non-null result is passed on as success,
		// while a null response or null result is turned into onFail with a NullPointerException;
		// onFinally is forwarded in either case.
		SimpleOnResultListener onResultListener = new SimpleOnResultListener() {

			@Override
			public void onResult(DataParam dataParam, @Nullable Object responseObject) {
				handleResponse(dataParam, (PaymentMethodResponse) responseObject);
			}

			public void handleResponse(DataParam dataParam, @Nullable PaymentMethodResponse response) {

				super.onResult(dataParam, response);

				if ((response != null) && (response.result != null)) {

					if (listener != null) {
						listener.onResult(dataParam, response);
					}
					return;
				}

				onFail(dataParam, new NullPointerException("Null result"));
			}

			@Override
			public void onFail(DataParam dataParam, @NonNull Exception e) {
				super.onFail(dataParam, e);

				if (listener != null) {
					listener.onFail(dataParam, e);
				}
			}

			@Override
			public void onFinally(DataParam dataParam) {

				super.onFinally(dataParam);

				if (listener != null) {
					listener.onFinally(dataParam);
				}
			}
		};

		// Progress is shown on the current foreground activity rather than on one the caller
		// supplies, using the transparent progress style.
		DataProvider.ProgressParam progressParam = new DataProvider.ProgressParam(AppHelper.getForegroundActivity(),
				null,
				false,
				R.style.MusicProgressTransparentTheme);

		DataProvider.query(new ApiAccess(), param, onResultListener, progressParam, null);
	}

	/**
	 * Opens the payment method screen for the product. When productInfo is null, the premium
	 * product is fetched first and the screen opens only after it arrives. A null activity ends
	 * the call without touching the listener.
	 */
	public void requestPurchase(final FragmentActivity activity, ProductInfo productInfo, final PurchaseListener purchaseListener, boolean shouldPopStack) {

		if (activity == null) {
			return;
		}

		// The selection callback reads parameter.mProductInfo when the user picks a method, not
		// when the callback is built, so it sees the product filled in later by the premium
		// product query.
		final PaymentMethodSelectFragment.Parameter parameter = new PaymentMethodSelectFragment.Parameter();
		parameter.mPurchaseListener = purchaseListener;
		parameter.mOnSelectPaymentListener = new PaymentMethodSelectFragment.OnSelectPaymentListener() {
			@Override
			public void onSelect(PaymentMethod paymentMethod) {

				// A null method is ignored, and no action starts.
				if (paymentMethod == null) {
					return;
				}

				// Only the exact id GOOGLE routes to the Google billing action; any other id, an
				// unknown one included, goes to the SBPS web payment action.
				PurchaseAction action;
				if ("GOOGLE".equals(paymentMethod.id)) {
					action = new GooglePurchaseAction(activity, parameter.mProductInfo, parameter.mPurchaseListener);
				} else {
					action = new PurchaseActionSBPS(activity, parameter.mProductInfo, parameter.mPurchaseListener);
				}

				// The payment method must be set before startAction, because buildReserve reads
				// its id during the Reserve stage.
				action.setPaymentMethod(paymentMethod);
				action.startAction();
			}
		};

		if (shouldPopStack) {
			parameter.shouldPopStack = true;
		} else {
			parameter.shouldPopStack = false;
		}

		if (productInfo != null) {

			parameter.mProductInfo = productInfo;
			PaymentMethodSelectFragment.startFragment(activity, parameter);

		} else {

			// If the premium product query returns no product, onFail is called with a
			// NullPointerException and the payment method screen never opens.
			queryPremiumProduct(activity, new SimpleOnResultListener() {

				@Override
				public void onResult(DataParam dataParam, Object responseObject) {
					handleResponse(dataParam, (ProductResponse) responseObject);
				}

				public void handleResponse(DataParam dataParam, ProductResponse response) {

					super.onResult(dataParam, response);

					Product product = (response == null) ? null : response.result;
					if (product == null) {
						onFail(dataParam, new NullPointerException());
						return;
					}

					parameter.mProductInfo = product;

					PaymentMethodSelectFragment.startFragment(activity, parameter);
				}
			});
		}
	}

	/**
	 * Only the GOOGLE store type starts an action; for any other store type nothing happens and
	 * purchaseListener is never called. The action starts with no product, because the
	 * grade-change reservation supplies both the new and the current product.
	 */
	public void requestTicketGradeChange(final FragmentActivity activity, StoreType storeType, final PurchaseListener purchaseListener) {

		if (activity == null) {
			return;
		}

		PurchaseAction action = null;
		switch (storeType) {

			case GOOGLE:
				action = new GradeChangePurchaseAction(activity, null, purchaseListener);
				break;
		}

		if (action != null) {
			action.startAction();
		}
	}

	/**
	 * Queries the premium product on the A_H host with all errors skipped, showing progress on the
	 * given activity. Results and failures go straight to the caller's listener.
	 */
	private void queryPremiumProduct(FragmentActivity activity, final DataProvider.OnResultListener<ProductResponse> listener) {

		final ApiParam param = new ApiParam.Builder(ApiRaw.GET_PREMIUM_PRODUCT)
				.setHost(Environments.A_H)
				.setAllErrorSkip(true)
                .setActivity(activity)
				.create();

		DataProvider.ProgressParam progressParam = new DataProvider.ProgressParam(activity, null, false, R.style.MusicProgressTheme);

		DataProvider.query(new ApiAccess(), param, listener, progressParam, null);
	}

	/**
	 * Receives the final PurchaseResult from onFinally. The confirmation paths in
	 * showPurchaseCompletedMessage may also call it with isSuccessConfirmed set, so an
	 * implementation can be called more than once for one action.
	 */
	public interface PurchaseListener {

		void onResult(PurchaseResult result);

	}

	// |-----------------------------------------------------------------------------------------------------------------
	// | Classes
	// |-----------------------------------------------------------------------------------------------------------------

	public enum PurchaseType {
		/**
		 * Values stored through setPurchaseType; the flow in this file does not branch on them.
		 */
		Normal,
		PremiumUpgrade,
		NFT
	}

	/**
	 * Purchase flow, advanced stage by stage through {@link #nextStage()}:
	 * <pre>
	 * Init -> PreReserve -> Reserve -> PostReserve -> PrePurchase -> Purchase -> PostPurchase -> Success
	 * </pre>
	 * Cancel and Error end the flow as well.
	 */
	public abstract static class PurchaseAction implements Serializable {

		private static final long serialVersionUID = -1273799525886919864L;

		//-----------------------------------------------------------------------------------------
		// Enums
		//-----------------------------------------------------------------------------------------

		@SuppressWarnings("PointlessBooleanExpression")
		public enum Status {
			/**
			 * Success, Cancel and Error are terminal: advanceStage moves no further from them and
			 * only calls onFinally.
			 */
			Init,
			PreReserve,
			Reserve,
			PostReserve,
			PrePurchase,
			Purchase,
			PostPurchase,
			Success,
			Cancel,
			Error
		}

		//-----------------------------------------------------------------------------------------
		// Members
		//-----------------------------------------------------------------------------------------

		public static final String SBPS_POSTFIX = "_sbps";

		private PurchaseType purchaseType;
		private Status status;

		/**
		 * The user and order ids come from the reservation response. lastStoreOrderId comes from
		 * the Google inventory query and is empty when no matching subscription exists.
		 */
		private String userId;
		private String orderId;
		private String lastStoreOrderId;
		private String itemId;
		private String productId;
		private String price;
		private String priceWithSymbol;
		private String currencyCode;
		private String matLabel;
		/**
		 * Id of the product being replaced in a grade change; when it is set, GooglePurchaseAction
		 * passes it as the old SKU.
		 */
		private String obsoleteProductId;

		/**
		 * Decides the Google product type: subscription products are bought as non-consumable
		 * subscriptions, other products as consumable in-app items.
		 */
		private boolean subscription;
		/**
		 * When the Google inventory query fails, a new free trial product stops the purchase,
		 * while any other product continues.
		 */
		private boolean newFreeTrial;

		/**
		 * Must be set before the Reserve stage, where buildReserve reads its id.
		 */
		public PaymentMethod mPaymentMethod;

		/**
		 * Created in the constructor and never replaced, so getPurchaseResult can promise a
		 * non-null value. Ticket title, consumption type and order id are stored on it directly,
		 * so the listener sees them.
		 */
		private PurchaseResult purchaseResult;

		//-----------------------------------------------------------------------------------------
		// Members - Transient
		//-----------------------------------------------------------------------------------------

		private transient WeakReference<FragmentActivity> activityRef;
		/**
		 * The activity reference and the listener are both transient, so an action restored from
		 * serialization has neither. getActivity then returns null, and onFinally skips the
		 * callback.
		 */
		private transient PurchaseListener purchaseListener;

		//-----------------------------------------------------------------------------------------
		// Initialize
		//-----------------------------------------------------------------------------------------

		public PurchaseAction(FragmentActivity activity, ProductInfo productInfo, PurchaseListener listener) {

			// Every new action starts at Init with a default result of Success, which later steps
			// overwrite on cancel or failure.
			status = Status.Init;
			purchaseResult = new PurchaseResult();
			activityRef = new WeakReference<>(activity);

			// A null product leaves the product fields empty; GradeChangePurchaseAction depends on
			// this and fills them in after its reservation.
			setProductInfo(productInfo);

			purchaseListener = listener;
		}

		//-----------------------------------------------------------------------------------------
		// Methods
		//-----------------------------------------------------------------------------------------

		public PurchaseType getPurchaseType() {
			return purchaseType;
		}

		public void setPurchaseType(PurchaseType type) {
			purchaseType = type;
		}

		public abstract boolean isSBPS();

		public abstract String getAppStoreCode();

		/**
		 * Copies the product into this action. A null product is ignored, so earlier values stay.
		 * Title and consumption type go into purchaseResult rather than into fields.
		 */
		public void setProductInfo(ProductInfo product) {

			if (product == null) {
				return;
			}

			setItemId(product.getId());
			setProductId(product.getProductId());
			setPrice(product.getPrice());
			setPriceWithSymbol(product.getPriceWithSymbol());
			setSubscription(product.isSubscription());
			setNewFreeTrial(product.isNewFreeTrial());
			setCurrencyCode(product.getCurrencyCode());

			setTicketTitle(product.getTitle());
			setConsumptionType(product.getConsumptionType());

			setMatLabel(product.getMatLabel());
		}

		/**
		 * Records only the product id of the product being replaced; null is ignored.
		 */
		public void setObsoleteProductInfo(ProductInfo product) {

			if (product == null) {
				return;
			}

			setObsoleteProductId(product.getProductId());
		}

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String getOrderId() {
			return orderId;
		}

		/**
		 * Mirrors the order id into purchaseResult, so listeners can read it without holding the
		 * action.
		 */
		public void setOrderId(String orderId) {
			this.orderId = orderId;
			this.purchaseResult.orderId = orderId;
		}

		public String getLastStoreOrderId() {
			return lastStoreOrderId;
		}

		public void setLastStoreOrderId(String orderId) {
			this.lastStoreOrderId = orderId;
		}

		public String getItemId() {
			return itemId;
		}

		public void setItemId(String itemId) {
			this.itemId = itemId;
		}

		public String getProductId() {
			return productId;
		}

		public void setProductId(String productId) {
			this.productId = productId;
		}

		public String getObsoleteProductId() {
			return obsoleteProductId;
		}

		public void setObsoleteProductId(String obsoleteProductId) {
			this.obsoleteProductId = obsoleteProductId;
		}

		public String getMatLabel() {
			return matLabel;
		}

		public void setMatLabel(String matLabel) {
			this.matLabel = matLabel;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public String getPriceWithSymbol() {
			return priceWithSymbol;
		}

		public void setPriceWithSymbol(String priceWithSymbol) {
			this.priceWithSymbol = priceWithSymbol;
		}

		public String getCurrencyCode() {
			return currencyCode;
		}

		public void setCurrencyCode(String currencyCode) {
			this.currencyCode = currencyCode;
		}

		/**
		 * Backed by purchaseResult, like the ticket title; showPurchaseCompleteDialog turns this
		 * string into a ConsumptionType with typeOf.
		 */
		public String getConsumptionType() {
			return purchaseResult.consumptionType;
		}

		public void setConsumptionType(String consumptionType) {
			purchaseResult.consumptionType = consumptionType;
		}

		public String getTicketTitle() {
			return purchaseResult.ticketTitle;
		}

		public void setTicketTitle(String ticketTitle) {
			purchaseResult.ticketTitle = ticketTitle;
		}

		public boolean isSubscription() {
			return subscription;
		}

		public void setSubscription(boolean subscription) {
			this.subscription = subscription;
		}

		public boolean isNewFreeTrial() {
			return newFreeTrial;
		}

		public void setNewFreeTrial(boolean newFreeTrial) {
			this.newFreeTrial = newFreeTrial;
		}

		public void setPaymentMethod(PaymentMethod paymentMethod) {
			mPaymentMethod = paymentMethod;
		}

		public PaymentMethod getPaymentMethod() {
			return mPaymentMethod;
		}

		/**
		 * Set just before the listener is called from the completion message dialogs.
		 */
		public void setSuccessConfirmed(boolean enable) {
			purchaseResult.isSuccessConfirmed = enable;
		}

		/**
		 * Set by the SBPS email check when it opens the result page because no email is
		 * registered.
		 */
		public void setEmaiRegisterPageShown(boolean shown) {
			purchaseResult.isEmailRegisterPageShown = shown;
		}

		/**
		 * All stage changes go through here. Hooks call it when their work is done, including from
		 * callbacks and background threads.
		 */
		public void nextStage() {

			MainThreadExecutor.dispatchRunnableOnActivity(getActivity(), new Runnable() {
				@Override
				public void run() {
					advanceStage();
				}
			});
		}

		/**
		 * Moves exactly one step. The status is set before the hook runs, so a hook that reads
		 * getStatus sees its own stage. Example: from PrePurchase, status becomes Purchase and
		 * onPurchase runs; the flow then waits until onPurchase, directly or through a callback,
		 * calls nextStage.
		 */
		private void advanceStage() {

			switch (status) {

				case Init:
					status = Status.PreReserve;
					onPreReserve();
					break;

				case PreReserve:
					status = Status.Reserve;
					onReserve();
					break;

				case Reserve:
					status = Status.PostReserve;
					onPostReserve();
					break;

				case PostReserve:
					status = Status.PrePurchase;
					onPrePurchase();
					break;

				case PrePurchase:
					status = Status.Purchase;
					onPurchase();
					break;

				case Purchase:
					status = Status.PostPurchase;
					onPostPurchase();
					break;

				case PostPurchase:
					status = Status.Success;
					onSuccess();
					break;

				// Done something.
				case Success:
				case Cancel:
				case Error:
					// A terminal status is left unchanged, so calling nextStage again after
					// onFinally calls onFinally again.
					onFinally();
					break;
			}
		}

		/**
		 * The default hooks for PreReserve, PostReserve, PrePurchase, Purchase and PostPurchase
		 * just advance; subclasses override the ones where real work happens.
		 */
		public void onPreReserve() {
			nextStage();
		}

		public void onPostReserve() {
			nextStage();
		}

		/**
		 * Reserve does not advance by itself; requestReserve calls nextStage only after the server
		 * returns an order.
		 */
		public void onReserve() {
			requestReserve();
		}

		public void onPrePurchase() {
			nextStage();
		}

		public void onPurchase() {
			nextStage();
		}

		public void onPostPurchase() {
			nextStage();
		}

		/**
		 * Runs after PostPurchase. For a Success result it refreshes the profile, shows the
		 * completion message and sends analytics; for any other result it shows result.msg. Either
		 * way it then advances, and from Success that calls onFinally and so the listener. A
		 * subclass that overrides it must call super, or the listener is never reached.
		 */
		@CallSuper
		public void onSuccess() {

			PurchaseResult result = this.purchaseResult;
			if (result == null) {
				onError(true);
				return;
			}

			JavaUtils.log(TAG, "onSuccess() - result: {0}, error: {1}, returnParam: {2}", result.result, result.msg, result.returnValue);

			switch (result.result) {

				case Success:

					// Refresh user information.
					UserHelper.requestProfile(null, true, null);

					// The completion message may call the listener itself once the user confirms,
					// separately from the call that onFinally makes.
					showPurchaseCompletedMessage();

					MATManager matManager = MATManager.getInstance();
					ADJUSTManager adjustManager = ADJUSTManager.getInstance();

					// 구입 이벤트
					double currencyValue = Double.valueOf(getPrice());
					// The price is parsed above, before this check, so parsing happens even
					// without a label. Analytics are sent only when a matLabel exists, and the
					// same value goes in as both amounts.
					if (getMatLabel() != null) {

						// Example: the label premium on an action whose store code equals the SBPS
						// store code is sent as premium_sbps; a Google action sends premium
						// unchanged.
						String mat = getMatLabel() +
								(getAppStoreCode().equals(StoreType.SBPS.appStoreCode) ? SBPS_POSTFIX : "");
						matManager.handlePurchase(
								getUserId(),
								getOrderId(),
								mat,
								currencyValue,
								currencyValue,
								getCurrencyCode());

						adjustManager.handleAdjustEvent(mat);
						
						// Facebook purchase event
						FaceBookADVManager.getInstance().sendPurchaseEvent(getCurrencyCode(), currencyValue);
					}

					break;

				default:
					// A non-success result reaching this stage only shows its message, with no
					// analytics and no profile refresh.
					AlertDialogHelper.showConfirmDialog(getActivity(), null, result.msg, false);
					break;
			}

			nextStage();
		}

		/**
		 * Chooses between a server message and a local one. Without an order id, or when the
		 * manifest turns off ticket event messages, the local dialog is shown at once. Otherwise
		 * the server is asked for a message for this order and store, and a failure or an empty
		 * response falls back to the local dialog.
		 */
		private void showPurchaseCompletedMessage() {

			// Ticket and subscription state are captured before the request, so the fallback
			// dialog judges the user's state as it was when this method ran.
			UserManager userManager = UserManager.getInstance();
			final ActiveTicket currentTicket = userManager.getActiveTicket();
			final boolean isPlanUser = userManager.isOnSubscription();

			final FragmentActivity activity = getActivity();
			final String orderId = getOrderId();
			final String ticketType = getConsumptionType();
			final String ticketTitle = getTicketTitle();
			final String storeCode = getAppStoreCode();

			if (activity == null) {
				return;
			}

			if (TextUtils.isEmpty(orderId)
				|| !ManifestHelper.getUseTicketEventMessage()) {

				showPurchaseCompleteDialog(activity, currentTicket, isPlanUser, ticketType, ticketTitle);
				return;
			}

			final ApiParam param = new ApiParam.Builder(ApiRaw.GET_USER_PURCHASE_COMPLETED)
					.setQuery(orderId, storeCode)
					.setAllErrorSkip(true)
					.setActivity(activity)
					.create();

			final SimpleOnResultListener onResultListener = new SimpleOnResultListener() {
				@Override
				public void onResult(DataParam dataParam, @Nullable Object responseObject) {
					handleResponse(dataParam, (PurchaseCompletedResponse) responseObject);
				}

				public void handleResponse(DataParam dataParam, @Nullable PurchaseCompletedResponse responseObject) {
					super.onResult(dataParam, responseObject);
					PurchaseCompleted message = (responseObject != null) ? responseObject.result : null;
					if (message != null) {
						String title = message.title;
						String msgTxt = message.message;

						// For a family plan the listener is called immediately, before the user
						// answers the invite dialog, and the method returns without showing the
						// plain confirm dialog.
						if (message.familyPlan) {

							if (purchaseListener != null) {
								setSuccessConfirmed(true);
								purchaseListener.onResult(purchaseResult);
							}

							AnalysisManager.event("v3_InviteMembersPopup", "v3_DisplayPopup");

							// Both buttons log an analytics event; only the positive one opens
							// family member selection.
							AlertDialogHelper.showChoiceDialog(activity, new AlertDialogHelper.OnDialogButtonClickListener() {
										@Override
										public boolean onClickPositive(@NonNull DialogInterface dialog) {
											AnalysisManager.event("v3_InviteMembersPopup", "v3_Invite");
											FamilyPlanMemberSelectFragment.startFragment(activity, true, "v3_ShopMain");
											return false;
										}

										@Override
										public boolean onClickNegative(@NonNull DialogInterface dialog) {

											AnalysisManager.event("v3_InviteMembersPopup", "v3_Skip");

											return false;
										}
									},
									R.string.button_invite_friends, R.string.later, title, msgTxt);
							return;
						}

						// For any other server message, the listener is called only when the user
						// taps the confirm button.
						AlertDialogHelper.showConfirmDialog(activity, title, msgTxt, false, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								dialog.dismiss();

								if (purchaseListener != null) {
									setSuccessConfirmed(true);
									purchaseListener.onResult(purchaseResult);
								}
							}
						});

						return;
					}
					// A response without a message falls back to the local dialog.
					showPurchaseCompleteDialog(activity, currentTicket, isPlanUser, ticketType, ticketTitle);
				}

				// A failure only logs and falls back. It does not go through handleError, so a
				// failed message lookup never marks the purchase as failed.
				@Override
				public void onFail(DataParam dataParam, @NonNull Exception e) {
					JavaUtils.log(TAG, "Ticket Message fail : {0}", e != null ? e.toString() : "null");
					showPurchaseCompleteDialog(activity, currentTicket, isPlanUser, ticketType, ticketTitle);
				}
			};

			DataProvider.query(new ApiAccess(), param, onResultListener, null, null);
		}

		/**
		 * Picks message and title from the user's state. Example: a subscription user with no
		 * ticket who buys an UNLIMITED ticket gets the premium message with no title. A user with
		 * any other active ticket gets the next-use title and message. With no ticket, TIMED and
		 * UNLIMITED get their own formatted messages, and any other type gets none, so no dialog
		 * appears.
		 */
		private void showPurchaseCompleteDialog(FragmentActivity activity, ActiveTicket ticket, boolean isPlanUser,
												@NonNull String ticketType, @NonNull String ticketTitle) {
			if (activity == null) {
				return;
			}

			String msgTxt = null;
			String title = null;

			ConsumptionType type = ConsumptionType.typeOf(ticketType);
			if (isPlanUser
					&& ((ticket == null) || ConsumptionType.TIMED.code.equals(ticket.consumptionType))
					&& (type == ConsumptionType.UNLIMITED)) {
				// Subscription user with no ticket or a timed ticket bought an unlimited one.
				msgTxt = ResourceHelper.getString(R.string.alert_message_premium_purchase_complete);

			} else if (ticket != null) {
				msgTxt = ResourceHelper.getString(R.string.alert_message_purchase_complete_next_use);
				title = ResourceHelper.getString(R.string.alert_title_purchase_complete_next_use);
			} else {

				switch (type) {

					case TIMED: {
						msgTxt = ResourceHelper.getString(R.string.alert_message_30_hour_purchase_complete);
						// The ticket title is formatted into the resource text.
						msgTxt = MessageUtils.format(msgTxt, ticketTitle);
						title = ResourceHelper.getString(R.string.alert_title_30_hour_purchase_complete);
						break;
					}

					case UNLIMITED: {
						msgTxt = ResourceHelper.getString(R.string.alert_message_30_day_purchase_complete);
						msgTxt = MessageUtils.format(msgTxt, ticketTitle);
						title = ResourceHelper.getString(R.string.alert_title_30_day_purchase_complete);
						break;
					}
				}
			}

			// No message means no dialog; this covers consumption types other than TIMED and
			// UNLIMITED.
			if (TextUtils.isEmpty(msgTxt)) {
				return;
			}

			// The dialog type depends only on whether a title was chosen above.
			AlertMessageDialogFragment dialog = new AlertMessageDialogFragment.Builder(activity, false)
					.setType((title == null) ? 9 : 3)
					.setTitle(title)
					.setMessage(msgTxt)
					.setPositiveButton(R.string.ok, null)
					.create();

			if (dialog != null) {
				dialog.show(activity);
			}
		}

		/**
		 * Marks the action as failed and advances, so onFinally hands the result to the listener.
		 * TicketError results get a dialog that offers the one-on-one inquiry screen. For other
		 * results, canFinish decides whether a generic dialog shows result.msg or a
		 * temporary-error text; handleError passes false because it has already shown its own
		 * message. The result type is not changed here, so handleBillingResult sets Error itself
		 * first.
		 */
		public void onError(boolean canFinish) {

			status = Status.Error;

			switch (purchaseResult.result) {

				case TicketError: {
					AlertDialogHelper.showChoiceDialog(getActivity(),
													   new AlertDialogHelper.OnDialogButtonClickListener() {

										@Override
										public boolean onClickPositive(@NonNull DialogInterface dialog) {

											dialog.dismiss();

											OneOnOneInquiryFragment.startFragment(PurchaseAction.this.getActivity());
											return true;
										}

										@Override
										public boolean onClickNegative(@NonNull DialogInterface dialog) {

											dialog.dismiss();

											return true;
										}
								},
							R.string.button_sbps_ticket_error_cs,
							R.string.ok,
							ResourceHelper.getString(R.string.popup_sbps_ticket_error_title),
							ResourceHelper.getString(R.string.popup_sbps_ticket_error_text));
					break;
				}

				default: {

					if (canFinish) {

						String error = (purchaseResult.msg != null) ? purchaseResult.msg
								: ResourceHelper.getString(R.string.toast_error_temporary);

						AlertDialogHelper.showConfirmDialog(getActivity(), null, error, true);
					}
					break;
				}
			}

			// From Error, nextStage only calls onFinally.
			nextStage();
		}

		public void onFinally() {

			if (purchaseListener != null) {
				purchaseListener.onResult(purchaseResult);
			}
		}

		/**
		 * Sets Cancelled and advances to onFinally; no dialog is shown.
		 */
		public void onCancel() {

			status = Status.Cancel;
			purchaseResult.result = PurchaseResult.ResultType.Cancelled;

			nextStage();
		}

		public Status getStatus() {
			return status;
		}

		/**
		 * Resets to Init and advances, so the first hook to run is onPreReserve. Calling it again
		 * restarts the flow but keeps ids and results already stored.
		 */
		public void startAction() {

			status = Status.Init;
			nextStage();
		}

		/**
		 * Null once the activity has been garbage collected, or after deserialization has left
		 * activityRef null.
		 */
		public FragmentActivity getActivity() {
			return (activityRef != null) ? activityRef.get() : null;
		}

		@Nonnull
		public PurchaseResult getPurchaseResult() {
			return purchaseResult;
		}

		//-----------------------------------------------------------------------------------------
		// Methods - Helpers
		//-----------------------------------------------------------------------------------------

		private Reserve buildReserve() {

			// Builds the reservation body from the product fields. Only SBPS actions send a return
			// URL, and mPaymentMethod must already be set.
			Reserve reserve = new Reserve();
			reserve.currencyCode = getCurrencyCode();
			reserve.price = getPrice();
			reserve.productId = getProductId();
			reserve.appStoreCode = getAppStoreCode();
			reserve.lastStoreOrderId = getLastStoreOrderId();
			reserve.rurl = isSBPS() ? SBPS_RURL : null;
			reserve.paymentMethod = mPaymentMethod.id;
			reserve.itemId = getItemId();

			return reserve;
		}

		/**
		 * Maps a failed request to the UI by error type, and the first match wins. Retryable
		 * errors offer a retry and skip onError. The listed ticket, student, family and
		 * account-hold errors get their own dialogs, other API errors show the server message, and
		 * anything else shows a toast. Every branch except retry ends in onError(false), so the
		 * listener is still called. Example: a retryable IP-restricted error gets the
		 * restricted-country title on its retry dialog.
		 */
		protected void handleError(Exception exception) {

			ErrorType errorType = ExceptionHelper.getErrorType(exception);

			boolean canFinish = true;
			boolean needRetry = ErrorType.isNeedRetry(errorType);

			if (needRetry) {
				// Confirm retry.

				String title = (errorType == ErrorType.USER_IP_NOT_ACCESSIBLE)?
						ResourceHelper.getString(R.string.alert_title_restrict_country) : null;

				String message = exception.getMessage();
				retryReservation(title, message);
				canFinish = false;

			} else if (errorType == ErrorType.MY_TICKET_EXCEED_BUYABLE_TICKET) {
				// 구매한도 초과

				String message = exception.getMessage();
				AlertDialogHelper.showConfirmDialog(getActivity(), null, message, false, null);

			} else if (errorType == ErrorType.MY_TICKET_NOT_STUDENT) {
				// 재증빙

				DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();

						// Casts the activity to StackableAccessible; the current screen is popped
						// before the student verification screen opens in shop mode.
						AppHelper.popStack((Stackable.StackableAccessible) getActivity(), false);

						StudentVerificationFragment.startFragment(
								getActivity(),
								StudentVerificationFragment.LaunchMode.SHOP);
					}
				};

				AlertDialogHelper.showStudentReConfirmAlert(getActivity(), onClickListener);

			} else if ((errorType == ErrorType.TICKET_PURCHASE_FAILURE_FAMILY_OWNER)
					|| (errorType == ErrorType.TICKET_PURCHASE_FAILURE_FAMILY_MEMBER)) {

				String message = ExceptionHelper.getMessage(exception);

				AlertDialogHelper.showChoiceDialog(getActivity(), new AlertDialogHelper.OnDialogButtonClickListener() {

										@Override
										public boolean onClickPositive(@NonNull DialogInterface dialog) {

											FamilyPlanMemberManagementFragment.startFragment(getActivity());

											return false;
										}

										@Override
										public boolean onClickNegative(@NonNull DialogInterface dialog) {

											return false;
										}
								},
								R.string.button_member_setting, R.string.cancel, null, message);

			} else if (errorType == ErrorType.TICKET_CAN_NOT_PURCHASE_ACCOUNT_HOLD) {
				// Account hold.
				PurchaseHelper.showPurchaseAccountHoldDialog(getActivity());

			} else if (exception instanceof ApiResponseException) {

				String message = ExceptionHelper.getMessage(exception);
				AlertDialogHelper.showConfirmDialog(getActivity(), null, message, false, null);

			} else {
				ToastHelper.show(exception);
			}

			if (canFinish) {
				onError(false);
			}
		}

		/**
		 * Without an activity, the flow ends through onError(true). Retry resets status to Init
		 * and calls onPreReserve directly instead of startAction. Declining finishes the activity
		 * and ends the flow with onError(false).
		 */
		protected void retryReservation(String title, String message){

			final FragmentActivity activity = getActivity();
			if (activity == null) {
				JavaUtils.log(TAG, "requestReservationPurchase().retryReservation() - FragmentActivity activity is null or background.");
				onError(true);
				return;
			}

			AlertDialogHelper.showRetry(activity, new AlertDialogHelper.OnDialogClickListener() {

				@Override
				public boolean onClickPositive() {

					// Init
					status = Status.Init;
					onPreReserve();
					return true;
				}

				@Override
				public boolean onClickNegative() {

					if (activity != null) {
						activity.finish();
					}

					onError(false);
					return true;
				}
			}, title, message);
		}

		/**
		 * Posts the reservation to the B_H host with all errors skipped and a progress indicator.
		 * A ReserveResultResponse with a result stores the user and order ids and advances to
		 * PostReserve; a missing result becomes onFail, and so handleError.
		 */
		private void requestReserve() {

			Reserve reserve = buildReserve();
			JavaUtils.print(TAG, "normalReserve() - onReserve: {0}", reserve);

			ApiParam param = new ApiParam.Builder(ApiRaw.POST_PRODUCT_RESERVATION).setHost(Environments.B_H)
					.setAllErrorSkip(true)
					.setActivity(getActivity())
					.setContent(reserve)
					.create();

			SimpleOnResultListener onResultListener = new SimpleOnResultListener() {

				@Override
				public void onResult(DataParam dataParam, Object responseObject) {

					// A response of any other type is ignored: the flow neither advances nor fails
					// and stays at Reserve.
					if (responseObject instanceof ReserveResultResponse) {

						ReserveResultResponse response = (ReserveResultResponse) responseObject;

						ReserveResult reserveResult = response.result;
						if (reserveResult == null) {
							onFail(dataParam, new NullPointerException("ReserveResult is invalid."));
							return;
						}

						JavaUtils.print(TAG, "normalReserve.onResult() - reserved. productId: {0}, orderId: {1}, userId: {2}",
								getProductId(), reserveResult.orderId, reserveResult.userId);

						// String.valueOf stores the ids as text, whatever their type in the
						// response.
						setUserId(String.valueOf(reserveResult.userId));
						setOrderId(String.valueOf(reserveResult.orderId));

						nextStage();
					}
				}

				@Override
				public void onFail(DataParam dataParam, @NonNull Exception e) {
					super.onFail(dataParam, e);
					handleError(e);
				}
			};

			DataProvider.ProgressParam progressParams = new DataProvider.ProgressParam(getActivity(), null, false);

			DataProvider.query(new ApiAccess(), param, onResultListener, progressParams, null);
		}
	}

	/**
	 * The result handed to the listener. It starts as Success and keeps that value until cancel, a
	 * billing failure or other code sets another type.
	 */
	public static class PurchaseResult implements Serializable {

		private static final long serialVersionUID = -7023764346302586318L;

		public ResultType result = ResultType.Success;
		public String msg;
		public String returnValue;
		public String orderId;
		public String ticketTitle;
		public String consumptionType;
		public boolean isSuccessConfirmed;
		public boolean isEmailRegisterPageShown;

		public enum ResultType {

			/**
			 * 결과 성공
			 */
			Success,

			/**
			 * 결과 취소
			 */
			Cancelled,

			/**
			 * 결과 티켓 에러
			 */
			TicketError,

			/**
			 * 결과 에러
			 */
			Error;
		}
	}

	/**
	 * SBPS route: the purchase stage opens a web payment screen with this action, and after the
	 * purchase the user's email is checked.
	 */
	public static class PurchaseActionSBPS extends PurchaseAction {

		private static final long serialVersionUID = 4552311363142459986L;

		//-----------------------------------------------------------------------------------------
		// Initialize
		//-----------------------------------------------------------------------------------------

		public PurchaseActionSBPS(FragmentActivity activity, ProductInfo item, PurchaseListener listener) {
			super(activity, item, listener);
		}

		@Override
		public boolean isSBPS() {
			return true;
		}

		//-----------------------------------------------------------------------------------------
		// Methods - Purchase
		//-----------------------------------------------------------------------------------------

		@Override
		public String getAppStoreCode() {
			// Returns the enum constant name, while onSuccess compares the store code against
			// StoreType.SBPS.appStoreCode when it picks the analytics suffix.
			return StoreType.SBPS.name();
		}

		/**
		 * The action is passed to the payment fragment, and nothing here advances it afterwards;
		 * the flow stays at Purchase until nextStage, onCancel or onError is next called on this
		 * action.
		 */
		@Override
		public void onPurchase() {
			// Open WebView.
			SBPSPaymentFragment.startFragment(getActivity(), this);
		}

		//-----------------------------------------------------------------------------------------
		// Methods - Validations
		//-----------------------------------------------------------------------------------------

		@Override
		public void onPostPurchase() {
			// Asks the server for the user's email. An empty or missing value marks the email page
			// as shown and opens the SBPS result page with the order id. The flow advances either
			// way; only a request failure goes to handleError.
			verifyEmail();
		}

		/**
		 * Verify user information.
		 */
		private void verifyEmail() {

			ApiParam param = new ApiParam.Builder(ApiRaw.GET_EMAIL).create();

			SimpleOnResultListener onResultListener = new SimpleOnResultListener() {

				@Override
				public void onResult(DataParam dataParam, @Nullable Object responseObject) {
					handleResponse(dataParam, (SimpleValueResponse) responseObject);
				}

				public void handleResponse(DataParam dataParam, @Nullable SimpleValueResponse responseObject) {
					super.onResult(dataParam, responseObject);

					boolean registeredEmail = ((responseObject != null) &&
							(responseObject.result != null) &&
							(!TextUtils.isEmpty(((SimpleValue) responseObject.result).value)));

					if (!registeredEmail) {
						setEmaiRegisterPageShown(true);

						// Launch SBPS invalid email page
						SBPSResultFragment.startFragment(getActivity(), getOrderId());
					}

					nextStage();
				}

				@Override
				public void onFail(DataParam dataParam, @NonNull Exception e) {
					super.onFail(dataParam, e);
					handleError(e);
				}
			};

			DataProvider.query(new ApiAccess(), param, onResultListener, null, null);
		}
	}

	/**
	 * Google billing route. Before reserving, it makes sure the IAB helper is set up and looks up
	 * the last store order for the same product. The purchase stage then hands the reserved order
	 * id to the billing library.
	 */
	static class GooglePurchaseAction extends PurchaseAction {

		//-----------------------------------------------------------------------------------------
		// Members
		//-----------------------------------------------------------------------------------------

		private static final long serialVersionUID = -3092058588927041152L;

		//-----------------------------------------------------------------------------------------
		// Initialize
		//-----------------------------------------------------------------------------------------

		GooglePurchaseAction(FragmentActivity activity, ProductInfo productInfo, PurchaseListener listener) {
			super(activity, productInfo, listener);
		}

		@Override
		public boolean isSBPS() {
			return false;
		}
		//-----------------------------------------------------------------------------------------
		// Methods
		//-----------------------------------------------------------------------------------------

		@Override
		public String getAppStoreCode() {
			return StoreType.GOOGLE.appStoreCode;
		}

		@Override
		public void onPreReserve() {
			checkIabSetup();
		}

		/**
		 * Without a helper, the flow ends with onError(true). If setup is not done, it runs setup
		 * and queries orders once setup finishes, whatever its IabResult says; otherwise it
		 * queries at once.
		 */
		protected void checkIabSetup() {

			BillingManagerGooglePlugin plugin = PurchaseManager.getInstance().getBillingPlugin();
			IabHelper iabHelper = (plugin == null) ? null : plugin.getIab3Helper();

			if (iabHelper == null) {

				onError(true);

			} else if (!iabHelper.isSetupDone()) {

				JavaUtils.print(TAG, "iabPurchase() - iabHelper.isSetupDone was false. try setupIAB.");

				plugin.setupIAB(getActivity(), new IabHelper.OnIabSetupFinishedListener() {

					@Override
					public void onIabSetupFinished(IabResult iabResult) {
						JavaUtils.print(TAG, "iabPurchase().onIabSetupFinished() - iabResult: {0}", iabResult);

						queryLastStoreOrderId();
					}
				});

			} else {
				queryLastStoreOrderId();
			}
		}

		/**
		 * Runs on the network executor because queryInventory blocks. The result decides whether
		 * the flow may go on and which lastStoreOrderId is sent with the reservation.
		 */
		protected void queryLastStoreOrderId() {

			ExecutorPool.NETWORK.execute(new Runnable() {

				@Override
				public void run() {

					// get last purchase

					GetPurchaseResult getPurchaseResult = null;

					BillingManagerGooglePlugin plugin = PurchaseManager.getInstance().getBillingPlugin();
					IabHelper iabHelper = (plugin == null) ? null : plugin.getIab3Helper();

					try {
						getPurchaseResult = iabHelper.queryInventory("subs");
						JavaUtils.log(TAG, "requestPurchase().NETWORK.run() - purchaseResult: {0}", getPurchaseResult);
					} catch (IabException e) {
						// ignored
						JavaUtils.eat(e);
					}

					boolean hasPurchase;

					boolean iabSuccess = (getPurchaseResult != null) && getPurchaseResult.isSuccessed();
					// A failed or missing inventory result blocks only new free trial products.
					// Example: the query throws and the product is a new free trial, so
					// hasPurchase is false and the flow ends with onError(true); the same failure
					// on a regular product continues.
					if (!iabSuccess) {
						hasPurchase = !isNewFreeTrial();
					} else {

						// The first owned purchase whose SKU equals this product id supplies the
						// order id. With no match the empty string is kept, and the flow continues
						// in either case.
						List<Purchase> purchases = getPurchaseResult.getPurchaseList();
						String lastStoreOrderId = "";

						// Check pid
						String pid = getProductId();
						// A null product id is compared as empty, which matches no purchase
						// because empty SKUs are skipped.
						if (pid == null) {
							pid = "";
						}

						for (Purchase purchase : purchases) {

							JavaUtils.log(TAG, "requestPurchase().NETWORK.run() - onPurchase: {0}", purchase);

							if ((purchase != null) &&
									(!TextUtils.isEmpty(purchase.getSku())) &&
									(pid.equals(purchase.getSku()))) {
								lastStoreOrderId = purchase.getOrderId();
								break;
							}
						}

						hasPurchase = true;
						setLastStoreOrderId(lastStoreOrderId);
					}

					if (hasPurchase) {

						// nextStage posts to the activity's main thread, so advancing from this
						// network thread is allowed. onError in the else branch is posted to the
						// main thread as well, since it shows a dialog.
						nextStage();
					} else {

						MainThreadExecutor.dispatchRunnableOnActivity(getActivity(), new Runnable() {
							@Override
							public void run() {
								onError(true);
							}
						});
					}
				}
			});
		}

		@Override
		public void onPurchase() {

			// Fills the billing request. The user hash is the reserved user id, and oldSkus holds
			// the obsolete product only when one was set, as in grade changes.
			PurchaseInfo purchaseInfo = new PurchaseInfo();
			purchaseInfo.pg = PG.GOOGLE;
			purchaseInfo.userHash = getUserId();
			purchaseInfo.productId = getProductId();
			purchaseInfo.locale = Locale.getDefault();

			String oldProductId = getObsoleteProductId();
			List<String> oldSkuList = null;
			if (oldProductId != null) {
				oldSkuList = new ArrayList<>(1);
				oldSkuList.add(oldProductId);
			}
			purchaseInfo.oldSkus = oldSkuList;

			// Subscriptions are bought as non-consumable items; in-app items are consumable.
			purchaseInfo.productType = isSubscription() ? ProductType.SUBSCRIPTION : ProductType.INAPP;
			purchaseInfo.consumable = !isSubscription();

			// Put order id.
			purchaseInfo.apiParam.put("reservekeyorderid", getOrderId());

			// The order id put into apiParam is what GoogleShopApiHandler.reservePurchase reads
			// back, and the shop tag matches the handler registered in the constructor.
			InAppBilling.purchaseItem(getActivity(), billingListener, "googleshoptag", purchaseInfo);
		}

		/**
		 * Receives the billing outcome and writes it into the shared purchaseResult.
		 */
		BillingListener billingListener = new BillingListener() {

			@Override
			public void onPurchaseResult(BillingResult billingResult) {
				PurchaseResult purchaseResult = getPurchaseResult();
				handleBillingResult(purchaseResult, billingResult);
			}
		};

		/**
		 * A null billing result becomes Error with msg left untouched. Otherwise success or
		 * failure is copied, along with the error message, the return parameter and the reserved
		 * order id. Success advances to PostPurchase; anything else ends through onError(true),
		 * which shows the message.
		 */
		private void handleBillingResult(PurchaseResult purchaseResult, BillingResult billingResult) {
			if (billingResult == null) {
				purchaseResult.result = PurchaseResult.ResultType.Error;
			} else {
				purchaseResult.result = (billingResult.result) ? PurchaseResult.ResultType.Success : PurchaseResult.ResultType.Error;
				purchaseResult.msg = (!billingResult.result) ? ExceptionHelper.getMessage(billingResult.error) : null;
				purchaseResult.returnValue = billingResult.returnParam;

				purchaseResult.orderId = getOrderId();
			}

			if (purchaseResult.result == PurchaseResult.ResultType.Success) {
				nextStage();
			} else {
				onError(true);
			}
		}
	}

	/**
	 * Grade-change variant of the Google route. Only the reservation differs: it calls the
	 * grade-change endpoint, which supplies both the new and the current product.
	 */
	static class GradeChangePurchaseAction extends GooglePurchaseAction {
		private static final long serialVersionUID = -3132176575161158647L;

		GradeChangePurchaseAction(FragmentActivity activity, ProductInfo product, PurchaseListener listener) {
			super(activity, product, listener);
		}

		@Override
		public void onReserve() {
			requestGradeChangeReserve();
		}

		private void requestGradeChangeReserve() {

			JavaUtils.print(TAG, "gradeChangeReserve() - onReserve");

			// The reservation body only names the Google payment method; the products come back in
			// the response.
			Map<String, String> map = new HashMap<String, String>(1);
			map.put("paymentMethod", "GOOGLE");

			ApiParam param = new ApiParam.Builder(ApiRaw.POST_PRODUCT_GRADE_CHANGE_RESERVATION)
					.setHost(Environments.B_H)
					.setAllErrorSkip(true)
					.setContent(map)
					.setActivity(getActivity())
					.create();

			SimpleOnResultListener onResultListener = new SimpleOnResultListener() {

				@Override
				public void onResult(DataParam dataParam, @Nullable Object responseObject) {

					handleResponse(dataParam, (GradeChangeReserveResultResponse) responseObject);
				}

				public void handleResponse(DataParam dataParam, @Nullable GradeChangeReserveResultResponse responseObject) {
					super.onResult(dataParam, responseObject);

					GradeChangeReserveResult result = (responseObject != null) ? responseObject.result : null;

					if (result == null) {
						onFail(dataParam, new NullPointerException("ReserveResult is invalid."));
						return;
					}

					// Update product info and obsolete product info from reserve result.
					setProductInfo(result.getGradeChangeProduct());
					// The current product becomes the obsolete one, which onPurchase sends as the
					// old SKU for the replacement.
					setObsoleteProductInfo(result.getCurrentProduct());

					JavaUtils.print(TAG, "gradeChangeReserve.onResult() - reserved. productId: {0}, orderId: {1}, userId: {2}",
							getProductId(), result.orderId, result.userId);

					setUserId(String.valueOf(result.userId));
					setOrderId(String.valueOf(result.orderId));

					nextStage();
				}

				@Override
				public void onFail(DataParam dataParam, @NonNull Exception e) {
					super.onFail(dataParam, e);
					handleError(e);
				}
			};

			DataProvider.query(new ApiAccess(), param, onResultListener, new DataProvider.ProgressParam(getActivity(), null, false), null);
		}
	}

	/**
	 * Registered through setShopServer in the constructor under the shop tag used for Google
	 * purchases. It makes no server call: it reuses the order id that GooglePurchaseAction put
	 * into apiParam and builds a confirm URL on B_C_H. Example: a subscription with order id 42
	 * gets {host}/subscription/42/confirm, and an in-app item gets {host}/purchase/42/confirm.
	 */
	public static class GoogleShopApiHandler implements BillingShopApiHandler {

		@Override
		public ReservationResult reservePurchase(PurchaseInfo purchaseInfo) {

			String orderId = purchaseInfo.apiParam.get("reservekeyorderid");
			String url = MessageUtils.format((purchaseInfo.productType == ProductType.SUBSCRIPTION) ?
											"{0}/subscription/{1}/confirm" : "{0}/purchase/{1}/confirm",
					Environments.B_C_H, orderId);
			JavaUtils.log(TAG, "reservePurchase() : orderId: {0}, confirmUrl: {1}", orderId, url);

			ReservationResult result = new ReservationResult();
			result.status = 0;
			result.nhnOrderId = orderId;
			result.confirmUrl = url;
			return result;
		}
	}
}
