package jp.quatenex.common.android.billing;

import android.app.Activity;
import android.content.Context;

import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.commons.LocaleFlag;
import jp.quatenex.common.android.billing.control.BillingManager;
import jp.quatenex.common.android.billing.language.ErrorMsgHandler;
import jp.quatenex.common.android.billing.language.MessagesFactory;
import jp.quatenex.common.android.billing.log.BillingLogManager;
import jp.quatenex.common.android.billing.model.Reservation;
import jp.quatenex.common.android.billing.restore.model.RestoreListener;
import jp.quatenex.common.android.billing.restore.model.RestoreRequest;
import jp.quatenex.common.android.billing.restore.model.RestoreResult;
import jp.quatenex.common.android.billing.subscription.model.SubscriptionValidationListener;
import jp.quatenex.common.android.billing.subscription.model.SubscriptionValidationRequest;
import jp.quatenex.common.android.billing.subscription.model.SubscriptionValidationResult;

public class InAppBilling {

    protected static BillingManager billMgr = null;

    private static BillingLog log = new BillingLog("billing");

    /**
     * 과금 초기화.
     *
     * @param context 애플리케이션 context를 꺼내 사용할 context
     */
    public static void initBilling(Context context) {
        // Must run before setShopServer, purchaseItem, restoreItem or validateSubscription, which
        // treat a null billMgr as not initialised.
        billMgr = BillingManager.getInstance();
        // The application context is kept rather than the caller's context, so an activity passed
        // in is not held after it is destroyed.
        billMgr.initBilling(context.getApplicationContext());
    }

    /**
     * 실패 로그 설정.
     *
     * @param context 애플리케이션 context를 꺼내 사용할 context
     * @param path 로그 경로
     */
    public static void setFailLog(Context context, String path) {
        BillingLogManager.getInstance().init(context.getApplicationContext(), path);
    }
    
    /**
     * 상점에 대한 정보를 설정한다.
     *
     * @param shopID 상점을 구분하기 위한 ID
     * @param apiHandler 상점별 API부분에 대한 인터페이스
     */
    public static void setShopServer(String shopID, BillingShopApiHandler apiHandler) {
        // Bad input is only logged and ignored, so a later purchase for this shopID reports "no
        // shopInfo".
        if (billMgr == null || shopID == null || apiHandler == null) {
            log.debug("setShopServer fail");
            return;
        }
        
        billMgr.addShopHandler(shopID,  apiHandler);
    }
    
    /**
     * 구매 프로세스 실행.
     *
     * @param activity 결제하는 액티비티
     * @param listener 콜백 관련 리스너
     * @param shopID 상점당 할당되는 고유 ID
     * @param purchaseInfo 구매 정보
     */
    public static void purchaseItem(Activity activity, BillingListener listener, String shopID, PurchaseInfo purchaseInfo) {
        
    	// 구매 정보의 사본을 사용한다.
    	PurchaseInfo purchaseInfoBk = purchaseInfo.clone();
    	
    	// A missing listener throws, because every other failure is reported only through the
    	// listener.
    	if (listener == null) {
            log.debug("purchaseItem no listener");
            throw new RuntimeException();
        }
        
        // Uninitialised billing is reported as a failed result with status 1 rather than thrown.
        if (billMgr == null)  {
            log.debug("purchaseItem no billMgr");
            BillingError error = new BillingError(1, 
                    1, "initialize");
            listener.onPurchaseResult(new BillingResult(false, purchaseInfoBk.returnParam, error));
            return;
        }
        
        BillingShopApiHandler shopHandler = billMgr.getShopHandler(shopID);
        
        if (shopHandler == null) {
            log.debug("purchaseItem no shopInfo");
            BillingError error = new BillingError(1, 
                    1, "no shopInfo");
            // Replaces the fixed text with a message localised from the purchase locale and chosen
            // by status.
            error.statusMessage = ErrorMsgHandler.getMessage(MessagesFactory.getMessages(LocaleFlag.getInstance(purchaseInfoBk.locale)), error.status);
            listener.onPurchaseResult(new BillingResult(false, purchaseInfoBk.returnParam, error));
            return;
        }
        
        // The reservation carries the copy, so later changes to the caller's purchaseInfo do not
        // affect this purchase.
        billMgr.purchaseStart(activity, new Reservation(activity, shopHandler, listener, purchaseInfoBk));
    }
    
    /**
     * Context가 지워질때 호출한다.
     */
    public static void onDestroyContext() {
        if (billMgr == null) return;
        
        billMgr.onDestroyContext();
    }
    
    /**
     * 미지급 아이템 복원 시작
     *
     * @param context Context
     * @param restoplistener 결과 리스너
     * @param restoreRequest 서비스 정보
     */
    public static void restoreItem(Context context, RestoreListener restoplistener, RestoreRequest restoreRequest) {
        // A missing listener throws, because other failures are reported only through the
        // listener.
        if (restoplistener == null) {
            log.debug("restoreItem no callback");
            throw new RuntimeException();
        }
        
        if (billMgr == null)  {
            log.debug("restoreItem no billMgr");
            BillingError error = new BillingError(1, 
                    1, "initialize");
            restoplistener.onRestoreResult(new RestoreResult(error));
            return;
        }
        
        billMgr.restoreItem(context, restoplistener, restoreRequest);
    }
    
    /**
     * 구독형 아이템의 validate를 위한 작업을 진행한다. 
     *
     * @param context Context
     * @param validationlistener 결과 리스너
     * @param validationRequest 서비스 정보
     */
    public static void validateSubscription(Context context, SubscriptionValidationListener validationlistener, SubscriptionValidationRequest validationRequest) {
        // The log texts say restoreItem although this is the subscription path.
        if (validationlistener == null) {
            log.debug("restoreItem no callback");
            throw new RuntimeException();
        }
        
        if (billMgr == null)  {
            log.debug("restoreItem no billMgr");
            BillingError error = new BillingError(1, 
                    1, "initialize");
            validationlistener.onValidationResult(new SubscriptionValidationResult(error));
            return;
        }
        
        billMgr.valdateSubscription(context, validationlistener, validationRequest);
    }
}
