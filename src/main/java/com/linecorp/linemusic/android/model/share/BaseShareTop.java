/*
 * Share-top model holding a recent list and a paged total list, with the paging and item-list
 * contract served through the total list. Every MergeableList and MoreableList call delegates to
 * totalList and falls back to false, null or a no-op when it is absent. merge takes two paths:
 * another BaseShareTop replaces recentList and merges the total lists, while any other
 * MergeableList has its items placed in front of the current ones.
 */
package com.linecorp.linemusic.android.model.share;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.MergeableList;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.MoreableList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BaseShareTop<T extends BaseModel> extends BaseModel implements MergeableList<T>, MoreableList, Serializable {
    private static final long serialVersionUID = 7106421983914801719L;

    @Key
    public ArrayList<T> recentList;

    @Key
    public MoreList<T> totalList;

    @Override
    public boolean hasMore() {
        if (totalList == null) {
            return false;
        }

        return totalList.hasMore();
    }

    @Override
    public String getNextCursor() {
        if(  totalList == null){
            return null;
        }

        return totalList.getNextCursor();
    }

    @Override
    public List<T> getItemList() {
        if(  totalList == null){
            return null;
        }

        return totalList.getItemList();
    }

    @Override
    public MoreList getMoreList() {
        return totalList;
    }

    @Override
    public void setItemList(final List<T> itemList) {
        if(  totalList == null){
            return;
        }

        totalList.setItemList(itemList);
    }

    @Override
    public void merge(MergeableList<T> mergeableList) {
        // A BaseShareTop source overwrites recentList outright, even with null. Its total list is
        // merged only when this object already has one; otherwise the incoming totals are not
        // kept.
        if (mergeableList instanceof BaseShareTop) {
            BaseShareTop shareGroup = (BaseShareTop)mergeableList;

            recentList = shareGroup.recentList;
            if (totalList != null) {
                totalList.merge(shareGroup.totalList);
            }

        } else {
            if (mergeableList == null) {
                return;
            }

            List<T> toBeMerged = mergeableList.getItemList();

            if (toBeMerged == null || toBeMerged.isEmpty()) {
                return;
            }

            // Incoming items go first and current items after, so merging [c, d] into [a, b] gives
            // [c, d, a, b].
            ArrayList<T> mergedItemList = new ArrayList<T>();

            mergedItemList.addAll(toBeMerged);

            List<T> itemList = getItemList();

            if (itemList == null || itemList.isEmpty()) {
                // nop
            } else {
                mergedItemList.addAll(itemList);
            }

            // setItemList does nothing when totalList is null, so in that case the merged list is
            // discarded.
            setItemList(mergedItemList);
        }
    }

    /**
     * Equality and the hash both use recentList and totalList, which keeps equals and hashCode
     * consistent.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof BaseShareTop)) return false;

        BaseShareTop that = (BaseShareTop) o;

        if (recentList != null ? !recentList.equals(that.recentList) : that.recentList != null) return false;

        if (totalList != null ? !totalList.equals(that.totalList) : that.totalList != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = recentList != null ? recentList.hashCode() : 0;


        result = 31 * result + (totalList != null ? totalList.hashCode() : 0);

        return result;
    }
}
