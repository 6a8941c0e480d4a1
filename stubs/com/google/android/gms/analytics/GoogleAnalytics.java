/*
 * Stand-in for Google Analytics (play-services-analytics, not served): the entry point that hands
 * out trackers. Hits stay on the device; nothing is dispatched.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
	private static GoogleAnalytics instance;

	private int localDispatchPeriod = 1800;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	/**
	 * Only stored; the library would reschedule dispatch.
	 */
	public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
		localDispatchPeriod = dispatchPeriodInSeconds;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
