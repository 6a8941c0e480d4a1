package com.linecorp.linemusic.android.app;

import com.linecorp.linemusic.android.model.PurchasableItem;

/**
 * 구매대상 아이템에 대한 옵저버 객체.
 */
public interface PurchasableItemObserver {
    /**
     * 아이템이 구매되면 호출됨
     */
    void onPurchased(PurchasableItem purchasableItem);
}
