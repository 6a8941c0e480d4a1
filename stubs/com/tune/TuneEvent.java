/*
 * Stand-in for the Tune attribution SDK (com.tune, not served): a measured event.
 */
package com.tune;

import java.util.List;

/**
 * Holds an event's fields via chained with-setters returning this; package-private setUserId lets
 * Tune stamp the user when measuring.
 */
public class TuneEvent {
	private final String eventName;
	private List<TuneEventItem> eventItems;
	private double revenue;
	private String currencyCode;
	private String advertiserRefId;
	private String userId;

	public TuneEvent(String eventName) {
		this.eventName = eventName;
	}

	public TuneEvent withEventItems(List<TuneEventItem> items) {
		this.eventItems = items;
		return this;
	}

	public TuneEvent withRevenue(double revenue) {
		this.revenue = revenue;
		return this;
	}

	public TuneEvent withCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
		return this;
	}

	public TuneEvent withAdvertiserRefId(String advertiserRefId) {
		this.advertiserRefId = advertiserRefId;
		return this;
	}

	void setUserId(String userId) {
		this.userId = userId;
	}

	public String getEventName() {
		return eventName;
	}

	public List<TuneEventItem> getEventItems() {
		return eventItems;
	}

	public double getRevenue() {
		return revenue;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public String getAdvertiserRefId() {
		return advertiserRefId;
	}

	public String getUserId() {
		return userId;
	}
}
