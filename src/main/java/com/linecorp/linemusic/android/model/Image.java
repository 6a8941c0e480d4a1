/*
 * Holds one image reference, made of a resource type code and a base URL, and builds a sized URL
 * for display. getObsUrl resolves the type code through ResourceType and appends a size postfix
 * only for OBS images. It caches the result together with the size and builder type it was made
 * for, so repeated calls with the same arguments reuse it. Instances travel as Parcels, whose
 * field order is shared by the Parcel constructor and writeToParcel, and they compare by resource
 * type and URL.
 */
package com.linecorp.linemusic.android.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.helper.ImageUrlBuilder;
import com.linecorp.linemusic.android.util.DisplayUtils;

import java.io.Serializable;

public class Image extends BaseModel implements Parcelable, Serializable {
    private static final long serialVersionUID = -8581791737756819625L;

    public static final int ID_TYPE_ALBUM = 0;
    public static final int ID_TYPE_ARTIST = 1;

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel source) {
            return new Image(source);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    @Key
    private String resourceType;

    @Key
    private String thumbnailUrl;

    @Key
    public String dominantColor;

    /**
     * Starts at -2, which matches neither ID_TYPE_ALBUM nor ID_TYPE_ARTIST.
     */
    public int idType = -2;

    @Nullable
    public String id;

    /**
     * Transient, so Java serialization drops the cache. mSize and mRefinedUrl are still written to
     * the Parcel, but mType is not, so after unparceling it is null and the next getObsUrl call
     * with a type rebuilds the URL.
     */
    private transient int mSize = 0;
    private transient String mRefinedUrl;

    /**
     * Type the cached URL was built with. Not written to the Parcel.
     */
    private transient ImageUrlBuilder.Type mType;

    public Image() {
        this(null, null);
    }

    public Image(String type, String url) {
        resourceType = type;
        thumbnailUrl = url;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so any added field must go at
     * the same position in both methods.
     */
    public Image(Parcel source) {
        resourceType = source.readString();
        thumbnailUrl = source.readString();
        dominantColor = source.readString();
        idType = source.readInt();
        id = source.readString();
        mSize = source.readInt();
        mRefinedUrl = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resourceType);
        dest.writeString(thumbnailUrl);
        dest.writeString(dominantColor);
        dest.writeInt(idType);
        dest.writeString(id);
        dest.writeInt(mSize);
        dest.writeString(mRefinedUrl);
    }

    public String getResourceType() {
        return resourceType;
    }

    public String getRawUrl() {
        return thumbnailUrl;
    }

    /**
     * A size of -1 means the current display width. The URL is rebuilt only when the size or type
     * differs from the previous call, and otherwise the cached value is returned. OBS images get a size
     * postfix appended, while RAW and unknown types use the raw URL unchanged.
     */
    public String getObsUrl(ImageUrlBuilder.Type type, int size) {
        if (size == -1) {
            size = DisplayUtils.getCurrentWidth();
        }

        // For example, after getObsUrl(SQUARE, 300), a second call with (SQUARE, 300) returns the
        // cached string, while (SQUARE, 600) or (another type, 300) rebuilds it.
        if (size != mSize || type != mType) {
            mSize = size;
            mType = type;
            // typeOf never returns null, so the switch always has a constant to match.
            switch (ResourceType.typeOf(resourceType)) {
                case RAW:
                default:
                    mRefinedUrl = thumbnailUrl;
                    break;
                case OBS:
                    mRefinedUrl = thumbnailUrl + ImageUrlBuilder.getPostfix(type, size);
                    break;
            }
        }

        return mRefinedUrl;
    }

    /**
     * Shortcut for the square type; -1 still stands for the current display width.
     */
    public String getObsUrl(int size) {
        return getObsUrl(ImageUrlBuilder.Type.SQUARE, size);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof Image))
            return false;

        final Image image = (Image) o;

        // idType, id and the cached URL fields take no part in equality.
        if (resourceType != null ? !resourceType.equals(image.resourceType) : image.resourceType != null)
            return false;
        // dominantColor is compared only when this image has one. hashCode leaves it out, so equal
        // images still get equal hashes.
        if (dominantColor != null && !dominantColor.equals(image.dominantColor))
            return false;
        return thumbnailUrl != null ? thumbnailUrl.equals(image.thumbnailUrl) : image.thumbnailUrl == null;

    }

    @Override
    public int hashCode() {
        int result = resourceType != null ? resourceType.hashCode() : 0;
        result = 31 * result + (thumbnailUrl != null ? thumbnailUrl.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Image{" +
            "resourceType='" + resourceType + '\'' +
            ", thumbnailUrl='" + thumbnailUrl + '\'' +
            ", dominantColor='" + dominantColor + '\'' +
            ", idType='" + idType + '\'' +
            ", id='" + id + '\'' +
            ", mSize=" + mSize +
            ", mRefinedUrl='" + mRefinedUrl + '\'' +
            '}';
    }

    public enum ResourceType {
        UNKNOWN(""),
        OBS("i"),
        RAW("e");

        public final String code;

        ResourceType(String code) {
            this.code = code;
        }

        @NonNull
        public static ResourceType typeOf(String resourceType) {
            ResourceType type;

            if (TextUtils.isEmpty(resourceType)) {
                type = UNKNOWN;
            } else {
                type = sLookup.get(resourceType.hashCode());
            }

            return type == null ? UNKNOWN : type;
        }

        /**
         * Declared before the static block that fills it, so the table exists when that block
         * runs. Entries are keyed by the String hash of each code, matching the lookup in typeOf.
         */
        private static final SparseArray<ResourceType> sLookup = new SparseArray<>();

        static {
            ResourceType[] values = ResourceType.values();
            for (ResourceType arg : values) {
                sLookup.append(arg.code.hashCode(), arg);
            }
        }
    }
}
