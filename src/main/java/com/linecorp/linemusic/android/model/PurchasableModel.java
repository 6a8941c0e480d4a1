/*
 * Base for models that contain purchasable items. onPurchased takes the purchased item and, when
 * it has a purchase id, asks each item that the subclass returns from getPurchasableItems to mark
 * itself purchased if it matches.
 */
package com.linecorp.linemusic.android.model;

import com.linecorp.linemusic.android.app.PurchasableItemObserver;

import java.util.List;

public abstract class PurchasableModel extends BaseModel implements PurchasableItemObserver {
    @Override
    public void onPurchased(PurchasableItem purchasableItem) {
        if (purchasableItem == null) {
            return;
        }

        final String purchaseId = purchasableItem.getPurchaseId();
        // Without a purchase id, no item is checked.
        if (purchaseId == null) {
            return;
        }

        final List<? extends PurchasableItem> purchasableItems = getPurchasableItems();

        if (purchasableItems == null || purchasableItems.isEmpty()) {
            return;
        }

        for (PurchasableItem item : purchasableItems) {
            if (item == null) {
                return;
            }

            item.markPurchasedIfMatched(purchasableItem);
        }
    }

    public abstract List<? extends PurchasableItem> getPurchasableItems();

    /**
     * True only when both arguments are non-null and the id equals the item's purchase id.
     */
    protected boolean isEqual(String purchasId, PurchasableItem purchasableItem) {
        return (purchasId != null && purchasableItem != null && purchasId.equals(purchasableItem.getPurchaseId()));
    }
}
