/*
 * Stand-in for the Tune attribution SDK (com.tune, not served): one process-wide instance made by
 * init, which keeps the sessions and events it measures on the device instead of sending them.
 */
package com.tune;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Tune implements ITune {
	private static volatile Tune instance;
	private static boolean debugMode;

	private final String advertiserId;
	private final String conversionKey;
	private String userId;
	private String referralSource;
	private int sessionCount;
	private final List<TuneEvent> events = new ArrayList<>();

	protected Tune(String advertiserId, String conversionKey) {
		this.advertiserId = advertiserId;
		this.conversionKey = conversionKey;
	}

	/**
	 * The context is ignored in this stub, while the Tune SDK needs it to reach the app and
	 * device.
	 */
	public static synchronized Tune init(Context context, String advertiserId, String conversionKey) {
		if (instance == null) {
			instance = new TuneInternal(advertiserId, conversionKey);
		}
		return instance;
	}

	public static Tune getInstance() {
		return instance;
	}

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	@Override
	public void setReferralSources(Activity activity) {
		referralSource = activity.getCallingPackage();
	}

	@Override
	public synchronized void setUserId(String userId) {
		this.userId = userId;
	}

	public synchronized String getUserId() {
		return userId;
	}

	@Override
	public synchronized void measureSession() {
		sessionCount++;
	}

	public synchronized int getSessionCount() {
		return sessionCount;
	}

	@Override
	public synchronized void measureEvent(TuneEvent event) {
		event.setUserId(userId);
		events.add(event);
	}

	/** The events measured so far, oldest first. */
	public synchronized List<TuneEvent> getMeasuredEvents() {
		return new ArrayList<>(events);
	}
}
