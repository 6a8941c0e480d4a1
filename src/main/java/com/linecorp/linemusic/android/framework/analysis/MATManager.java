/*
 * Sets up the Tune attribution SDK once per process and reports purchase events through it. The
 * private constructor reads the enable_mat boolean resource into the static isEnabled flag, and it
 * calls Tune.init only when that flag is true. When the context or resources are missing, the flag
 * is set to false instead. The instance is reached only through getInstance, so the constructor
 * has run before any instance method reads isEnabled. handlePurchase validates its arguments,
 * builds a single-item TuneEvent, and measures it for the given user. Activity tracking attaches
 * the lifecycle callbacks to the Application whatever the flag says.
 */
package com.linecorp.linemusic.android.framework.analysis;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.helper.ManifestHelper;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.tune.ITune;
import com.tune.Tune;
import com.tune.TuneEvent;
import com.tune.TuneEventItem;
import com.tune.TuneInternal;
import com.tune.application.TuneActivityLifecycleCallbacks;

import java.util.Collections;
import java.util.List;

public final class MATManager {

    public static final String TAG = "MATManager";

    /**
     * One callbacks object is kept so that unRegisterActivityTracking removes the exact instance
     * that registerActivityTracking added.
     */
    private TuneActivityLifecycleCallbacks activityCallbacks = new TuneActivityLifecycleCallbacks();

    /**
     * This flag is written only by the constructor. handlePurchase returns early while it is
     * false.
     */
    private static boolean isEnabled;

    private MATManager() {
        JavaUtils.log(TAG, "MATManager()");

        Context context = MusicApplication.getContext();
        if (context == null) {
            JavaUtils.log(TAG, "Abnormal : The context is null");
            isEnabled = false;
            return;
        }

        Resources resources = context.getResources();
        if (resources == null) {
            JavaUtils.log(TAG, "Abnormal : The Resources are null");
            isEnabled = false;
            return;
        }

        isEnabled = resources.getBoolean(R.bool.enable_mat);
        if (!isEnabled) {
            return;
        }

        String advertiserID = ManifestHelper.getMATAdvertiserID();
        String conversionKey = ManifestHelper.getMatConversionKey();

        // A failing init is swallowed and leaves isEnabled true. handlePurchase then relies on its
        // null check of Tune.getInstance() to skip measuring.
        try {
            ITune tune = Tune.init(context, advertiserID, conversionKey);
            Tune.setDebugMode(false);
            JavaUtils.log(TAG, "MATManager() - advertiserID: {0}, tune: {1}", advertiserID, tune);
        } catch (Exception e) {
            JavaUtils.eat(e);
        }
    }

    public static MATManager getInstance() {
        return MATManagerHolder.instance;
    }

    /**
     * This does not check isEnabled. With no Application available it does nothing.
     */
    public void registerActivityTracking() {
        JavaUtils.log(TAG, "MATManager() -- registerActivityTracking");

        Application application = MusicApplication.getApplication();
        if (application == null) {
            return;
        }
        application.registerActivityLifecycleCallbacks(activityCallbacks);
    }

    public void unRegisterActivityTracking() {
        JavaUtils.log(TAG, "MATManager() -- unRegisterActivityTracking");

        Application application = MusicApplication.getApplication();
        if (application == null) {
            return;
        }
        application.unregisterActivityLifecycleCallbacks(activityCallbacks);
    }

    public void handlePurchase(String userId, String referenceId, String itemName, Double revenue, Double price, String currencyCode) {
        JavaUtils.log(TAG, "handlePurchase() - userId: {0}, referenceId: {1}, itemName: {2}, revenue: {3}, price: {4}, currencyCode: {5}"
              , userId, referenceId, itemName, revenue, price, currencyCode);

        // Each required argument is checked in turn, and any missing one drops the event silently.
        // currencyCode is the only argument passed through without a check.
        if (!isEnabled) {
             return;
        }

        if(TextUtils.isEmpty(userId)) {
            return;
        }

        if (TextUtils.isEmpty(itemName)) {
            return;
        }

        if (revenue == null) {
            return;
        }

        if (price == null) {
            return;
        }

        if (TextUtils.isEmpty(referenceId)) {
            return;
        }

        // The purchase is recorded as one item with quantity 1. For example, itemName "A" with
        // revenue 300.0 and price 300.0 gives an item with revenue 300.0 and unit price 300.0, and
        // an event named "A" with revenue 300.0, the currency code and the reference id.
        List<TuneEventItem> items = Collections.singletonList(
                new TuneEventItem(itemName)
                        .withRevenue(revenue)
                        .withUnitPrice(price)
                        .withQuantity(1)
        );

        TuneEvent event = (new TuneEvent(itemName)).withEventItems(items).withRevenue(revenue).withCurrencyCode(currencyCode).withAdvertiserRefId(referenceId);

        try {
            // The cast exposes setUserId and measureEvent. A ClassCastException, like any other
            // exception here, is swallowed by the catch.
            TuneInternal tuneInternal = (TuneInternal) Tune.getInstance();
            JavaUtils.log(TAG, "handlePurchase() - tune: {0}", tuneInternal);
            if (tuneInternal == null) {
                return;
            }
            // The user id is set before measureEvent so the event is attributed to that user.
            tuneInternal.setUserId(userId);
            tuneInternal.measureEvent(event);
        } catch (Exception e) {
            JavaUtils.eat(e);
        }
    }

    /**
     * The nested holder class is initialised by the JVM on first access, so the instance is
     * created lazily and only once, even under concurrent calls.
     */
    static final class MATManagerHolder {
        private static final MATManager instance = new MATManager();
    }

}
