/*
 * Models one music track: fields marked @Key are filled from JSON by the Google API client, and
 * the other fields hold local state for selection, favorites, highlighting, download progress,
 * list context and on-device playback. A track can be built from JSON, from playback metadata, as
 * a bare list separator, or from a Parcel. writeToParcel and the Parcel constructor must handle
 * the same fields in the same order, and copyTrack reuses that pair to clone a track. The
 * availability checks combine dimmed, the visibility flag and the download status. The purchase
 * checks combine price, displayType and the album.
 */
package com.linecorp.linemusic.android.model.track;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.cache.CacheServiceUIManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.DisplayType;
import com.linecorp.linemusic.android.model.EntityType;
import com.linecorp.linemusic.android.model.FavoritableItem;
import com.linecorp.linemusic.android.model.HighlightableItem;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.IndexableItem;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.ListMetadataImpl;
import com.linecorp.linemusic.android.model.Playable;
import com.linecorp.linemusic.android.model.PurchasableItem;
import com.linecorp.linemusic.android.model.SearchableItem;
import com.linecorp.linemusic.android.model.SelectableItem;
import com.linecorp.linemusic.android.model.SeparateTagModel;
import com.linecorp.linemusic.android.model.VisibleItem;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.playback.MusicLibrary;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Track extends BaseModel implements Parcelable, CacheServiceUIManager.Downloadable, AnalysisManager.ParameterModel,
        FavoritableItem, HighlightableItem, IndexableItem, ListMetadata, Playable, PurchasableItem,
        SearchableItem, SelectableItem, VisibleItem, Serializable {
    private static final long serialVersionUID = 1987814744376101821L;

    @Key
    public String id;
    @Key
    public String title;
    @Key
    public int albumTrackNo;
    @Key
    public boolean dimmed;
    @Key
    public int playTime;
    @Key
    public Album album;
    @Key
    public ArrayList<Artist> artistList;
    @Key
    public Integer prevRank;
    @Key
    public boolean purchased;
    @Key
    public String displayType;
    /**
     * The purchase checks key on -2. With this default price, canPurchaseDirectly is false, and
     * the track counts as album-purchase-only when its display type is DOWNLOAD_ONLY.
     */
    @Key
    public int price = -2;
    @Key
    public boolean dlRemoved;

    public int metadataVersion = 3;

    public int downloadState = 0;
    /**
     * Starts as DOWNLOADED, so a freshly parsed track passes isVisible and canPlay unless it is
     * dimmed or hidden; only setDownloadStatus and the Parcel constructor change it.
     */
    private CacheServiceUIManager.DownloadStatus mDownloadStatus = CacheServiceUIManager.DownloadStatus.DOWNLOADED;

    private boolean mIsLocalTrack = false;
    private String mLocalPath = null;

    // for Indexable
    private IndexableItem.IndexType mIndexType = IndexableItem.IndexType.NONE;
    /**
     * Set only by generateNormalizedStr and the Parcel constructor, and null until then.
     */
    private String mNormalizedStr = null;

    private ListMetadata mListMetadata;

    private int mProgressMax = 0, mProgressCurrent = 0;
    private boolean mUserCacheDeleted = false;
    private boolean mUserCacheExists = false;

    /**
     * Java serialization skips these transient flags and writeToParcel does not write them, so
     * copies and restored tracks start unselected, unfavorited and unhighlighted, with index -2.
     */
    private transient boolean mSelect = false;

    private transient int mEffectiveIndex = -2; //Show order for selected items

    private transient boolean mFavorite = false;

    private transient boolean mHighlight = false;

    private boolean mIsVisible = true;

    private String mWrapTrackId;

    public Track() {
        super();
    }

    /**
     * Builds a track from playback metadata: the album is built from the same metadata object and
     * the artists from its artist list, while price, purchase flags and download status keep their
     * field defaults.
     */
    public Track(@NonNull MusicLibrary.MusicMetadata metadata) {
        id = metadata.musicId;
        title = metadata.trackTitle;
        album = new Album(metadata);
        artistList = ModelHelper.buildArtistList(metadata.trackArtistList);
        mIsLocalTrack = metadata.isLocalMusic;
        displayType = metadata.displayType;
    }

    /**
     * Creates a separator row; for such rows extractIndex reads the label from a SeparateTagModel
     * tag instead of the title.
     */
    public Track(boolean isSeparator) {
        this.isSeparator = isSeparator;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so adding or moving a field
     * must change both methods together or every later field is read misaligned. dlRemoved,
     * downloadState, the index type and the transient flags are not in the parcel and keep their
     * defaults.
     */
    public Track(Parcel in) {
        super();
        id = in.readString();
        title = in.readString();
        albumTrackNo = in.readInt();
        dimmed = in.readByte() == 1;
        playTime = in.readInt();
        album = in.readParcelable(Album.class.getClassLoader());

        // The list is created first because readTypedList fills an existing list rather than
        // returning one.
        artistList = new ArrayList<Artist>();
        in.readTypedList(artistList, Artist.CREATOR);
        // prevRank is boxed and may be null; writeSerializable and readSerializable carry that
        // null through.
        prevRank = (Integer) in.readSerializable();
        metadataVersion = in.readInt();
        // The status travels as an int, written through convertToCacheStatus and mapped back here
        // with convertToDownloadStatus.
        mDownloadStatus = CacheServiceUIManager.DownloadStatus.convertToDownloadStatus(in.readInt());
        mProgressMax = in.readInt();
        mProgressCurrent = in.readInt();
        mUserCacheDeleted = in.readByte() == 1;
        mUserCacheExists = in.readByte() == 1;
        mIsLocalTrack = in.readByte() == 1;
        mLocalPath = in.readString();
        mListMetadata = (ListMetadata) in.readSerializable();
        purchased = in.readByte() == 1;
        displayType = in.readString();
        price = in.readInt();
        mWrapTrackId = in.readString();
        mIsVisible = in.readByte() == 1;
        mNormalizedStr = in.readString();
    }

    public static final Creator<Track> CREATOR = new Creator<Track>() {
        public Track createFromParcel(Parcel in) {
            return new Track(in);
        }

        public Track[] newArray(int size) {
            return new Track[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(title);
        out.writeInt(albumTrackNo);
        out.writeByte((byte) (dimmed ? 1 : 0));
        out.writeInt(playTime);
        out.writeParcelable(album, flags);
        out.writeTypedList(artistList);
        out.writeSerializable(prevRank);
        out.writeInt(metadataVersion);
        out.writeInt(CacheServiceUIManager.DownloadStatus.convertToCacheStatus(mDownloadStatus));
        out.writeInt(mProgressMax);
        out.writeInt(mProgressCurrent);
        out.writeByte((byte) (mUserCacheDeleted ? 1 : 0));
        out.writeByte((byte) (mUserCacheExists ? 1 : 0));
        out.writeByte((byte) (mIsLocalTrack ? 1 : 0));
        out.writeString(mLocalPath);
        out.writeSerializable(mListMetadata);
        out.writeByte((byte) (purchased ? 1 : 0));
        out.writeString(displayType);
        out.writeInt(price);
        out.writeString(mWrapTrackId);
        out.writeByte((byte) (mIsVisible ? 1 : 0));
        out.writeString(mNormalizedStr);
    }

    /**
     * Clones the track by writing it into a pooled Parcel and reading it back, so the album,
     * artist list and list metadata are rebuilt from the parcel rather than shared. The read
     * position must be reset to 0 before reading, and the Parcel is recycled only after the new
     * Track has consumed it.
     */
    public Track copyTrack() {
        Track track;
        Parcel p = Parcel.obtain();
        writeToParcel(p, 0);
        p.setDataPosition(0);
        track = new Track(p);
        p.recycle();
        return track;
    }

    @Override
    public boolean isSelected() {
        return mSelect;
    }

    @Override
    public void setSelect(boolean select) {
        setSelect(select, -2);
    }

    @Override
    public void setSelect(boolean select, int index) {
        mSelect = select;
        mEffectiveIndex = (mSelect) ? index : -2;
    }

    @Override
    public int getEffectiveIndex() {
        return mEffectiveIndex;
    }

    @Override
    public boolean isFavorite() {
        return mFavorite;
    }

    @Override
    public void setFavorite(boolean favorite) {
        mFavorite = favorite;
    }

    @Override
    public boolean isFavoritable() {
        return true;
    }

    @Override
    public boolean isHighlight() {
        return mHighlight;
    }

    @Override
    public void setHighlight(boolean highlight) {
        mHighlight = highlight;
    }

    @Override
    public void setVisible(boolean visible) {
        mIsVisible = visible;
    }

    @Override
    public boolean isVisible() {
        // Visible only when not dimmed, not hidden by setVisible(false), and in DOWNLOADED status.
        // For example, a track in DOWNLOADING or DELETED status is not visible even with
        // mIsVisible true; canPlay applies the same three tests.
        return !dimmed && mIsVisible && mDownloadStatus == CacheServiceUIManager.DownloadStatus.DOWNLOADED;
    }

    public boolean isDeleted() {
        // True when the parsed data marks the track dimmed or the local status is DELETED.
        return dimmed || mDownloadStatus == CacheServiceUIManager.DownloadStatus.DELETED;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setDownloadStatus(CacheServiceUIManager.DownloadStatus downloadStatus) {
        mDownloadStatus = downloadStatus;
    }

    @Override
    public CacheServiceUIManager.DownloadStatus getDownloadStatus() {
        // A stored DOWNLOADING status is reported as DOWNLOADING only while the shared downloader
        // is in START; otherwise it shows as WAITING. Other statuses are returned as stored, and
        // isDownloaded reads the stored field directly.
        switch (mDownloadStatus) {
            case DOWNLOADING:
                if (CacheServiceUIManager.DownloaderStatus.START == CacheServiceUIManager.getInstance().getDownloaderStatus()) {
                    return CacheServiceUIManager.DownloadStatus.DOWNLOADING;
                } else {
                    return CacheServiceUIManager.DownloadStatus.WAITING;
                }

            default:
                break;
        }

        return mDownloadStatus;
    }

    @Override
    public boolean isDownloaded() {
        return mDownloadStatus == CacheServiceUIManager.DownloadStatus.DOWNLOADED;
    }

    @Override
    public void setProgressMax(int max) {
        mProgressMax = max;
    }

    @Override
    public int getProgressMax() {
        return mProgressMax;
    }

    @Override
    public void setProgressCurrent(int current) {
        mProgressCurrent = current;
    }

    @Override
    public int getProgressCurrent() {
        return mProgressCurrent;
    }

    /**
     * Chooses the text to index by: the label for separator rows with a SeparateTagModel tag, all
     * artist names when the index type is ARTIST_NAME, and otherwise the title. It returns the
     * first character upper-cased, e.g. title "hello" gives "H", and null when that text is null
     * or empty.
     */
    @Override
    public String extractIndex() {
        String name;
        if (isSeparator && tag instanceof SeparateTagModel) {
            name = ((SeparateTagModel)tag).label;

        } else if (mIndexType == IndexableItem.IndexType.ARTIST_NAME) {
            name = ModelHelper.getAllArtistName(artistList);

        } else {
            name = title;
        }

        if (name != null && name.length() > 0) {
            name = name.substring(0, 1).toUpperCase();
            return name;
        }

        return null;
    }

    @Override
    public void setIndexType(IndexableItem.IndexType type) {
        mIndexType = type;
    }

    @Override
    public void generateNormalizedStr() {
        // getNormalizedStr returns null until this runs; the result is parcelled, so copies keep
        // it.
        mNormalizedStr = MessageUtils.normalizeJp(title, true, true);
    }

    @Override
    public String getNormalizedStr() {
        return mNormalizedStr;
    }

    @Override
    public String getListName() {
        if (mListMetadata == null) {
            return null;
        }
        return mListMetadata.getListName();
    }

    @Override
    public String getListId() {
        if (mListMetadata == null) {
            return null;
        }
        return mListMetadata.getListId();
    }

    /**
     * Stores a new ListMetadataImpl holding only the name and id, so the caller's object is not
     * kept. Passing null clears the context, after which getListName and getListId return null.
     */
    public void setListMetadata(ListMetadata metadata) {
        if (metadata == null) {
            mListMetadata = null;
            return;
        }

        mListMetadata = new ListMetadataImpl(metadata.getListName(), metadata.getListId());
    }

    @Nullable
    @Override
    public HashMap<String, String> getParameterMap() {
        // A new map with the single key trackId, whose value is null when id is null.
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("trackId", id);
        return parameters;
    }

    public void setUserCacheDeleted(boolean deleted) {
        mUserCacheDeleted = deleted;
    }

    public boolean isUserCacheDeleted() {
        return mUserCacheDeleted;
    }

    public void setUserCacheExists(boolean exists) {
        mUserCacheExists = exists;
    }

    public boolean isUserCacheExists() {
        return mUserCacheExists;
    }

    public String getWrapTrackId() {
        return mWrapTrackId;
    }

    public void setWrapTrackId(String wrapTrackId) {
        mWrapTrackId = wrapTrackId;
    }

    /**
     * Sets the flag and path together; local tracks make shouldDecrementRemainTime return false.
     */
    public void setLocalTrack(boolean isLocalTrack, String localPath) {
        mIsLocalTrack = isLocalTrack;
        mLocalPath = localPath;
    }

    public boolean isLocalTrack() {
        return mIsLocalTrack;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    @Override
    public boolean shouldDecrementRemainTime() {
        // True only for tracks that are neither purchased nor local; a purchased track or any
        // local track returns false.
        return !isPurchased() && !mIsLocalTrack;
    }

    @Nullable
    public DisplayType getDisplayType() {
        return DisplayType.typeOf(displayType);
    }

    public boolean isAlbumPurchaseOnly() {
        return (price == -2 && getDisplayType() == DisplayType.DOWNLOAD_ONLY);
    }

    public String toShortString() {
        return "Track{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                '}';
    }

    @Override
    public String toString() {
        return "Track{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", albumTrackNo=" + albumTrackNo +
                ", dimmed=" + dimmed +
                ", playTime=" + playTime +
                ", album=" + album +
                ", artistList=" + artistList +
                ", prevRank=" + prevRank +
                ", purchased=" + purchased +
                ", displayType='" + displayType + '\'' +
                ", price=" + price +
                ", metadataVersion=" + metadataVersion +
                ", mIsLocalTrack=" + mIsLocalTrack +
                ", mLocalPath='" + mLocalPath + '\'' +
                ", mListMetadata=" + mListMetadata +
                ", mProgressMax=" + mProgressMax +
                ", mProgressCurrent=" + mProgressCurrent +
                ", mUserCacheDeleted=" + mUserCacheDeleted +
                ", mUserCacheExists=" + mUserCacheExists +
                ", mSelect=" + mSelect +
                ", mEffectiveIndex=" + mEffectiveIndex +
                ", mFavorite=" + mFavorite +
                ", mHighlight=" + mHighlight +
                ", mWrapTrackId='" + mWrapTrackId + '\'' +
                ", mDownloadStatus=" + mDownloadStatus +
                '}';
    }

    @Override
    public int hashCode() {
        // The wrap id takes precedence over the track id, and BaseModel's hashCode is the last
        // fallback. For example, two tracks with id "t1" but wrap ids "w1" and "w2" hash
        // differently.
        if (mWrapTrackId != null) {
            return mWrapTrackId.hashCode();
        }

        if (id != null) {
            return id.hashCode();
        }

        return super.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o != null) {
            return hashCode() == o.hashCode();
        }

        return super.equals(o);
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
        return EntityType.TRACK;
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
        if (album == null) {
            return null;
        }

        return album.image;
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
        // Needs a price other than -2 and a display type other than STREAMING_ONLY; a null display
        // type passes the second test.
        return getDisplayType() != DisplayType.STREAMING_ONLY && price != -2;
    }

    @Override
    public PurchasableItem getContainerItem() {
        return album;
    }

    /**
     * True when the track can't be bought alone (price -2 and not STREAMING_ONLY) but its album
     * can be bought directly; false when there is no album.
     */
    public boolean canPurchaseOnlyIndirectly() {
        return album != null &&
                album.canPurchaseDirectly() &&
                getDisplayType() != DisplayType.STREAMING_ONLY &&
                price == -2;
    }

    @Override
    public boolean markPurchasedIfMatched(PurchasableItem item) {
        // Marks this track purchased when the item has the track's id or its album's id, so a
        // purchased album marks each of its tracks this is called on.
        if (isIdentical(item) || (album != null && album.isIdentical(item))) {
            setPurchased(true);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isIdentical(PurchasableItem item) {
        // Two items whose ids are null never count as identical, and a null item returns false.
        String id = getPurchaseId();
        return item != null && id != null && id.equals(item.getPurchaseId());
    }

    @Override
    public boolean isPurchaseOnly() {
        return getDisplayType() == DisplayType.DOWNLOAD_ONLY;
    }

    @Override
    public boolean equalsPurchaseInfo(String displayType, boolean purchased, int price) {
        // TextUtils.equals treats two null display types as equal.
        return this.purchased == purchased &&
                this.price == price &&
                TextUtils.equals(this.displayType, displayType);
    }

    @Override
    public boolean canPlay() {
        return !dimmed && mIsVisible && mDownloadStatus == CacheServiceUIManager.DownloadStatus.DOWNLOADED;
    }

    public boolean canDownload() {
        // Depends only on dlRemoved, which the Parcel does not carry, so a copyTrack result always
        // returns true here.
        return !dlRemoved;
    }
}
