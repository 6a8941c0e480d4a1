/*
 * Checks PayloadUtil's round trip: a payload built by makePayloadV3 or makePayload and read back
 * by separatePayload gives the same field values, and text that cannot be parsed gives empty
 * strings instead of an exception.
 */
package jp.quatenex.common.android.billing.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.quatenex.common.android.billing.google.model.DeveloperPayload;
import jp.quatenex.common.android.billing.google.util.PayloadUtil;

/**
 * The developer payload carries the order and confirm URL through the store; restore and
 * validation read them back.
 */
@RunWith(RobolectricTestRunner.class)
public class PayloadUtilTest {

	@Test
	public void bothPayloadLayoutsReadBackWhatWasWritten() {
		// makePayloadV3 takes no user id argument, so the check covers order id, URL, version,
		// consumable flag, product type, price and currency.
		DeveloperPayload v3 = PayloadUtil.separatePayload(PayloadUtil.makePayloadV3("42", "http://shop/confirm", "3", false, "subs", "980.00", "JPY"));
		assertEquals("42", v3.nhnOrderId);
		assertEquals("http://shop/confirm", v3.confirmUrl);
		assertEquals("3", v3.iabVersion);
		assertFalse(v3.consumable);
		assertEquals("subs", v3.productType);
		assertEquals("980.00", v3.price);
		assertEquals("JPY", v3.currency);

		// makePayload takes a user id first and no price or currency, and consumable is true here
		// so the flag is checked in its other state.
		DeveloperPayload v2 = PayloadUtil.separatePayload(PayloadUtil.makePayload("user-1", "43", "http://shop/confirm", "3", true, "inapp"));
		assertEquals("user-1", v2.userId);
		assertEquals("43", v2.nhnOrderId);
		assertTrue(v2.consumable);
	}

	@Test
	public void unreadablePayloadGivesEmptyFieldsInsteadOfFailing() {
		// The test expects empty strings, not null, in the fields of a payload that cannot be
		// read.
		DeveloperPayload payload = PayloadUtil.separatePayload("not json");
		assertEquals("", payload.nhnOrderId);
		assertEquals("", payload.iabVersion);
	}
}
