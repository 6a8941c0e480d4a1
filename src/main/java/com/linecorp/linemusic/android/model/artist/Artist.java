/*
 * Models an artist parsed from JSON fields marked @Key and passed between Android components as a
 * Parcelable or Serializable. Identity follows the id: hashCode uses it and equals compares hash
 * codes. Some client-side state is filled separately and is not parsed: a display description, a
 * selection flag, a normalized name and a track count. It converts to and from
 * MusicLibrary.ImageMetadata and supplies its id as an analytics parameter.
 */
package com.linecorp.linemusic.android.model.artist;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.FollowableItem;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.IndexableItem;
import com.linecorp.linemusic.android.model.SearchableItem;
import com.linecorp.linemusic.android.model.SelectableItem;
import com.linecorp.linemusic.android.model.SeparateTagModel;
import com.linecorp.linemusic.android.playback.MusicLibrary;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.io.Serializable;
import java.util.HashMap;

public class Artist extends BaseModel
        implements Parcelable, AnalysisManager.ParameterModel, FollowableItem, IndexableItem, SearchableItem,
        SelectableItem, Serializable {
    private static final long serialVersionUID = 8134439110825211721L;

    @Key public String id;
    @Key public String name;
    @Key public boolean following;
    @Key public int followerCount;
    @Key public Image image;
    @Key public String description;

    // for official descriptions
    @Key private HashMap<String, String> officialAccount;

    public int trackCount;

    /** used to normalize once. */
    private String mNormalizedStr = null;

    /**
     * Separate from the parsed description field; getDescription returns only this value.
     */
    private String mDisplayDescription;

    private static final String KEY_HOMELINK = "officialHomeLink";

    public Artist() {

    }

    public Artist(String id, String name, boolean following, int followerCount, Image image,
            String desc, HashMap<String, String> officialAccount) {
        this.id = id;
        this.name = name;
        this.following = following;
        this.followerCount = followerCount;
        this.image = image;
        this.description = desc;
        this.officialAccount = officialAccount;
    }

    /**
     * Sets only id, name and image, wrapping the thumbnail URL in an Image of type OBS;
     * getMetadata builds metadata back from these fields.
     */
    public Artist(final MusicLibrary.ImageMetadata metadata) {
        this.id = metadata.id;
        this.name = metadata.name;
        this.image = new Image(Image.ResourceType.OBS.code, metadata.thumbnailUrl);
    }

    /**
     * With the flag set, extractIndex takes its letter from the SeparateTagModel in tag instead of
     * from name.
     */
    public Artist(boolean isSeparator) {
        this.isSeparator = isSeparator;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing the order in one
     * method without the other shifts every later read. The following flag travels as a byte where
     * 1 means true.
     */
    @SuppressWarnings("unchecked")
    public Artist(final Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.following = in.readByte() == 1;
        this.followerCount = in.readInt();
        this.image = in.readParcelable(Image.class.getClassLoader());
        this.description = in.readString();
        this.officialAccount = in.readHashMap(HashMap.class.getClassLoader());
        this.trackCount = in.readInt();
    }

    public void setDescription(String desc) {
        mDisplayDescription = desc;
    }

    public String getDescription() {
        return mDisplayDescription;
    }

    /**
     * Returns -2 for every artist, and setIndexType ignores its argument, so the value never
     * changes.
     */
    @Override
    public int getEffectiveIndex() {
        return -2;
    }

    @Override
    public void setIndexType(final IndexType type) { }

    /**
     * The selection flag, normalized string and display description are not written, so a
     * parcelled copy starts without them.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeByte((byte) (this.following ? 1 : 0));
        dest.writeInt(this.followerCount);
        dest.writeParcelable(this.image, flags);
        dest.writeString(this.description);
        dest.writeMap(this.officialAccount);
        dest.writeInt(this.trackCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     *Implementation of {@link com.linecorp.linemusic.android.model.FollowableItem}
     */
    @Override
    public boolean isFollowed() {
        return following;
    }

    @Override
    public void setFollow(final boolean follow) {
        this.following = follow;
    }

    /**
     *Implementation of {@link com.linecorp.linemusic.android.model.SelectableItem}
     */
    private transient boolean mSelect;

    @Override
    public boolean isSelected() {
        return mSelect;
    }

    @Override
    public void setSelect(boolean select) {
        this.mSelect = select;
    }

    /**
     * The group position is ignored; each artist has a single selection flag.
     */
    @Override
    public void setSelect(boolean select, int groupPosition) {
        this.mSelect = select;
    }

    /**
     *Implementation of {@link com.linecorp.linemusic.android.framework.analysis.AnalysisManager.ParameterModel}
     */
    @Nullable
    @Override
    public HashMap<String, String> getParameterMap() {
        final HashMap<String, String> params = new HashMap<>();
        params.put("artistId", id);
        return params;
    }

    /**
     *Implementation of {@link android.os.Parcelable}
     */
    public static final Parcelable.Creator<Artist> CREATOR = new Parcelable.Creator<Artist>() {
        public Artist createFromParcel(final Parcel in) {
            return new Artist(in);
        }

        public Artist[] newArray(final int size) {
            return new Artist[size];
        }
    };

    /**
     *Artist related methods
     */

    public String getOfficialAccountHomeLink() {
        // Null when the map is null or empty, or when it has no officialHomeLink entry.
        if(officialAccount!=null && !officialAccount.isEmpty()) return officialAccount.get(KEY_HOMELINK);
        return null;
    }

    @Override
    public String toString() {
        return "Artist{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", following=" + following +
                ", followerCount=" + followerCount +
                ", image=" + image +
                ", description='" + description + '\'' +
                ", officialAccount=" + officialAccount +
                ", trackCount=" + trackCount +
                '}';
    }

    @Override
    public int hashCode() {
        // Two instances with the same id hash alike; without an id the hash comes from
        // super.hashCode().
        if (id != null)
            return id.hashCode();
        else
            return super.hashCode();
    }

    @Override
    public boolean equals(final Object o) {
        // For a non-null argument, equality rests only on hash codes, with no type check, so two
        // artists with id "a1" are equal even when other fields differ.
        if (null != o)
            return hashCode() == o.hashCode();
        else
            return super.equals(o);
    }

    @Override
    public String extractIndex() {
        // The first character is upper-cased, so "beatles" gives "B"; a null or empty source gives
        // null.
        final String target = isSeparator ? ((SeparateTagModel) tag).label : name;
        if (target != null && target.length() > 0)
            return target.substring(0, 1).toUpperCase();
        else
            return null;
    }

    @Override
    public void generateNormalizedStr() {
        // Recomputes from the current name on each call, so call it again after name changes.
        mNormalizedStr = MessageUtils.normalizeJp(name,true,true);
    }

    @Override
    public String getNormalizedStr() {
        return mNormalizedStr;
    }

    public MusicLibrary.ImageMetadata getMetadata() {
        // The thumbnail is set only when an image exists, taken from its raw URL.
        final MusicLibrary.ImageMetadata.Builder builder = new MusicLibrary.ImageMetadata.Builder(id).setName(name);
        if (image != null) builder.setThumbnailUrl(image.getRawUrl());
        return builder.create();
    }
}
