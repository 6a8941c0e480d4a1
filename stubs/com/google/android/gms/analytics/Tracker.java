/*
 * Stand-in for Google Analytics (play-services-analytics, not served): a tracker that stamps each
 * hit with its tracking id and current screen and keeps it, since there is nothing to send it to.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	private final String trackingId;
	private String screenName;
	private double sampleRate = 100d;
	private final List<Map<String, String>> hits = new ArrayList<>();

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	/**
	 * Unused here; the real tracker samples hits at this rate.
	 */
	public void setSampleRate(double sampleRate) {
		this.sampleRate = sampleRate;
	}

	public synchronized void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<>(params);
		hit.put("&tid", trackingId);
		if (screenName != null) {
			hit.put("&cd", screenName);
		}
		hits.add(hit);
	}

	/** The hits sent through this tracker, oldest first. */
	public synchronized List<Map<String, String>> getHits() {
		return new ArrayList<>(hits);
	}
}
