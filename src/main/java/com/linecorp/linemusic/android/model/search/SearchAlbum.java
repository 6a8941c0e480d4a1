/*
 * Wraps a paged album search result and exposes it through the MergeableList and MoreableList
 * contracts. Every accessor delegates to searchResult and returns null or false, or does nothing,
 * while that field is null. merge joins a newly fetched page with the current items, new ones
 * first, and writes the joined list back into the same MoreList. Equality and hashing depend on
 * searchResult alone.
 */
package com.linecorp.linemusic.android.model.search;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.MergeableList;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.MoreableList;
import com.linecorp.linemusic.android.model.album.Album;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchAlbum extends BaseModel implements MergeableList<Album> , MoreableList, Serializable{

	private static final long serialVersionUID = 545327657510452345L;

	@Key
	public MoreList<Album> searchResult;

	@Override
	public List<Album> getItemList() {
		if(searchResult == null) return null;

		return searchResult.getItemList();
	}

	@Override
	public MoreList getMoreList() {
		return searchResult;
	}

	@Override
	public void setItemList(List<Album> list) {
		// With no searchResult the list is dropped, which also makes merge a no-op in that case.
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
	public void merge(MergeableList<Album> model) {
		if(model == null) return;

		List<Album> newSearchResult = model.getItemList();

		// An empty or missing incoming page leaves the current list untouched.
		if( newSearchResult == null || newSearchResult.isEmpty()  ) return;

		// New page first: current [A1, A2] merged with fetched [A3] becomes [A3, A1, A2].
		ArrayList<Album> mergeList = new ArrayList<Album>();

		mergeList.addAll(newSearchResult);

		final List<Album> oldSearchResult = this.getItemList();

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

		if (!(o instanceof SearchAlbum)) {
			return false;
		}

		SearchAlbum that = (SearchAlbum) o;

		if (this.searchResult != null ? !this.searchResult.equals(that.searchResult) : that.searchResult != null) {
			return false;
		}

		return true;

	}

	@Override
	public int hashCode() {
		return (searchResult != null) ? searchResult.hashCode() : 0;
	}
}
