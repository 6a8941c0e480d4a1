/*
 * Passes purchase events to registered observers through one process-wide instance, created lazily
 * by the holder class. The observer list is guarded by its own lock. addObserver moves an observer
 * that is already present to the end, so each observer appears once. dispatchEvent calls the
 * observers in the order in which each was last added.
 */
package com.linecorp.linemusic.android.event;

import com.linecorp.linemusic.android.app.PurchasableItemObserver;
import com.linecorp.linemusic.android.model.PurchasableItem;

import java.util.LinkedList;
import java.util.List;

public class EventHub {

    public static class Event {
        /* The argument data of event. */
        public Object args;
    }

    static final class EventHubHolder {
        static final EventHub instance = new EventHub();
    }

    public static EventHub getInstance() {
        return EventHubHolder.instance;
    }

    private final List<PurchasableItemObserver> observers = new LinkedList<PurchasableItemObserver>();

    private EventHub() {
    }

    public void addObserver(PurchasableItemObserver observer) {
        if (observer == null) {
            return;
        }

        // Move the observer to the tail of the list.
        synchronized (this.observers) {
            // Removing first keeps duplicates out, and adding again puts the observer at the tail.
            this.observers.remove(observer);
            this.observers.add(observer);
        }
    }

    public void removeObserver(PurchasableItemObserver observer) {
        if (observer == null) {
            return;
        }

        synchronized (this.observers) {
            this.observers.remove(observer);
        }
    }

    /**
     * event.args must be a PurchasableItem or null; any other type throws ClassCastException
     * before any observer is called. Observers run while the list lock is held and the list is
     * being iterated, so onPurchased must not add or remove observers.
     */
    public void dispatchEvent(Event event) {
        if (event == null) {
            return;
        }

        // Get event data.
        PurchasableItem purchasableItem = (PurchasableItem) event.args;

        // Iterate all registered observers, in order of registration.
        synchronized (this.observers) {
            for (PurchasableItemObserver observer : this.observers) {
                if (observer == null) {
                    continue;
                }

                observer.onPurchased(purchasableItem);
            }
        }
    }

}
