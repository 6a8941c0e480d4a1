package jp.quatenex.common.android.billing.google.iab3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds at most one purchase per sku.
 */
public class Inventory {
	Map<String, Purchase> purchases;

	public Inventory() {
		purchases = new HashMap<String, Purchase>();
	}

	/**
	 * Returns purchase information for a given product, or null if there is no
	 * purchase.
	 * 
	 * @param sku
	 *            The sku of the item.
	 * @return The purchase information for the requested item, or null if there
	 *         is no such purchase.
	 */
	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	// Returns whether or not there exists a purchase of the given product.
	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	// Returns a list of all owned product IDs.
	public List<String> getAllOwnedSkus() {
		// Returns a copy, in no fixed order because the map is a HashMap.
		return new ArrayList<String>(purchases.keySet());
	}

	// Returns a list of all owned product details.
	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(purchases.values());
	}

	public void addPurchase(Purchase p) {
		// A later purchase with the same sku replaces the earlier one.
		purchases.put(p.getSku(), p);
	}
}
