/*
 * Builds test order IDs from a fixed prefix plus the current milliseconds, and recognizes them by
 * that prefix.
 */
package jp.quatenex.common.android.billing.util;

public class DummyUtil {
	private static String testOrderPrefix = "NhnTestOrder";
	
	public static String makeTestOrderId() {
		String testOrderId = testOrderPrefix + System.currentTimeMillis(); 
		return testOrderId;
	}
	
	public static boolean isTestOrderId(String orderId) {
		// Throws NullPointerException when orderId is null.
		if(orderId.startsWith(testOrderPrefix)) {
			return true;
		}
		return false;
	}
}
