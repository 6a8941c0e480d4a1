/*
 * Contract for items holding a followed flag that callers read and set.
 */
package com.linecorp.linemusic.android.model;

public interface FollowableItem {
    boolean isFollowed();
    void setFollow(boolean isFollowed);
}
