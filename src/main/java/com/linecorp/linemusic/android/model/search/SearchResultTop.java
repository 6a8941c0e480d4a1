/*
 * Models the top hit of a search, which can be a track, album, artist or playlist, and adapts it
 * to the PurchasableItem contract. The kind is not parsed from the reply: a caller must set it
 * with setSearchItemType, and until then getPurchaseId, getPurchasePrice and
 * getPurchasableEntityType answer null, -2 and null. Only TRACK and ALBUM count as purchasable, so
 * the purchase id, the price and the match checks all route through isReallyPurchasable.
 */
package com.linecorp.linemusic.android.model.search;

import android.text.TextUtils;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.helper.LocalDateHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.DisplayType;
import com.linecorp.linemusic.android.model.EntityType;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.PurchasableItem;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.playlist.Owner;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchResultTop extends BaseModel implements PurchasableItem, Serializable {

	private static final long serialVersionUID = -4643604623936059986L;

	@Key
	public String id;

	@Key
	public String title;
	
	@Key
	public int followerCount;
	
	@Key
	public int subscriberCount;
	
	@Key
	public Image image;
	
	@Key
	public Owner owner;	//playlist
	
	/**
	 * Release time as a raw long, where 0 is rendered by getReleased as an empty string.
	 */
	@Key
	private long released = 0;

	/**
	 * -2 is the default here and is also the value getPurchasePrice reports for items that are not
	 * purchasable.
	 */
	@Key
	public int price = -2;

	@Key
	public String name;

	@Key
	public String albumId;

	@Key
	public Album album;

	@Key
	public boolean purchased;

	@Key
	public String displayType;

	@Key
	public ArrayList<Artist> artistList;

	@Key
	public ArrayList<Image> thumbnailList;




	/**
	 * Cache for getReleased; once filled it is not recomputed, even if released changes.
	 */
	private String	releasedString	= null;


	private SearchItemType mSearchItemType;

	public SearchResultTop() {
		super();		
	}
	
	public SearchResultTop(boolean isSeparator) {
		super();
		this.isSeparator = isSeparator;
	}

	public void setSearchItemType(SearchItemType searchItemType) {
		mSearchItemType = searchItemType;
	}
	public SearchItemType getSearchItemType() {
		return mSearchItemType;
	}

	public String getTitle() {
		if( getSearchItemType() == SearchItemType.ARTIST ) {
			return name;
		}

		return title;
	}

	public String getDescription() {

		SearchItemType searchItemType = getSearchItemType();

		// Tracks and albums describe themselves by their artists and playlists by their owner,
		// while artists and a playlist with no owner get null.
		if( searchItemType == SearchItemType.TRACK || searchItemType == SearchItemType.ALBUM) {
			return ModelHelper.getAllArtistName(artistList);
		} else if( searchItemType == SearchItemType.PLAYLIST && owner != null) {
			return owner.getNameWithBy();
		} else {
			return null;
		}
	}

	public String getReleased() {
		if(releasedString == null) {
			// Because 0 maps to an empty string, the cache is non-null after the first call and
			// later calls skip the formatting.
			if(released == 0) {
				releasedString = "";
			} else {
				releasedString = LocalDateHelper.yyyymd(released);
			}
		}	
		return releasedString;
	}

	private boolean isReallyPurchasable() {
		if (mSearchItemType == null) {
			return false;
		}
		switch (mSearchItemType) {
			case TRACK:		return true;
			case ALBUM:		return true;
			default:		return false;
		}
	}

	@Override
	public String getPurchaseTitle() {
		return null;
	}

	@Override
	public String getPurchaseArtist() {
		return null;
	}

	@Override
	public Image getPurchaseItemImage() {
		return null;
	}

	@Override
	public String getPurchaseId() {
		// The raw id is exposed only for tracks and albums, and every other kind reports no
		// purchase id.
		return isReallyPurchasable() ? id : null;
	}

	@Override
	public int getPurchasePrice() {
		return isReallyPurchasable() ? price : -2;
	}

	@Override
	public EntityType getPurchasableEntityType() {
		if (mSearchItemType == null) {
			return null;
		}
		switch (mSearchItemType) {
			case TRACK:		return EntityType.TRACK;
			case ALBUM:		return EntityType.ALBUM;
			case ARTIST:	return EntityType.ARTIST;
			case PLAYLIST:	return EntityType.PLAYLIST;
			default:		return null;
		}
	}

	@Override
	public boolean isPurchased() {
		return purchased;
	}

	@Override
	public void setPurchased( boolean purchased ) {
		this.purchased = purchased;
	}

	@Override
	public boolean isPurchaseOnly() {
		// True only on an exact DOWNLOAD_ONLY match, so a null displayType gives false.
		return DisplayType.DOWNLOAD_ONLY.type.equals(displayType);
	}

	@Override
	public boolean canPurchaseDirectly() {
		// Only an exact STREAMING_ONLY match returns false, so null or any other value allows
		// direct purchase.
		return !DisplayType.STREAMING_ONLY.type.equals(displayType);
	}

	@Override
	public PurchasableItem getContainerItem() {
		return album;
	}

	@Override
	public boolean markPurchasedIfMatched(final PurchasableItem item) {
		// A non-null id implies the type is TRACK or ALBUM, so the switch below never sees a null
		// type.
		String id = getPurchaseId();

		if( item == null || id == null ) return false;

		String pid = item.getPurchaseId();

		boolean matched = false;

		switch (mSearchItemType) {
			case TRACK:
			{
				// A track also counts as bought when the given id matches its album's id; for
				// example, track t1 in album a1 matches a purchase of a1.
				if (id.equals(pid) || (album != null && album.id != null && album.id.equals(pid))) {
					matched = true;
				}	
			}
			break;
			case ALBUM:
			{
				if(id.equals(pid)) {
					matched = true;
				}
			}
			break;
			default:
				break;
		}

		if ( matched ) {
			setPurchased(true);
		}

		return matched;
	}

	@Override
	public boolean isIdentical(final PurchasableItem item) {
		// Compares purchase ids only, so artists, playlists and hits with no type set are never
		// identical to anything.
		String id = getPurchaseId();

		if( item == null || id == null ) return false;

		String pid = item.getPurchaseId();

		if ( id.equals(pid) ) {
			return true;
		} else {
			return false;
		}

	}

	@Override
	public boolean equalsPurchaseInfo(String displayType, boolean isPurchased, int price) {
		return ( purchased == isPurchased && 
				this.price == price && 
				TextUtils.equals(this.displayType, displayType));
	}
}
