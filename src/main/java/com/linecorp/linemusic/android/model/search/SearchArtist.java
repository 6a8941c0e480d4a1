/*
 * Wraps a paged artist search result for the MergeableList and MoreableList contracts. Each
 * accessor forwards to searchResult and answers null or false, or does nothing, while that field
 * is null. merge puts a freshly fetched page ahead of the current items and writes the joined list
 * back into the same MoreList. equals and hashCode compare searchResult and nothing else.
 */
package com.linecorp.linemusic.android.model.search;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.MergeableList;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.MoreableList;
import com.linecorp.linemusic.android.model.artist.Artist;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchArtist extends BaseModel implements MergeableList<Artist> , MoreableList, Serializable {

	private static final long serialVersionUID = 665366583730557529L;

	@Key
	public MoreList<Artist> searchResult;

	@Override
	public List<Artist> getItemList() {
		if(searchResult == null) return null;

		return searchResult.getItemList();
	}

	@Override
	public MoreList getMoreList() {
		return searchResult;
	}

	@Override
	public void setItemList(List<Artist> list) {
		// A missing searchResult swallows the list, so merging into such a model changes nothing.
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
	public void merge(MergeableList<Artist> model) {
		if(model == null) return;

		List<Artist> newSearchResult = model.getItemList();

		// There is nothing to add when the incoming page is null or empty, so the current list
		// stays as it is.
		if( newSearchResult == null || newSearchResult.isEmpty()) return;

		// Fresh copy with new items first: current [x, y] merged with fetched [z] becomes [z, x,
		// y].
		ArrayList<Artist> mergeList = new ArrayList<Artist>();

		mergeList.addAll(newSearchResult);

		final List<Artist> oldSearchResult = this.getItemList();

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

		if (!(o instanceof SearchArtist)) {
			return false;
		}

		SearchArtist that = (SearchArtist) o;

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
