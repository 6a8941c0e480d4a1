/*
 * Stand-in for the Tune attribution SDK (com.tune, not served): one item of a measured event.
 */
package com.tune;

/**
 * Holds an item's name and amounts; with-setters return this for chaining.
 */
public class TuneEventItem {
	private final String itemname;
	private double revenue;
	private double unitPrice;
	private int quantity;

	public TuneEventItem(String itemName) {
		this.itemname = itemName;
	}

	public TuneEventItem withRevenue(double revenue) {
		this.revenue = revenue;
		return this;
	}

	public TuneEventItem withUnitPrice(double unitPrice) {
		this.unitPrice = unitPrice;
		return this;
	}

	public TuneEventItem withQuantity(int quantity) {
		this.quantity = quantity;
		return this;
	}

	public String getItemname() {
		return itemname;
	}

	public double getRevenue() {
		return revenue;
	}

	public double getUnitPrice() {
		return unitPrice;
	}

	public int getQuantity() {
		return quantity;
	}
}
