/*
 * Describes one image, parsed from JSON via @Key and passed between Android components as a
 * Parcelable, and builds display URLs from its raw URL. Each URL getter resolves the resource type
 * through ResourceType.typeOf; only the OBS type gets a sized postfix from ImageUrlBuilder, and
 * every other type returns the raw URL unchanged. All four getters share one cache made of mSize
 * and mRefinedUrl. Because the cache is keyed on size alone, a call with the same size as the
 * previous call returns the stored string, whichever getter produced it.
 */
package com.linecorp.linemusic.android.model.image;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.helper.ImageUrlBuilder;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.util.DisplayUtils;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.io.Serializable;

public class Image extends BaseModel implements Parcelable, Serializable {
    private static final long serialVersionUID = -8581791737756819625L;

    /**
     * Size used for the cached mRefinedUrl; it is transient, so Java serialization resets it to 0
     * but parceling keeps it.
     */
    private transient int mSize = 0;

    private transient String mRefinedUrl;

    @Key
    private String resourceType;

    @Key
    private String thumbnailUrl;

    @Key
    public String dominantColor;

    public String albumId;

    public Image() {
    }

    public Image(String resourceType, String thumbnailUrl) {
        this.resourceType = resourceType;
        this.thumbnailUrl = thumbnailUrl;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so any field added to one
     * side must be added at the same position in the other.
     */
    public Image(Parcel in) {
        resourceType = in.readString();
        thumbnailUrl = in.readString();
        dominantColor = in.readString();
        albumId = in.readString();
        this.mSize = in.readInt();
        this.mRefinedUrl = in.readString();
    }

    public String getResourceType() {
        return resourceType;
    }

    public String getRawUrl() {
        return thumbnailUrl;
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
        dest.writeString(albumId);
        dest.writeInt(this.mSize);
        dest.writeString(this.mRefinedUrl);
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            JavaUtils.log("Parcelable.Creator", "createFromParcel() - com.linecorp.linemusic.android.model.image.Image, arg: {0}", in);
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            JavaUtils.log("Parcelable.Creator", "newArray() - com.linecorp.linemusic.android.model.image.Image[], arg: {0}", size);
            return new Image[size];
        }
    };

    /**
     * A size of -1 stands for the current display width; for example, on a 1080-pixel-wide
     * display, getObsUrl(-1) builds a square URL for size 1080 and caches it.
     */
    public String getObsUrl(int size) {
        if (size == -1) {
            size = DisplayUtils.getCurrentWidth();
        }

        // The URL is rebuilt only when the size changes, which keeps repeated calls with one size
        // from concatenating strings again.
        if (size != mSize) {
            mSize = size;
            ResourceType type = ResourceType.typeOf(resourceType);

            switch (type) {
                case OBS:
                    mRefinedUrl = thumbnailUrl + ImageUrlBuilder.getPostfix(ImageUrlBuilder.Type.SQUARE, mSize);
                    break;
                default:
                    mRefinedUrl = thumbnailUrl;
                    break;
            }
        }

        return mRefinedUrl;
    }

    /**
     * Unlike getObsUrl, this getter does not turn -1 into the display width, so -1 is cached and
     * passed to the postfix builder unchanged.
     */
    public String getObsUrlMidBanner(int size) {
        if (size != mSize) {
            mSize = size;
            ResourceType type = ResourceType.typeOf(resourceType);

            switch (type) {
                case OBS:
                    mRefinedUrl = thumbnailUrl + ImageUrlBuilder.getPostfix(ImageUrlBuilder.Type.SPOTLIGHT, mSize);
                    break;
                default:
                    mRefinedUrl = thumbnailUrl;
                    break;
            }
        }

        return mRefinedUrl;
    }

    public String getObsUrlTopBanner(int size) {
        if (size != mSize) {
            mSize = size;
            ResourceType type = ResourceType.typeOf(resourceType);

            switch (type) {
                case OBS:
                    mRefinedUrl = thumbnailUrl + ImageUrlBuilder.getPostfix(ImageUrlBuilder.Type.SPECIAL_PLAYLIST, mSize);
                    break;
                default:
                    mRefinedUrl = thumbnailUrl;
                    break;
            }
        }

        return mRefinedUrl;
    }

    public String getObsUrlSquareTopBanner(int size) {
        if (size != mSize) {
            mSize = size;
            ResourceType type = ResourceType.typeOf(resourceType);

            switch (type) {
                case OBS:
                    mRefinedUrl = thumbnailUrl + ImageUrlBuilder.getPostfix(ImageUrlBuilder.Type.SQUARE, mSize);
                    break;
                default:
                    mRefinedUrl = thumbnailUrl;
                    break;
            }
        }

        return mRefinedUrl;
    }

    /**
     * Maps the short code stored in resourceType to a type. The lookup is keyed on each code's
     * hashCode in a SparseArray, which is filled once when the enum class loads.
     */
    public static enum ResourceType {
        UNKNOWN(""),
        OBS("i"),
        RAW("e");

        public final String code;

        ResourceType(String code) {
            this.code = code;
        }

        private static final SparseArray<ResourceType> sLookup = new SparseArray<>();

        static {
            for (ResourceType e : values()) {
                sLookup.append(e.code.hashCode(), e);
            }
        }

        /**
         * A null or empty code, or a code with no entry, yields UNKNOWN, so callers never get
         * null; for example "i" gives OBS, "e" gives RAW and "x" gives UNKNOWN.
         */
        public static ResourceType typeOf(String code) {
            ResourceType type = TextUtils.isEmpty(code) ? null : sLookup.get(code.hashCode());
            return type == null ? UNKNOWN : type;
        }
    }

    /**
     * Equality needs matching resourceType and thumbnailUrl. dominantColor is compared only when
     * this object's value is non-null, and albumId and the cached URL fields are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o instanceof Image) {
            Image compare = (Image) o;
            if (resourceType != null ? resourceType.equals(compare.resourceType) : compare.resourceType == null) {
                if (dominantColor != null && !dominantColor.equals(compare.dominantColor)) {
                    return false;
                }

                return thumbnailUrl != null ? thumbnailUrl.equals(compare.thumbnailUrl) : compare.thumbnailUrl == null;
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Uses only resourceType and thumbnailUrl, both of which equals requires to match, so
        // equal images get equal hashes; for example hash = resourceType.hashCode() * 31 +
        // thumbnailUrl.hashCode().
        int hash = resourceType != null ? resourceType.hashCode() : 0;
        hash = hash * 31 + (thumbnailUrl != null ? thumbnailUrl.hashCode() : 0);
        return hash;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Image{");
        sb.append("resourceType='").append(resourceType).append('\'');
        sb.append(", thumbnailUrl='").append(thumbnailUrl).append('\'');
        sb.append(", dominantColor='").append(dominantColor).append('\'');
        sb.append(", albumId='").append(albumId).append('\'');
        sb.append(", mSize=").append(mSize);
        sb.append(", mRefinedUrl='").append(mRefinedUrl).append('\'');
        sb.append('}');
        return sb.toString();
    }

}
