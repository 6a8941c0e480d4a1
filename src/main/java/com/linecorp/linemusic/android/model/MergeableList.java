/*
 * Contract for list holders whose items can be replaced or merged from another.
 */
package com.linecorp.linemusic.android.model;

import java.util.List;

public interface MergeableList<T> {
    List<T> getItemList();
    void setItemList(List<T> itemList);
    void merge(MergeableList<T> item);
}
