/*
 * Wraps a page of coin spending records together with the current balance and shop texts. It
 * exposes the paging list through MergeableList and MoreableList so that later pages can be joined
 * to it. Every list operation goes through coinHistoryList and gives false, null or nothing when
 * that list is absent.
 */
package com.linecorp.linemusic.android.model.coin;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.MergeableList;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.MoreableList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CoinUsageHistory extends BaseModel implements MergeableList<CoinUsage>, MoreableList, Serializable {
    private static final long serialVersionUID = 4192980911388045192L;

    @Key public CoinBalance balance;
    @Key public MoreList<CoinUsage> coinHistoryList;
    @Key public ArrayList<String> shopDescriptions;

    @Override
    public boolean hasMore() {
        return coinHistoryList == null ? false : coinHistoryList.hasMore();
    }

    @Override
    public String getNextCursor() {
        return coinHistoryList == null ? null : coinHistoryList.getNextCursor();
    }

    @Override
    public MoreList getMoreList() {
        return coinHistoryList;
    }

    @Override
    public List<CoinUsage> getItemList() {
        return coinHistoryList == null ? null : coinHistoryList.getItemList();
    }

    @Override
    public void setItemList(List<CoinUsage> itemList) {
        // With no paging list the given items have nowhere to go and are dropped.
        if (coinHistoryList == null) {
            return;
        }
        coinHistoryList.setItemList(itemList);
    }

    @Override
    public void merge(MergeableList<CoinUsage> other) {
        // A null argument fails instanceof and falls to the next branch, which returns. Another
        // CoinUsageHistory is merged through MoreList.merge, but only when this history already
        // has a list.
        if (other instanceof CoinUsageHistory) {
            final CoinUsageHistory o = (CoinUsageHistory) other;
            if (coinHistoryList != null) {
                coinHistoryList.merge(o.coinHistoryList);
            }
        } else if (other == null) {
            return;
        } else {
            final List<CoinUsage> items = other.getItemList();
            if (items == null || items.isEmpty()) {
                return;
            }

            final ArrayList<CoinUsage> merged = new ArrayList<>();
            merged.addAll(items);

            final List<CoinUsage> currentItems = getItemList();
            if (currentItems != null && !currentItems.isEmpty()) {
                merged.addAll(currentItems);
            }
            setItemList(merged);
        }
    }
}
