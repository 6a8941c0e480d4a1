package jp.quatenex.common.android.billing.control;

import static org.junit.Assert.assertEquals;


import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.quatenex.common.android.billing.BillingError;
import jp.quatenex.common.android.billing.BillingException;

/**
 * What the buyer is told about a failed purchase: the step and the code make the status, the
 * status picks the text, and statuses 202 and 402 show the server's reason.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingErrorMessageTest {

	@Test
	public void failureTextFollowsTheStatusOfTheStepThatFailed() {
		// The expected texts are the English ones.
		Locale.setDefault(Locale.ENGLISH);
		BillingManager manager = BillingManager.getInstance();

		// The status is step × 100 + code: step 2 and code 92 give 292.
		BillingError serverDown = new BillingError(2, 92, "", "response Entity error");
		assertEquals(292, serverDown.status);
		assertEquals("A server error occurred. Please try again later.", manager.getErrorMsg(serverDown));

		assertEquals("The purchase was canceled.", manager.getErrorMsg(new BillingError(3, 2)));

		// For status 202 the text is the server's reason.
		BillingError refused = new BillingError(2, 2, "", "");
		refused.addReason("server", "This ticket can no longer be bought.");
		assertEquals("This ticket can no longer be bought.", manager.getErrorMsg(refused));

		BillingException alreadyStatus = new BillingException(1, 21, "billing_supported_fail");
		// A code that is already a status (121) is kept as it is, not prefixed with the step
		// again.
		assertEquals(121, new BillingError(alreadyStatus.getError().getStep(), alreadyStatus.getError().status).status);
	}
}
