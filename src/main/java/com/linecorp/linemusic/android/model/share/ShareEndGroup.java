/*
 * Pairs a ShareUnit lineGroup with a pageable track list and exposes that list through the paging
 * and merging interfaces by forwarding to the wrapped MoreList. Each accessor guards against a
 * null shareTrackList: reads report no items, no further page and a null cursor, and setItemList
 * does nothing. A merge either takes over another ShareEndGroup's lineGroup and list state or puts
 * a foreign list's tracks in front of ours. Only the track list takes part in equals and hashCode.
 */
package com.linecorp.linemusic.android.model.share;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.MergeableList;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.MoreableList;
import com.linecorp.linemusic.android.model.track.Track;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShareEndGroup extends BaseModel implements MergeableList<Track>, MoreableList, Serializable {
	private static final long serialVersionUID = 3183567401163537603L;

	@Key
	public ShareUnit lineGroup;
	
	@Key
	public MoreList<Track> shareTrackList;

	@Override
	public List<Track> getItemList() {
		return (shareTrackList == null) ? null : shareTrackList.getItemList();
	}

	@Override
	public MoreList getMoreList() {
		return shareTrackList;
	}

	@Override
	public void setItemList(List<Track> list) {
		if (shareTrackList != null) {
			shareTrackList.setItemList(list);
		}
	}

	@Override
	public boolean hasMore() {
		return (shareTrackList == null) ? false : shareTrackList.hasMore();
	}

	@Override
	public String getNextCursor() {
		return (shareTrackList == null) ? null : shareTrackList.getNextCursor();
	}

	@Override
	public void merge(MergeableList<Track> other) {
		// For a matching type, lineGroup is overwritten even with null, and MoreList merges the
		// lists; if our list is null, the other's tracks are lost.
		if (other instanceof ShareEndGroup) {
			ShareEndGroup shareEndGroup = (ShareEndGroup) other;
			lineGroup = shareEndGroup.lineGroup;

			if(shareTrackList != null)
				shareTrackList.merge(shareEndGroup.shareTrackList);
		} else if (other != null) {
			List<Track> trackList = other.getItemList();

			if (trackList != null && !trackList.isEmpty()) {
				// The new list starts with the other side's tracks and appends ours: other [X] and
				// current [Y, Z] give [X, Y, Z]; an empty or null other list changes nothing.
				List<Track> mergedList = new ArrayList<Track>();
				mergedList.addAll(trackList);

				List<Track> currentList = getItemList();
				if (currentList != null && !currentList.isEmpty()) {
					mergedList.addAll(currentList);
				}

				setItemList(mergedList);
			}
		}
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof ShareEndGroup)) return false;

		ShareEndGroup that = (ShareEndGroup) o;

		return this.shareTrackList != null ? this.shareTrackList.equals(that.shareTrackList) : that.shareTrackList == null;
	}

	@Override
	public int hashCode() {
		return shareTrackList != null ? shareTrackList.hashCode() : 0;
	}
}
