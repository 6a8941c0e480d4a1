package com.linecorp.linemusic.android.framework.analysis;

import static org.junit.Assert.assertEquals;

import com.tune.Tune;
import com.tune.TuneEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * A purchase is reported to the attribution SDK as one event for the bought item, on behalf of
 * the buyer; a purchase missing its order id is not reported.
 */
@RunWith(RobolectricTestRunner.class)
public class MATManagerTest {

    @Test
    public void aPurchaseIsMeasuredForItsBuyerAndAnIncompleteOneIsDropped() {
        MATManager manager = MATManager.getInstance();
        // Counted before the calls because the SDK's event list is shared and may already hold
        // events from other tests.
        int before = Tune.getInstance().getMeasuredEvents().size();

        manager.handlePurchase("user1", "order1", "premium_month", 960d, 960d, "JPY");
        // This purchase has an empty order id, so it must not add an event.
        manager.handlePurchase("user2", "", "premium_month", 960d, 960d, "JPY");

        List<TuneEvent> events = Tune.getInstance().getMeasuredEvents();
        // Exactly one new event: the complete purchase.
        assertEquals(before + 1, events.size());
        TuneEvent event = events.get(events.size() - 1);
        assertEquals("premium_month", event.getEventName());
        assertEquals("user1", event.getUserId());
        assertEquals("order1", event.getAdvertiserRefId());
        assertEquals("JPY", event.getCurrencyCode());
        // One item at quantity 1, whose unit price is the amount paid.
        assertEquals(960d, event.getEventItems().get(0).getUnitPrice(), 0d);
        assertEquals(1, event.getEventItems().get(0).getQuantity());
    }
}
