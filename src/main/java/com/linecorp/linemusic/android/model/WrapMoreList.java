package com.linecorp.linemusic.android.model;

import com.google.api.client.util.Key;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a sub title and a {@link MoreList} instance, delegating the list operations to the inner {@link MoreList}:
 * <ul>
 * <li>{@link #getMoreList()}</li>
 * <li>{@link #getItemList()}</li>
 * <li>{@link #setItemList(List)}</li>
 * <li>{@link #hasMore()}</li>
 * <li>{@link #getNextCursor()}</li>
 * <li>{@link #size()}</li>
 * </ul>
 */
public class WrapMoreList<T> extends PurchasableModel implements MergeableList<T>, MoreableList, Serializable {
    private static final long serialVersionUID = -522849691910252115L;

    @Key
    public String subTitle;

    /**
     * Every list operation delegates here. While it is null, the wrapper acts as an empty list
     * with nothing more to load.
     */
    @Key
    public MoreList<T> moreList;

    @Override
    public boolean hasMore() {
        // A missing inner list means nothing more can be loaded.
        return moreList == null ? false : moreList.hasMore();
    }

    @Override
    public String getNextCursor() {
        return moreList == null ? null : moreList.getNextCursor();
    }

    @Override
    public List<T> getItemList() {
        return moreList == null ? null : moreList.getItemList();
    }

    @Override
    public MoreList<T> getMoreList() {
        return moreList;
    }

    @Override
    public void setItemList(List<T> itemList) {
        if (moreList == null) {
            // Without an inner list the items are dropped, because there is nowhere to store them.
            return;
        }

        moreList.setItemList(itemList);
    }

    /**
     * @param mergableList if it is a {@link WrapMoreList}, its sub title is taken and {@link #moreList}'s
     *                     {@link MoreList#merge(MergeableList)} is called with its inner list when {@link #moreList} is not {@code null}.
     *                     <p/>
     *                     Otherwise, its non-empty item list is placed before the current items via {@link #setItemList(List)}.
     * @see #moreList
     * @see #setItemList(List)
     */
    @Override
    public void merge(MergeableList<T> mergableList) {
        if (mergableList instanceof WrapMoreList) {
            final WrapMoreList<T> mergableWrapMoreList = (WrapMoreList<T>) mergableList;
            // The subtitle is replaced even when the inner lists cannot be merged.
            subTitle = mergableWrapMoreList.subTitle;

            // When this wrapper has no inner list, the incoming inner list is dropped, not
            // adopted.
            if (moreList != null) {
                moreList.merge(mergableWrapMoreList.moreList);
            }
        } else {
            if (mergableList == null) {
                return;
            }

            // Any other MergeableList contributes only its items. No meta-data is copied.
            final List<T> newItemList = mergableList.getItemList();

            if (newItemList == null || newItemList.isEmpty()) {
                return;
            }

            // The incoming items go first, as in MoreList.merge: given [c] and current [a, b], the
            // result is [c, a, b].
            final ArrayList<T> mergedItemList = new ArrayList<>();
            mergedItemList.addAll(newItemList);

            final List<T> oldItemList = getItemList();

            if (oldItemList != null && !oldItemList.isEmpty()) {
                mergedItemList.addAll(oldItemList);
            }

            // This has no effect when moreList is null, so the merge is then lost.
            setItemList(mergedItemList);
        }
    }

    public int size() {
        return moreList == null ? 0 : moreList.size();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WrapMoreList)) {
            return false;
        }

        WrapMoreList<?> that = (WrapMoreList<?>) obj;
        // Only the inner lists are compared. The subtitle does not take part in equality.
        return moreList != null ? moreList.equals(that.moreList) : that.moreList == null;
    }

    @Override
    public int hashCode() {
        // Follows equals: it is based only on the inner list.
        return moreList != null ? moreList.hashCode() : 0;
    }

    @Override
    public List<? extends PurchasableItem> getPurchasableItems() {
        return moreList == null ? null : moreList.getPurchasableItems();
    }
}
