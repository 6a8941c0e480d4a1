/*
 * Wraps a paged track search result for the MergeableList and MoreableList contracts and the
 * PurchasableModel base type. Accessors delegate to searchResult and fall back to null or false,
 * or no action, while it is null. merge prepends a newly fetched page to the current items and
 * stores the joined list back into the same MoreList. Equality and hashing ignore
 * sessionExpirationPeriodMillis and compare searchResult only.
 */
package com.linecorp.linemusic.android.model.search;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.MergeableList;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.MoreableList;
import com.linecorp.linemusic.android.model.PurchasableItem;
import com.linecorp.linemusic.android.model.PurchasableModel;
import com.linecorp.linemusic.android.model.track.Track;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchTrack extends PurchasableModel implements MergeableList<Track> , MoreableList, Serializable {

	private static final long serialVersionUID = 4412013196640039280L;

	@Key
	public long sessionExpirationPeriodMillis;

	@Key
	public MoreList<Track> searchResult;

	@Override
	public List<Track> getItemList() {
		if(searchResult == null) return null;

		return searchResult.getItemList();
	}

	@Override
	public MoreList getMoreList() {
		return searchResult;
	}

	@Override
	public void setItemList(List<Track> list) {
		// Without a searchResult the new list is dropped, so merge cannot grow a model that lacks
		// one.
		if(searchResult == null) return;

		searchResult.setItemList(list);
	}

	@Override
	public boolean hasMore() {
		if(searchResult == null) return false;

		return searchResult.hasMore();
	}

	@Override
	public String getNextCursor() {
		if(searchResult == null) return null;

		return searchResult.getNextCursor();
	}

	@Override
	public void merge(MergeableList<Track> model) {
		if(model == null) return;

		List<Track> newSearchResult = model.getItemList();

		// A null or empty fetched page returns early and keeps the current list.
		if( newSearchResult == null || newSearchResult.isEmpty()  ) return;

		// Order is new then old: current [t1, t2] plus fetched [t3] gives [t3, t1, t2].
		ArrayList<Track> mergeList = new ArrayList<Track>();

		mergeList.addAll(newSearchResult);

		final List<Track> oldSearchResult = this.getItemList();

		if( oldSearchResult != null && !oldSearchResult.isEmpty() ) {
			mergeList.addAll(oldSearchResult);
		}

		this.setItemList(mergeList);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		if (!(o instanceof SearchTrack)) {
			return false;
		}

		SearchTrack that = (SearchTrack) o;

		if (this.searchResult != null ? !this.searchResult.equals(that.searchResult) : that.searchResult != null) {
			return false;
		}

		return true;

	}

	@Override
	public int hashCode() {
		return (searchResult != null) ? searchResult.hashCode() : 0;
	}

	@Override
	public List<? extends PurchasableItem> getPurchasableItems() {
		// Returns null rather than an empty list when there is no searchResult.
		return (searchResult != null) ? searchResult.getPurchasableItems() : null;
	}
}
