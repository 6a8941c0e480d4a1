/*
 * Forwards app activation, deactivation and purchase events to the Facebook App Events logger, but
 * only when the manifest setting read through ManifestHelper enables Facebook ads. The flag is
 * read once when the lazily created singleton is built, so every method checks the same value for
 * the life of the process and does nothing when it is off.
 */
package com.linecorp.linemusic.android.framework;

import android.os.Bundle;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.helper.ManifestHelper;
import com.linecorp.linemusic.android.util.JavaUtils;

public class FaceBookADVManager {
    public static final String TAG = "FaceBookADVManager";
    /**
     * Set only in the constructor; no method changes it afterwards.
     */
    private boolean facebookAdEnabled = false;

    private FaceBookADVManager() {
        facebookAdEnabled = ManifestHelper.getUseFacebookAd();
    }

    public static FaceBookADVManager getInstance() {
        return InstanceHolder.instance;
    }

    public void activateApp() {
        if(facebookAdEnabled) {
            JavaUtils.log(TAG, "activateApp");
            AppEventsLogger.activateApp(MusicApplication.getContext());
        }
    }

    public void deactivateApp() {
        if(facebookAdEnabled) {
            JavaUtils.log(TAG, "deactivateApp");
            AppEventsLogger.deactivateApp(MusicApplication.getContext());
        }
    }

    /**
     * The price becomes the event's value and the currency code goes into the params bundle;
     * neither is checked for null here.
     */
    public void sendPurchaseEvent(String currencyCode, Double price){
        if (facebookAdEnabled) {
            JavaUtils.log(TAG, "sendPurchaseEvent() - currencyCode: {0}, price: {1}", currencyCode, price);
            AppEventsLogger logger = AppEventsLogger.newLogger(MusicApplication.getContext());
            Bundle params = new Bundle();
            params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currencyCode);
            logger.logEvent(AppEventsConstants.EVENT_NAME_PURCHASED, price, params);
        }
    }

    /**
     * The holder is loaded on the first getInstance call, so the constructor and its manifest read
     * run then, once.
     */
    static final class InstanceHolder {
        private static final FaceBookADVManager instance = new FaceBookADVManager();
    }
}
