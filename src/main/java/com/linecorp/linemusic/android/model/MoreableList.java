package com.linecorp.linemusic.android.model;

/**
 * Pagination contract shared by MoreList and WrapMoreList.
 */
public interface MoreableList {
    /**
     * @return {@code true} if the list is not fully loaded yet, and thus it's possible for client to load more items.
     */
    boolean hasMore();

    /**
     * @return Returns the next cursor if it's possible to load more items in the list.
     */
    String getNextCursor();

    /**
     * @return Returns this if the class itself is a {@link MoreList}; the inner {@link MoreList} it has if the class is a {@link WrapMoreList}.
     */
    MoreList getMoreList();
}
