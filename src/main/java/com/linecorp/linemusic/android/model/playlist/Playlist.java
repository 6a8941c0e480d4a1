/*
 * Playlist model filled from server JSON through @Key fields, passed between Android components as
 * a Parcelable, and also Java-serializable. The title, description and visibility getters prefer a
 * local edit and fall back to server values. The equals* checks compare each edit with its server
 * value, and rollbackEditableProperties drops all edits. The string codes in type and ownerType
 * are parsed into enums lazily and cached. hashCode and equals take identity from entityId first,
 * then id.
 */
package com.linecorp.linemusic.android.model.playlist;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.cache.CacheServiceUIManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.LocalDateHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.IndexableItem;
import com.linecorp.linemusic.android.model.PurchasableItem;
import com.linecorp.linemusic.android.model.PurchasableModel;
import com.linecorp.linemusic.android.model.SearchableItem;
import com.linecorp.linemusic.android.model.SelectableItem;
import com.linecorp.linemusic.android.model.SeparateTagModel;
import com.linecorp.linemusic.android.model.VisibleItem;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * line music 의 playlist 정보 기재 모델
 */
@SuppressWarnings({ "unused"})
public class Playlist extends PurchasableModel implements Parcelable, AnalysisManager.ParameterModel,
        IndexableItem, SearchableItem, SelectableItem, VisibleItem, Serializable {
    private static final long serialVersionUID = -3629891471588726620L;
    // Playlist kinds keyed by the one-letter code in the type field.
    public enum Type {
        NORMAL("N"),
        SPECIAL_FEATURED("P"),
        THEME("T"),
        WEEKLY_MIX("F"),
        MIX_FOR_YOU("M"),
        LIKE_ARTISTS_MIX("L"),
        MEMORY_FOR_YOU("E"),
        NEW_RELEASE_FOR_YOU("R"),
        BGM_PLAYLIST("B");

        /**
         * Built once when Type loads; keys are the codes' hash values, so codeOf hashes the
         * incoming code the same way.
         */
        private static final SparseArray<Type> sLookup = new SparseArray<>();
        static {
            Type[] types = Type.values();
            for(Type type : types) {
                sLookup.append(type.code.hashCode(), type);
            }
        }

        @NonNull
        public static Type codeOf(String code) {
            // Example: codeOf("M") finds MIX_FOR_YOU, while null, an empty string or a code with
            // no entry gives NORMAL, so the result is never null.
            return TextUtils.isEmpty(code)
                    ? NORMAL : sLookup.get(code.hashCode(), NORMAL);
        }

        public final String code;
        Type(String code) {
            this.code = code;
        }
    }

    /**
     * Maximum number of thumbnail images
     */
    private static final int THUMBNAIL_LIST_SIZE = 4;

    // Android rebuilds a Playlist through this factory, which defers to the Parcel constructor;
    // that constructor must read fields in the order writeToParcel writes them.
    public static final Creator<Playlist> CREATOR = new Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(Parcel source) {
            return new Playlist(source);
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };

    @Key
    public String id;

    // Preferred identity key: hashCode uses it before id, and getParameterMap sends it as
    // playlistId.
    @Key
    public String entityId;

    /** representative image */
    @Key
    public Image image;

    @Key
    public Owner owner;

    @Key
    public boolean mine;

    @Key
    public int trackCount;

    @Key
    public String title;

    @Key
    public ArrayList<Image> thumbnailList;

    // Raw owner code; read it through getOwnerType, which parses and caches it.
    @Key
    private String ownerType;

    // Server visibility; isPublic() returns the edit in mIsPublic instead whenever one is set.
    @Key
    protected boolean isPublic;

    @Key
    protected String description;

    @Key
    public int subscriberCount;

    @Key
    protected long publicOpenDate;

    // Returned by getTitle for a non-public playlist when non-empty, and the value equalsTitle
    // compares an edit against.
    @Key
    private String originalTitle;

    @Key
    private String originalDescription;

    @Key
    public boolean blocked;

    @Key
    public String type;

    // Epoch milliseconds, since getTitleWithWeeklyDate passes it to new Date; getCreatedDatetime
    // formats it relative to now.
    @Key
    public long created;

    @Key
    protected long modified;

    // Reference time that getCreatedDatetime, getModifiedDatetime and getPublishedDatetime all
    // pass to LocalDateHelper.
    @Key
    protected long now;

    @Key
    public boolean shareable;

    // UI state that is transient and not written to the Parcel, so copies start unselected.
    private transient boolean mSelect;
    private transient boolean mVisible;

    // Locally edited values; the server fields above stay unchanged
    private String mDisplayTitle;

    // Local description edit; unlike mDisplayTitle it is not written to the Parcel.
    private String mDisplayDescription;

    // Boxed so that null can mean no edit, in which case the server isPublic applies.
    private Boolean mIsPublic;

    // Lazy cache for getOwnerType; transient, so after Java deserialization it is parsed again
    // from ownerType.
    private transient OwnerType mOwnerType;

    // Lazy cache for getType; transient, so a value set through setType is not kept across Java
    // serialization and is parsed again from type.
    private transient Type mType;

    // A saved playlist counts as downloaded, as a track does until the cache says otherwise.
    private transient CacheServiceUIManager.DownloadStatus mDownloadStatus = CacheServiceUIManager.DownloadStatus.DOWNLOADED;

    // Stays null until generateNormalizedStr runs, and is not refreshed when the title changes.
    private String mNormalizedStr = null;

    // Sets mVisible to true; constructors that do not set it leave it at false.
    public Playlist() {
        super();
        mVisible = true;
    }

    // Sets only these server fields; created, modified, now, shareable, the local edits and
    // mVisible keep their Java defaults.
    public Playlist(String id, String entityId, Image image, Owner owner, boolean mine, int trackCount, String title, ArrayList<Image> thumbnailList, String ownerType, boolean isPublic, String description, int subscriberCount, long publicOpenDate, String originalTitle, String originalDescription, boolean blocked, String type) {
        this.id = id;
        this.entityId = entityId;
        this.image = image;
        this.owner = owner;
        this.mine = mine;
        this.trackCount = trackCount;
        this.title = title;
        this.thumbnailList = thumbnailList;
        this.ownerType = ownerType;
        this.isPublic = isPublic;
        this.description = description;
        this.subscriberCount = subscriberCount;
        this.publicOpenDate = publicOpenDate;
        this.originalTitle = originalTitle;
        this.originalDescription = originalDescription;
        this.blocked = blocked;
        this.type = type;
    }

    // Creates a list separator row; the inherited isSeparator flag makes extractIndex take its
    // letter from a SeparateTagModel tag.
    public Playlist(boolean isSeparator) {
        super();
        this.isSeparator = isSeparator;
        mVisible = true;
    }

    // Shallow copy through the full constructor: image, owner and thumbnailList are shared with
    // the source. created, modified, now, shareable and the local edits are not copied.
    public Playlist(Playlist playlist) {
        this(
                playlist.id,
                playlist.entityId,
                playlist.image,
                playlist.owner,
                playlist.mine,
                playlist.trackCount,
                playlist.title,
                playlist.thumbnailList,
                playlist.ownerType,
                playlist.isPublic,
                playlist.description,
                playlist.subscriberCount,
                playlist.publicOpenDate,
                playlist.originalTitle,
                playlist.originalDescription,
                playlist.blocked,
                playlist.type
        );
    }

    // Reads fields in exactly the order writeToParcel writes them; changing one side without the
    // other shifts every later read onto the wrong value.
    public Playlist(Parcel in) {
        super();

        id = in.readString();
        entityId = in.readString();

        image = in.readParcelable(Image.class.getClassLoader());
        owner = in.readParcelable(Owner.class.getClassLoader());

        // Each boolean travels as one byte, 1 for true and 0 for false.
        mine = (in.readByte() == 1);
        trackCount = in.readInt();
        title = in.readString();

        // The list exists before readTypedList fills it, so a playlist read from a Parcel has a
        // non-null thumbnailList.
        thumbnailList = new ArrayList<>();
        in.readTypedList(thumbnailList, Image.CREATOR);

        ownerType = in.readString();
        isPublic = (in.readByte() == 1);
        description = in.readString();
        subscriberCount = in.readInt();
        publicOpenDate = in.readLong();

        originalTitle = in.readString();
        originalDescription = in.readString();

        blocked = (in.readByte() == 1);

        type = in.readString();
        // Only the edited title is carried; description and visibility edits are not part of the
        // Parcel layout.
        mDisplayTitle = in.readString();
    }

    // This order defines the Parcel layout; created, modified, now, shareable, mSelect, mVisible,
    // mDisplayDescription and mIsPublic are not written.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(entityId);

        dest.writeParcelable(image, flags);
        dest.writeParcelable(owner, flags);

        dest.writeByte(mine ? (byte) 1 : (byte) 0);
        dest.writeInt(trackCount);
        dest.writeString(title);

        dest.writeTypedList(thumbnailList);
        dest.writeString(ownerType);
        dest.writeByte(isPublic ? (byte) 1 : (byte) 0);
        dest.writeString(description);
        dest.writeInt(subscriberCount);
        dest.writeLong(publicOpenDate);

        dest.writeString(originalTitle);
        dest.writeString(originalDescription);

        dest.writeByte(blocked ? (byte) 1 : (byte) 0);

        dest.writeString(type);
        dest.writeString(mDisplayTitle);
    }

    @Override
    public int describeContents() {
            return 0;
    }

    @Override
    public boolean isSelected() {
        return mSelect;
    }

    @Override
    public void setSelect(boolean select) {
        mSelect = select;
    }

    @Override
    public void setSelect(boolean select, int analyticsPosition) {
        mSelect = select;
    }

    @Override
    public void setVisible(boolean visible) {
        this.mVisible = visible;
    }

    @Override
    public boolean isVisible() {
        return mVisible;
    }

    @Override
    public int getEffectiveIndex() {
        return -2;
    }

    // A single playlistId entry holding entityId, which is put even when entityId is null.
    @Override
    @Nullable
    public HashMap<String, String> getParameterMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put("playlistId", entityId);
        return map;
    }

    /**
     * Resolves the playlist type from the 'type' code once and caches it.
     */
    @NonNull
    public Type getType() {
        // The first call parses type and later calls reuse the result, so changing the type string
        // afterwards has no effect unless setType replaces the cache.
        if(mType == null)
            mType = Type.codeOf(type);
        return mType;
    }

    public void setType(Type type) {
        mType = type;
    }

    // Separators with a SeparateTagModel tag use its label, other rows the server title rather
    // than getTitle. The first character is upper-cased, so "rock" gives "R", and a null or empty
    // source gives null.
    @Override
    public String extractIndex() {
        String indexString;
        if(isSeparator && tag instanceof SeparateTagModel) {
            indexString = ((SeparateTagModel) tag).label;
        } else {
            indexString = title;
        }

        return indexString == null || indexString.length() <= 0
                ? null
                : indexString.substring(0, 1).toUpperCase();
    }

    @Override
    public void setIndexType(IndexType type) {
    }

    @Override
    public void generateNormalizedStr() {
        // Normalizes the server title, not the edited one, and keeps the result for
        // getNormalizedStr.
        mNormalizedStr = MessageUtils.normalizeJp(title, true, true);
    }

    @Override
    public String getNormalizedStr() {
        return mNormalizedStr;
    }

    // Order: a non-empty local edit, else title when isPublic() is true, else a non-empty
    // originalTitle, else title. Example: not public, no edit, originalTitle "A" and title "B"
    // give "A".
    public String getTitle() {
        return TextUtils.isEmpty(mDisplayTitle)
                ? (isPublic() ? title : (TextUtils.isEmpty(originalTitle) ? title : originalTitle))
                : mDisplayTitle;
    }

    // Unlike getTitle, falls back straight to originalTitle and never to title, so it returns null
    // when neither the edit nor originalTitle is set.
    public String getEffectiveTitle() {
        return TextUtils.isEmpty(mDisplayTitle)
                ? originalTitle
                : mDisplayTitle;
    }

    public void setTitle(String title) {
        mDisplayTitle = title;
    }

    // Same fallback order as getTitle, applied to mDisplayDescription, description and
    // originalDescription.
    public String getDescription() {
        return TextUtils.isEmpty(mDisplayDescription)
                ? (isPublic() ? description : (TextUtils.isEmpty(originalDescription)
                    ? description : originalDescription))
                : mDisplayDescription;
    }

    // Tests only for null, so an edit set to an empty string is returned as is, unlike
    // getEffectiveTitle, which skips an empty edit.
    public String getEffectiveDescription() {
        return mDisplayDescription == null
                ? originalDescription
                : mDisplayDescription;
    }

    public void setDescription(String description) {
        mDisplayDescription = description;
    }

    // Passing null to setPublic removes the edit and restores the server value.
    public boolean isPublic() {
        return mIsPublic == null ? isPublic : mIsPublic;
    }

    public void setPublic(Boolean isPublic) {
        mIsPublic = isPublic;
    }

    // False as soon as any one of title, description or visibility carries an edit that differs
    // from its server value.
    public boolean equalsEditableProperties() {
        return equalsTitle() && equalsDescription() && equalsPublic();
    }

    // An edit counts as equal only when originalTitle is non-empty and matches it. For example,
    // originalTitle null with edit "" gives false.
    public boolean equalsTitle() {
        return mDisplayTitle == null // 아직 사용자 수정 입력이 없으면 변경된 것이 없다고 판단
                || (TextUtils.isEmpty(originalTitle)
                ? false
                : originalTitle.equals(mDisplayTitle) );
    }

    // Rejects only a null originalDescription, so an empty originalDescription still matches an
    // empty edit.
    public boolean equalsDescription() {
        return mDisplayDescription == null // 아직 사용자 수정 입력이 없으면 변경된 것이 없다고 판단
                || (originalDescription == null
                ? false
                : originalDescription.equals(mDisplayDescription) );
    }

    public boolean equalsPublic() {
        // The primitive isPublic is autoboxed for equals, so an edit equal to the server value
        // counts as unchanged.
        return mIsPublic == null // 아직 사용자 수정 입력이 없으면 변경된 것이 없다고 판단
                || (mIsPublic.equals(isPublic) );
    }

    // After this, the getters return server values again and all three equals* checks return true.
    public void rollbackEditableProperties() {
        mDisplayTitle = null;
        mDisplayDescription = null;
        mIsPublic = null;
    }

    // The server-sent now is passed as the reference time, not created alone.
    public String getCreatedDatetime() {
        return LocalDateHelper.getAgoStyleDate(created, now);
    }

    // With timeTheme set, the relative date is inserted into the
    // recommend_end_dateformat_timelytheme string resource.
    public String getModifiedDatetime(boolean timeTheme) {
        return timeTheme ? ResourceHelper.getString(R.string.recommend_end_dateformat_timelytheme, LocalDateHelper.getAgoStyleDate(modified, now))
                : LocalDateHelper.getAgoStyleDate(modified, now);
    }

    public CacheServiceUIManager.DownloadStatus getDownloadStatus() {
        return mDownloadStatus;
    }

    public String getPublishedDatetime() {
        return LocalDateHelper.getAgoStyleDate(publicOpenDate, now);
    }

    // Lazy like getType; a null code or one with no entry yields NONE, so the result is never
    // null.
    @NonNull
    public OwnerType getOwnerType() {
        if(mOwnerType == null)
            mOwnerType = OwnerType.typeOf(ownerType);
        return mOwnerType;
    }

    // Five of the nine types count as personalized; NORMAL, SPECIAL_FEATURED, THEME and
    // BGM_PLAYLIST do not.
    public boolean isPersonalizedPlaylist() {
        switch (getType()) {
            case WEEKLY_MIX:
            case MIX_FOR_YOU:
            case LIKE_ARTISTS_MIX:
            case MEMORY_FOR_YOU:
            case NEW_RELEASE_FOR_YOU:
                return true;
            default:
                return false;
        }
    }


    /**
     * Builds a {@link com.linecorp.linemusic.android.model.playlist.PlaylistEnd} from this playlist,
     * with the weekly date appended to its display title.
     * @return Personalized PlaylistEnd
     */
    public Playlist getPersonalizedPlaylist() {
        // Typed as Playlist but built as a PlaylistEnd; only id, entityId, owner, type, trackCount
        // and the two display strings are filled here.
        final Playlist playlistEnd = new PlaylistEnd();

        playlistEnd.entityId = entityId;
        playlistEnd.id = id;
        // Stored as local edits, so getTitle on the result returns this dated title.
        playlistEnd.mDisplayTitle = getTitleWithWeeklyDate();
        playlistEnd.mDisplayDescription = getDescription();

        playlistEnd.owner = owner;
        playlistEnd.type = type;
        playlistEnd.trackCount = trackCount;

        return playlistEnd;
    }

    // Month and week of month come from created, formatted with the US locale in the default time
    // zone, and are passed into the foryou_date resource. Example: a created time in the third
    // week of March gives month "3" and week "3".
    public String getTitleWithWeeklyDate() {
        final StringBuilder sb = new StringBuilder();
        final Date date = new Date(this.created);
        final String month = new SimpleDateFormat("M", Locale.US).format(date);
        final String week = new SimpleDateFormat("W", Locale.US).format(date);

        sb.append(getTitle()
                + " "
                + ResourceHelper.getString(R.string.foryou_date, month, week)
        );

        return sb.toString();
    }

    /**
     * Copies the fields written to a Parcel into a new Playlist.
     * @return copied Playlist
     */
    public Playlist copyPlaylistForShare() {
        // The copy has only what writeToParcel writes: the edited title carries over, while
        // description and visibility edits, created, now and UI state do not.
        final Parcel parcel = Parcel.obtain();
        this.writeToParcel(parcel, 0);

        // Rewinds to the start so the constructor reads from the first written value.
        parcel.setDataPosition(0);

        Playlist copy = new Playlist(parcel);
        // The Parcel goes back to the pool after the read; the copy holds its own field values by
        // then.
        parcel.recycle();
        return copy;
    }

    // True while fewer than four thumbnails exist, e.g. size 3 gives true and 4 gives false.
    public static boolean isHasMoreSpaceOnThumbnailList(int thumbnailListSize) {
        return thumbnailListSize < THUMBNAIL_LIST_SIZE;
    }

    // Identity order: entityId, then id, then the base model's hash when both are null.
    @Override
    public int hashCode() {
        if(entityId != null)
            return entityId.hashCode();
        else if(id != null)
            return id.hashCode();
        else
            return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Any non-null object whose hashCode matches counts as equal, and the class of obj is not
        // checked; null goes to the base equals.
        return obj == null
                ? super.equals(obj)
                : this.hashCode() == obj.hashCode();
    }

    // Returns null rather than an empty list.
    @Override
    public List<? extends PurchasableItem> getPurchasableItems() {
        return null;
    }

    @Override
    public String toString() {
        // modified, the download status and the normalized string are not included.
        return "Playlist{" +
                "id='" + id + '\'' +
                ", entityId='" + entityId + '\'' +
                ", image=" + image +
                ", owner=" + owner +
                ", mine=" + mine +
                ", trackCount=" + trackCount +
                ", title='" + title + '\'' +
                ", thumbnailList=" + thumbnailList +
                ", ownerType='" + ownerType + '\'' +
                ", isPublic=" + isPublic +
                ", description='" + description + '\'' +
                ", subscriberCount=" + subscriberCount +
                ", publicOpenDate=" + publicOpenDate +
                ", originalTitle='" + originalTitle + '\'' +
                ", originalDescription='" + originalDescription + '\'' +
                ", blocked=" + blocked +
                ", type='" + type + '\'' +
                ", created=" + created +
                ", now=" + now +
                ", shareable=" + shareable +
                ", mSelect=" + mSelect +
                ", mVisible=" + mVisible +
                ", mDisplayTitle='" + mDisplayTitle + '\'' +
                ", mDisplayDescription='" + mDisplayDescription + '\'' +
                ", mIsPublic=" + mIsPublic +
                ", mOwnerType=" + mOwnerType +
                ", mType=" + mType +
                '}';
    }
}
