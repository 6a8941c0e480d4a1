/*
 * Artist entry parsed from JSON that can also travel in a Parcel and be marked as selected. The
 * Parcel constructor and writeToParcel handle the same six fields in the same order. Identity
 * rests on the artist id, and the nested MyTasteType maps type strings to enum values.
 */
package com.linecorp.linemusic.android.model.mytaste;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.SelectableItem;

import java.io.Serializable;

public class MyTasteArtist extends BaseModel implements Parcelable, SelectableItem, Serializable {
    private static final long serialVersionUID = 485101076868644257L;

    @Key
    public String id; // artist id

    @Key
    public String name;

    @Key
    public Image image;

    @Key
    public float ratio;

    @Key
    public int score;

    @Key
    public String type; // MyTasteType


    /**
     * Lets Android rebuild instances through the protected Parcel constructor and create typed
     * arrays.
     */
    public static final Parcelable.Creator<MyTasteArtist> CREATOR = new Parcelable.Creator<MyTasteArtist>() {

        @Override
        public MyTasteArtist createFromParcel(Parcel source) {
            return new MyTasteArtist(source);
        }

        @Override
        public MyTasteArtist[] newArray(int size) {
            return new MyTasteArtist[size];
        }
    };

    /**
     * Transient and not written to the Parcel, so copies restored either way start unselected.
     */
    private transient boolean mSelect;

    public MyTasteArtist() {

    }

    /**
     * Sets only the isSeparator flag inherited from BaseModel; every parsed field stays null or
     * zero.
     */
    public MyTasteArtist(boolean isSeparator) {
        this.isSeparator = isSeparator;
    }

    /**
     * Reads must mirror writeToParcel exactly, because adding or reordering a field on one side
     * shifts every later value.
     */
    protected MyTasteArtist(Parcel in) {
        id = in.readString();
        name = in.readString();
        image = in.readParcelable(Image.class.getClassLoader());
        ratio = in.readFloat();
        score = in.readInt();
        type = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeParcelable(image, flags);
        dest.writeFloat(ratio);
        dest.writeInt(score);
        dest.writeString(type);
    }

    @Override
    public boolean isSelected() {
        return mSelect;
    }

    @Override
    public void setSelect(boolean select) {
        mSelect = select;
    }

    /**
     * The flag is stored exactly as in setSelect(boolean), and the limit does not change the
     * result.
     */
    @Override
    public void setSelect(boolean select, int selectionLimit) {
        mSelect = select;
    }

    @Override
    public int hashCode() {
        // Artists sharing an id share a hash; without an id the superclass hash is used.
        if (id != null) {
            return id.hashCode();
        }

        return super.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Any non-null object with a matching hashCode counts as equal, so two artists with id
        // "a1" compare equal whatever their names or scores.
        if (o != null) {
            return hashCode() == o.hashCode();
        }

        return super.equals(o);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getEffectiveIndex() {
        return -2;
    }

    public enum MyTasteType {
        MANUAL_SELECTED("BY_MANUAL_SELECTED"),
        PLAYED("BY_PLAYED");

        public String type;

        MyTasteType(String type) {
            this.type = type;
        }

        /**
         * SparseArray needs int keys, so each type string is registered under its hashCode.
         */
        private static final SparseArray<MyTasteType> sLookup = new SparseArray<>();

        static {
            MyTasteType[] types = values();
            for (MyTasteType type : types) {
                sLookup.append(type.type.hashCode(), type);
            }
        }

        @Nullable
        public static MyTasteType typeOf(String type) {
            if (type == null) {
                return null;
            }

            // "BY_PLAYED" hashes to the PLAYED entry, and a string with no registered hash yields
            // null.
            return sLookup.get(type.hashCode());
        }
    }
}
