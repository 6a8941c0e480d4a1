/*
 * Reports app sessions and purchases to the Tune measurement SDK. The singleton's constructor
 * decides once whether measurement is on and, if so, initializes Tune with the advertiser id and
 * conversion key from the manifest. measureSession and handlePurchase then check that flag, fetch
 * the Tune instance and send, swallowing any exception. getInstance must run first, since only the
 * constructor assigns the flag.
 */
package com.linecorp.linemusic.android.framework;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.Environments;
import com.linecorp.linemusic.android.helper.ManifestHelper;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.tune.Tune;
import com.tune.TuneEvent;
import com.tune.TuneEventItem;

import java.util.Collections;
import java.util.List;

public final class MATManager {
    public static final String TAG = "MATManager";

    /**
     * Static but assigned only in the constructor: false when the context or its resources are
     * missing, otherwise the enable_mat boolean resource.
     */
    private static boolean measurementEnabled;

    public static MATManager getInstance() {
        return InstanceHolder.instance;
    }

    private MATManager() {
        JavaUtils.log(TAG, "MATManager()");
        final Context context = MusicApplication.getContext();
        if (context == null) {
            JavaUtils.log(TAG, "Abnormal : The context is null");
            measurementEnabled = false;
            return;
        }

        final Resources resources = context.getResources();
        if (resources == null) {
            JavaUtils.log(TAG, "Abnormal : The Resources are null");
            measurementEnabled = false;
            return;
        }

        measurementEnabled = resources.getBoolean(R.bool.enable_mat);
        if (measurementEnabled) {
            final String advertiserID = ManifestHelper.getMATAdvertiserID();
            final String conversionKey = ManifestHelper.getMatConversionKey();
            // If Tune.init throws, the flag stays true; later calls then rely on Tune.getInstance
            // and its null check.
            try {
                Tune tune = Tune.init(context, advertiserID, conversionKey);
                tune.setDebugMode(Environments.D);
                JavaUtils.log(TAG, "MATManager() - advertiserID: {0}, tune: {1}",
                        advertiserID, tune);
            } catch (Exception e) { JavaUtils.eat(e); }
        }
    }

    public void measureSession(final Activity activity) {
        JavaUtils.log(TAG, "measureSession() - activity: {0}", activity);
        if (measurementEnabled && activity != null) {
            try {
                final Tune tune = Tune.getInstance();
                JavaUtils.log(TAG, "measureSession() - tune: {0}", tune);
                if (tune != null) {
                    // Referral sources are taken from the activity before the session is measured.
                    tune.setReferralSources(activity);
                    tune.measureSession();
                }
            } catch (Exception e) { JavaUtils.eat(e); }
        }
    }

    public void handlePurchase(final String userId,
                               final String referenceId,
                               final String itemName,
                               final Double revenue,
                               final Double price,
                               final String currencyCode) {
        JavaUtils.log(TAG, "handlePurchase() - userId: {0}, referenceId: {1}, itemName: {2}, revenue: {3}, price: {4}, currencyCode: {5}",
                userId, referenceId, itemName, revenue, price, currencyCode);

        // userId, itemName, referenceId, revenue and price are all required; currencyCode is not
        // checked and is passed as is.
        if (!measurementEnabled || TextUtils.isEmpty(userId) || TextUtils.isEmpty(itemName)
                || revenue == null || price == null || TextUtils.isEmpty(referenceId)) {
            return;
        }

        // One item with quantity 1, so the unit price and the item revenue are both given
        // directly.
        final TuneEventItem eventItem = new TuneEventItem(itemName)
                .withRevenue(revenue)
                .withUnitPrice(price)
                .withQuantity(1);

        final List<TuneEventItem> items = Collections.singletonList(eventItem);

        // The event name is built from the item, e.g. item "premium" gives "purchase_premium"; the
        // revenue is set again at the event level.
        final TuneEvent eventRequest = new TuneEvent("purchase_" + itemName)
                .withEventItems(items)
                .withRevenue(revenue)
                .withCurrencyCode(currencyCode)
                .withAdvertiserRefId(referenceId);

        try {
            final Tune tune = Tune.getInstance();
            JavaUtils.log(TAG, "handlePurchase() - tune: {0}", tune);
            if (tune != null) {
                // The user id is set on the shared Tune instance before measuring, so the event is
                // tied to this purchase's user.
                tune.setUserId(userId);
                tune.measureEvent(eventRequest);
            }
        } catch (Exception e) { JavaUtils.eat(e); }
    }

    static final class InstanceHolder {
        private static final MATManager instance = new MATManager();
    }
}
