/*
 * Models an album parsed from server JSON through its @Key fields, and lets it travel as an
 * Android Parcelable and through Java serialization. Next to the parsed data it keeps client-side
 * state: selection and favorite flags, a lazily formatted release date, an index mode for
 * alphabetical headers, and a normalized title for search. Purchase decisions come from
 * displayType and price. markPurchasedIfMatched sets purchased when another item carries the same
 * purchase id. Equality and hashing follow the album id whenever it is non-null.
 */
package com.linecorp.linemusic.android.model.album;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.LocalDateHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.DisplayType;
import com.linecorp.linemusic.android.model.EntityType;
import com.linecorp.linemusic.android.model.FavoritableItem;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.IndexableItem;
import com.linecorp.linemusic.android.model.PurchasableItem;
import com.linecorp.linemusic.android.model.SearchableItem;
import com.linecorp.linemusic.android.model.SelectableItem;
import com.linecorp.linemusic.android.model.SeparateTagModel;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.playback.MusicLibrary;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Album extends BaseModel
        implements Parcelable, SearchableItem, SelectableItem, IndexableItem, AnalysisManager.ParameterModel,
        FavoritableItem, PurchasableItem, Serializable {
    /**
     * Changing this value makes previously serialized Album instances fail to deserialize.
     */
    private static final long serialVersionUID = -5347061106843313446L;

    @Key public String id;
    @Key public String title;
    @Key public int trackCount;
    @Key public Image image;
    @Key public ArrayList<Artist> artistList;

    /**
     * Raw release timestamp from JSON. It is private and only read through getReleased; 0 stands
     * for no release date.
     */
    @Key private long released = 0;

    /**
     * Formats once and caches the result in releasedString. A zero timestamp caches "", so later
     * calls skip LocalDateHelper. Nothing resets the cache, so the first result sticks for the
     * life of the object.
     */
    public String getReleased() {
        if (releasedString == null) {
            if (released == 0) {
                releasedString = "";
            } else {
                releasedString = LocalDateHelper.yyyymd(released);
            }
        }
        return releasedString;
    }

    /**
     * Joins artist ids with commas and cuts the trailing one. For example, ids "a1" and "b2" build
     * "a1,b2," and return "a1,b2". A null or empty list returns null, never "".
     */
    public String getArtistIds() {
        if (artistList == null || artistList.isEmpty()) return null;
        StringBuilder sBuilder = new StringBuilder();
        for (Artist artist : artistList) { sBuilder.append(artist.id).append(","); }
        String aIds = sBuilder.toString();
        return aIds.substring(0, aIds.length() - 1);
    }

    @Key public String artistNames;
    @Key public int favoriteCount;
    @Key public boolean favorited;
    @Key public boolean purchased;
    @Key public String endDate;
    @Key public String displayType;
    /**
     * Stays -2 unless JSON or a parcel sets it. canPurchaseDirectly returns false while price is
     * -2.
     */
    @Key public int price = -2;
    @Key public int prevRank = -2;
    private String releasedString;

    /**
     * Transient UI flags. Java serialization does not keep them, so they come back false.
     */
    private transient boolean mSelect;
    private transient boolean mFavorite;
    private String mDisplayDescription;
    /**
     * Starts true and is only read and written through its getter and setter; it is neither
     * parceled nor printed by toString.
     */
    private boolean mCanPurchaseAllTracks = true;

    public Album() {}

    /**
     * Builds a header row for indexed lists. extractIndex then casts the inherited tag to
     * SeparateTagModel, so tag must hold one before indexing.
     */
    public Album(boolean isSeparator) {
        this.isSeparator = isSeparator;
    }

    /**
     * Reads in exactly the order writeToParcel writes, and both must change together. Fields left
     * out, such as displayType, favoriteCount or prevRank, come back at their initial values, with
     * prevRank back at -2.
     */
    public Album(Parcel parcel) {
        id = parcel.readString();
        title = parcel.readString();
        trackCount = parcel.readInt();
        image = parcel.readParcelable(Image.class.getClassLoader());
        artistList = new ArrayList<>();
        parcel.readTypedList(artistList, Artist.CREATOR);
        released = parcel.readLong();
        artistNames = parcel.readString();
        purchased = parcel.readByte() == 1;
        price = parcel.readInt();
    }

    /**
     * Rebuilds a minimal album from playback metadata: only id, title, image and artists. price
     * stays -2, so canPurchaseDirectly is false for such an album.
     */
    public Album(MusicLibrary.MusicMetadata mm) {
        id = mm.album.id;
        title = mm.album.name;
        image = new Image(Image.ResourceType.OBS.code, mm.album.thumbnailUrl);
        artistList = ModelHelper.buildArtistList(mm.albumArtistList);
    }

    public boolean isCanPurchaseAllTracks() {
        return mCanPurchaseAllTracks;
    }

    public void setCanPurchaseAllTracks(boolean canPurchaseAllTracks) {
        mCanPurchaseAllTracks = canPurchaseAllTracks;
    }

    @Override
    public int getEffectiveIndex() {
        return -2;
    }

    @Override
    public boolean isFavoritable() {
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeInt(trackCount);
        dest.writeParcelable(image, flags);
        dest.writeTypedList(artistList);
        dest.writeLong(released);
        dest.writeString(artistNames);
        dest.writeByte((byte) (purchased ? 1 : 0));
        dest.writeInt(price);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable; AlbumSync uses it indirectly through readParcelable with Album's
     * class loader.
     */
    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };

    @Override
    public boolean isSelected() {
        return mSelect;
    }

    @Override
    public void setSelect(boolean select) {
        mSelect = select;
    }

    @Override
    public void setSelect(boolean select, int effectiveIndex) {
        mSelect = select;
    }

    @Override
    public boolean isFavorite() {
        return mFavorite;
    }

    @Override
    public void setFavorite(boolean favorite) {
        mFavorite = favorite;
    }

    /**
     * Chooses the key for extractIndex. NONE and every other value except ARTIST_NAME fall back to
     * the title.
     */
    private IndexType mIndexType = IndexType.NONE;

    @Override
    public String extractIndex() {
        String indexKey;
        if (isSeparator) {
            indexKey = ((SeparateTagModel) tag).label;
        } else {
            if (mIndexType == IndexType.ARTIST_NAME) {
                indexKey = ModelHelper.getAllArtistName(artistList);
            } else {
                indexKey = title;
            }
        }
        return indexKey == null || indexKey.length() <= 0 ? null : indexKey.substring(0, 1).toUpperCase();
    }

    @Override
    public void setIndexType(IndexType indexType) {
        mIndexType = indexType;
    }

    /**
     * Stays null until generateNormalizedStr runs, so callers must generate before reading.
     */
    private String mNormalizedStr = null;

    @Override
    public void generateNormalizedStr() {
        // Derived from the title only, so it goes stale if title changes afterwards.
        mNormalizedStr = MessageUtils.normalizeJp(title, true, true);
    }

    @Override
    public String getNormalizedStr() {
        return mNormalizedStr;
    }

    @Nullable
    public DisplayType getDisplayType() {
        // Returns null when typeOf finds no match, for example when displayType was never set or
        // was not parceled.
        return DisplayType.typeOf(displayType);
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Purchasable
    //
    ///////////////////////////////////////////////////////////////////////////

    @Nullable
    @Override
    public PurchasableItem getContainerItem() {
        // An album is the top-level purchase unit here, so it has no container.
        return null;
    }

    @Override
    public String getPurchaseId() {
        return id;
    }

    @Override
    public int getPurchasePrice() {
        return price;
    }

    @Override
    public EntityType getPurchasableEntityType() {
        return EntityType.ALBUM;
    }

    @Override
    public String getPurchaseTitle() {
        return title;
    }

    @Override
    public String getPurchaseArtist() {
        return ModelHelper.getAllArtistName(artistList);
    }

    @Override
    public Image getPurchaseItemImage() {
        return image;
    }

    @Override
    public boolean isPurchased() {
        return purchased;
    }

    @Override
    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    @Override
    public boolean canPurchaseDirectly() {
        // Direct purchase needs a display type other than STREAMING_ONLY and a price other than
        // -2. A null display type alone does not block it.
        return !(getDisplayType() == DisplayType.STREAMING_ONLY || price == -2);
    }

    @Override
    public boolean isPurchaseOnly() {
        return getDisplayType() == DisplayType.DOWNLOAD_ONLY;
    }

    /**
     * 전달받은 purchase item이 현재의 객체와 동일한 상품인 경우, 구매 완료 처리를 한다.
     *
     * @return 구매 완료처리를 하면 true, 거부되면 false
     */
    @Override
    public boolean markPurchasedIfMatched(PurchasableItem item) {
        if (isIdentical(item)) {
            setPurchased(true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 전달받은 purchase item이 현재의 객체와 완전히 동일한 상품인지 여부를 확인한다.
     *
     * @param item 비교할 PurchasableItem
     * @return 동일하면 true, 다르면 false
     */
    @Override
    public boolean isIdentical(PurchasableItem item) {
        // Returns false when either item is null, this id is null, or the other id differs. Two
        // albums that both have null ids are not identical.
        String purchaseId = getPurchaseId();
        return item != null && purchaseId != null && purchaseId.equals(item.getPurchaseId());
    }

    @Override
    public boolean equalsPurchaseInfo(String displayType, boolean purchased, int price) {
        // TextUtils.equals treats two null display types as equal.
        return this.purchased == purchased && this.price == price && TextUtils.equals(this.displayType, displayType);
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Override
    //
    ///////////////////////////////////////////////////////////////////////////
    @Nullable
    @Override
    public HashMap<String, String> getParameterMap() {
        // The map always holds the one "albumId" key, even when id is null.
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("albumId", id);
        return paramMap;
    }

    public void setDescription(String text) {
        mDisplayDescription = text;
    }

    public String getDescription() {
        return mDisplayDescription;
    }

    @Override
    public int hashCode() {
        // Matches equals: it uses the id hash when id is set, otherwise the inherited hash.
        return id != null ? id.hashCode() : super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Only another Album can be equal. With a non-null id, the ids are compared; otherwise the
        // inherited equals decides.
        if (!(obj instanceof Album)) return false;
        return id != null ? id.equals(((Album) obj).id) : super.equals(obj);
    }

    @Override
    public String toString() {
        // Prints the parsed fields plus the cached date and the UI state; endDate and
        // mCanPurchaseAllTracks are not printed.
        final StringBuilder sb = new StringBuilder("Album{");
        sb.append("id='").append(id).append('\'');
        sb.append(", title='").append(title).append('\'');
        sb.append(", trackCount=").append(trackCount);
        sb.append(", image=").append(image);
        sb.append(", artistList=").append(artistList);
        sb.append(", released=").append(released);
        sb.append(", artistNames='").append(artistNames).append('\'');
        sb.append(", favoriteCount=").append(favoriteCount);
        sb.append(", favorited=").append(favorited);
        sb.append(", purchased=").append(purchased);
        sb.append(", displayType='").append(displayType).append('\'');
        sb.append(", price=").append(price);
        sb.append(", prevRank=").append(prevRank);
        sb.append(", releasedString='").append(releasedString).append('\'');
        sb.append(", mSelect=").append(mSelect);
        sb.append(", mFavorite=").append(mFavorite);
        sb.append(", mDisplayDescription='").append(mDisplayDescription).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
