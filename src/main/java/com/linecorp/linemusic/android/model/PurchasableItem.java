package com.linecorp.linemusic.android.model;

public interface PurchasableItem {
    /**
     * @return Whether every purchasable entity information satisfies the corresponding purchasable information.
     */
    boolean isIdentical(PurchasableItem item);

    /**
     * Checks if the given purchase info matches the current info carried by the {@link PurchasableItem}. If they match,
     * mark the current {@link PurchasableItem} as purchased. Otherwise, remains unchanged.
     *
     * @param purchasableItem A item containing purchase info which is going to be checked if it matches the current info.
     * @return {@code true} if matched, and this item is marked as purchased. {@code false} if not matched and remains unchanged.
     */
    boolean markPurchasedIfMatched(PurchasableItem purchasableItem);

    /**
     * Together with the purchase ID, these getters describe the item on purchase screens.
     */
    EntityType getPurchasableEntityType();

    String getPurchaseId();

    Image getPurchaseItemImage();

    String getPurchaseTitle();

    String getPurchaseArtist();

    boolean isPurchaseOnly();

    /**
     * @return Whether the entity can be purchased directly.
     */
    boolean canPurchaseDirectly();

    /**
     * @see #isIdentical(PurchasableItem)
     */
    boolean equalsPurchaseInfo(String purchaseId, boolean isPurchaseOnly, int price);

    /**
     * @return A {@link PurchasableItem} directly containing this item. For example, this track's container may be an album.
     */
    PurchasableItem getContainerItem();

    /**
     * @see #markPurchasedIfMatched(PurchasableItem)
     */
    boolean isPurchased();

    /**
     * Set by markPurchasedIfMatched when the purchase info matches.
     */
    void setPurchased(boolean purchased);

    /**
     * @return The price.
     */
    int getPurchasePrice();
}
