/*
 * Wraps a page of coin purchase records together with the current balance and shop texts. It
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

public class CoinChargeHistory extends BaseModel implements MergeableList<CoinCharge>, MoreableList, Serializable {
    private static final long serialVersionUID = 5939499533197422629L;

    @Key public CoinBalance balance;
    @Key public MoreList<CoinCharge> coinHistoryList;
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
    public List<CoinCharge> getItemList() {
        return coinHistoryList == null ? null : coinHistoryList.getItemList();
    }

    @Override
    public void setItemList(List<CoinCharge> itemList) {
        // With no paging list there is nowhere to store items, so the given list is dropped.
        if (coinHistoryList == null) {
            return;
        }
        coinHistoryList.setItemList(itemList);
    }

    @Override
    public void merge(MergeableList<CoinCharge> other) {
        // A null argument fails instanceof and falls to the next branch, which returns. Another
        // CoinChargeHistory is merged through MoreList.merge, but only when this history already
        // has a list.
        if (other instanceof CoinChargeHistory) {
            final CoinChargeHistory o = (CoinChargeHistory) other;
            if (coinHistoryList != null) {
                coinHistoryList.merge(o.coinHistoryList);
            }
        } else if (other == null) {
            return;
        } else {
            final List<CoinCharge> items = other.getItemList();
            if (items == null || items.isEmpty()) {
                return;
            }

            final ArrayList<CoinCharge> merged = new ArrayList<>();
            merged.addAll(items);

            final List<CoinCharge> currentItems = getItemList();
            if (currentItems != null && !currentItems.isEmpty()) {
                merged.addAll(currentItems);
            }
            setItemList(merged);
        }
    }
}
