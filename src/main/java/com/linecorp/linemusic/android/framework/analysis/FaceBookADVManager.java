/*
 * Forwards app activation, deactivation and purchase events to the Facebook AppEventsLogger, but
 * only when a manifest flag, read once at construction, enables it.
 */
package com.linecorp.linemusic.android.framework.analysis;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.helper.ManifestHelper;
import com.linecorp.linemusic.android.util.JavaUtils;

public class FaceBookADVManager {
	
	public static final String TAG = "FaceBookADVManager";
	
	/**
	 * Read from the manifest once; when it is false, each public method returns at once.
	 */
	private boolean adEnabled = false;
	
	static final class FaceBookADVManagerHolder {
		private static final FaceBookADVManager instance = new FaceBookADVManager();
	}
	
	private FaceBookADVManager() {
		adEnabled = ManifestHelper.getUseFacebookAd();
	}

	public static FaceBookADVManager getInstance() {
		return FaceBookADVManagerHolder.instance;
	}
	
	public void activateApp() {
		if (!adEnabled) return;
		
		JavaUtils.log(TAG, "activateApp");
		
		AppEventsLogger.activateApp(MusicApplication.getContext());
	}
	
	public void deactivateApp() {
		if (!adEnabled) return;
		
		JavaUtils.log(TAG, "deactivateApp");
		
		AppEventsLogger.deactivateApp(MusicApplication.getContext());
	}
	
	/**
	 * Logs "fb_mobile_purchase" with price as its value and currencyCode under "fb_currency".
	 * price must not be null, because it is unboxed to a double for logEvent.
	 */
	public void sendPurchaseEvent(String currencyCode, Double price) {
		if (!adEnabled) return;
		
		JavaUtils.log(TAG, "sendPurchaseEvent() - currencyCode: {0}, price: {1}", currencyCode, price);
		
		AppEventsLogger logger = AppEventsLogger.newLogger(MusicApplication.getContext());
		
		Bundle parameters = new Bundle();
		parameters.putString("fb_currency", currencyCode);
		
		logger.logEvent("fb_mobile_purchase", price, parameters);
		
	}

}
