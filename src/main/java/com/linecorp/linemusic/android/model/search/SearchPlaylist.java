/*
 * Wraps a paged playlist search result plus a list of track ids, and exposes the playlists through
 * the MergeableList and MoreableList contracts. Accessors forward to searchResult and yield null
 * or false, or take no action, while it is null. merge places a newly fetched page before the
 * current items and stores the result back into the same MoreList.
 */
package com.linecorp.linemusic.android.model.search;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.MergeableList;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.MoreableList;
import com.linecorp.linemusic.android.model.playlist.Playlist;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchPlaylist extends BaseModel implements MergeableList<Playlist> , MoreableList, Serializable {

	private static final long serialVersionUID = -3772076894601347046L;

	@Key
	public MoreList<Playlist> searchResult;

	/**
	 * trackIds takes no part in merge, equals or hashCode, so two models with different ids but
	 * equal results compare equal.
	 */
	@Key
	public ArrayList<String> trackIds;

	@Override
	public List<Playlist> getItemList() {
		if(searchResult == null) return null;

		return searchResult.getItemList();
	}

	@Override
	public MoreList getMoreList() {
		return searchResult;
	}

	@Override
	public void setItemList(List<Playlist> list) {
		// With searchResult null the list is discarded, which leaves merge without effect.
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
	public void merge(MergeableList<Playlist> model) {
		if(model == null) return;

		List<Playlist> newSearchResult = model.getItemList();

		if( newSearchResult == null || newSearchResult.isEmpty()  ) return;

		// New page first: current [p1, p2] merged with fetched [p3] gives [p3, p1, p2], and a null
		// or empty fetched page has already returned above.
		ArrayList<Playlist> mergeList = new ArrayList<Playlist>();

		mergeList.addAll(newSearchResult);

		final List<Playlist> oldSearchResult = this.getItemList();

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

		if (!(o instanceof SearchPlaylist)) {
			return false;
		}

		SearchPlaylist that = (SearchPlaylist) o;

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
