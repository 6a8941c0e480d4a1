/*
 * Paged list model whose @Key fields are filled from a JSON page: the items, whether more pages
 * exist, the cursor for the next page, counts and an image. merge builds a new list with a later
 * page's items placed before the current ones, and copies some metadata when that page is also a
 * MoreList. setItemList and size treat a null list as empty. getPurchasableItems hands the list to
 * the PurchasableModel purchase handling only when its first element is a PurchasableItem.
 */
package com.linecorp.linemusic.android.model;

import com.google.api.client.util.Key;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents a list requested by pagination, together with some meta-data.
 */
public class MoreList<T> extends PurchasableModel implements MergeableList<T>, MoreableList, Serializable {
    private static final long serialVersionUID = 7099771554394415885L;

    @Key
    public boolean hasMore;

    @Key
    public String nextCursor;

    @Key
    public int totalCount;

    @Key
    public int displayCount;

    @Key
    public ArrayList<T> itemList;

    @Key
    public Image image;

    public int mEffectiveTotalCount;

    /**
     * @return {@code true} if it has more items to load.
     */
    @Override
    public boolean hasMore() {
        return hasMore;
    }

    @Override
    public String getNextCursor() {
        return nextCursor;
    }

    @Override
    public List<T> getItemList() {
        return itemList;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setItemList(List<T> itemList) {
        // An ArrayList is kept by reference, not copied, so later changes through the caller's
        // reference show up here; null becomes an empty list and any other List type is copied.
        if (itemList instanceof ArrayList) {
            this.itemList = (ArrayList<T>) itemList;
        } else if (itemList == null) {
            this.itemList = new ArrayList<>();
        } else {
            this.itemList = new ArrayList<>(itemList);
        }
    }

    /**
     * Merges the given list into the current list, placing the given items before the current ones.
     * If the given list is a {@link MoreList}, the following members are taken from it:
     * {@link #totalCount}, {@link #mEffectiveTotalCount}, {@link #image}
     */
    @Override
    public void merge(MergeableList<T> mergableList) {
        if (mergableList == null) {
            return;
        }

        final List<T> newItemList = mergableList.getItemList();

        // An empty or missing incoming list returns before anything changes, so its metadata is
        // not taken either.
        if (newItemList == null || newItemList.isEmpty()) {
            return;
        }

        // The incoming items go first, then the old ones: current [c, d] merged with [a, b] gives
        // [a, b, c, d].
        final ArrayList<T> mergedItemList = new ArrayList<>();
        mergedItemList.addAll(newItemList);

        final List<T> oldItemList = itemList;

        if (oldItemList != null && !oldItemList.isEmpty()) {
            mergedItemList.addAll(oldItemList);
        }

        // Take the meta-data from the given list.
        itemList = mergedItemList;
        // Only totalCount, mEffectiveTotalCount and image are copied; hasMore and nextCursor keep
        // their current values.
        if (mergableList instanceof MoreList) {
            final MoreList<T> moreList = (MoreList<T>) mergableList;
            totalCount = moreList.totalCount;
            mEffectiveTotalCount = moreList.mEffectiveTotalCount;
            image = moreList.image;
        }
    }

    public int size() {
        // A null list counts as 0 items rather than throwing.
        return itemList == null ? 0 : itemList.size();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((itemList == null) ? 0 : itemList.hashCode());
        result = prime * result + (totalCount ^ (totalCount >>> 32));
        return result;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof MoreList))
            return false;
        MoreList other = (MoreList) obj;
        if (itemList == null) {
            if (other.itemList != null)
                return false;
        } else if (!itemList.equals(other.itemList))
            return false;
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<? extends PurchasableItem> getPurchasableItems() {
        if (itemList == null || itemList.isEmpty()) {
            return null;
        }

        // Only the first element is checked, and the whole list is then returned under that type.
        final T item = itemList.get(0);

        if (item instanceof PurchasableItem) {
            return (List<? extends PurchasableItem>) itemList;
        }

        return null;
    }

    @Override
    public MoreList getMoreList() {
        return this;
    }
}
