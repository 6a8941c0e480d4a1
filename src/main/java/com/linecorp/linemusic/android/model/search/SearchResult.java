/*
 * Carries a full search reply: the top item, recommended keywords, track ids and one paged
 * MoreList per result kind, all filled by @Key field mapping. getPurchasableItems flattens the
 * purchasable parts into one list for the PurchasableModel base type.
 */
package com.linecorp.linemusic.android.model.search;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.PurchasableItem;
import com.linecorp.linemusic.android.model.PurchasableModel;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.track.Track;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchResult extends PurchasableModel implements Serializable {

	private static final long serialVersionUID = 6643903490884106587L;

	@Key
	public ArrayList<String> trackIds;

	@Key
	public long sessionExpirationPeriodMillis;

	@Key
	public String topItemType;

	@Key
	public SearchResultTop topItem;

	@Key
	public ArrayList<String> recommendKeywordList;

	@Key
	public MoreList<Track> trackList;

	@Key
	public MoreList<Album> albumList;

	@Key
	public MoreList<Artist> artistList;

	@Key
	public MoreList<Playlist> playlistList;

	@Key
	public MoreList<Playlist> playlistByTracksList;

	@Override
	public List<? extends PurchasableItem> getPurchasableItems() {
		List<PurchasableItem> items = new ArrayList<PurchasableItem>();

		// topItem goes in first without a null check, so the list can start with a null, and the
		// artist and playlist groups are never included.
		items.add(topItem);

		if (trackList != null && trackList.itemList != null) {
			// Null entries are skipped: topItem T, tracks [t1, null, t2] and albums [a1] give [T,
			// t1, t2, a1].
			for (Track item : trackList.itemList) {
				if (item == null) {
					continue;
				}
				items.add(item);
			}
		}

		if (albumList != null && albumList.itemList != null) {
			for (Album item : albumList.itemList) {
				if (item == null) {
					continue;
				}
				items.add(item);
			}
		}

		return items;
	}

}
