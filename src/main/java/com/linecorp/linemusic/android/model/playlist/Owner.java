/*
 * Holds a playlist owner's id, name and image. The @Key fields are filled from JSON, and the
 * Parcelable code writes and reads them in one fixed order, so an Owner can travel inside its
 * playlist's parcel.
 */
package com.linecorp.linemusic.android.model.playlist;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.Image;

import java.io.Serializable;

/**
 * The owner of a playlist as delivered in JSON; parcelled with its playlist.
 */
public class Owner implements Serializable, Parcelable {

    private static final long serialVersionUID = 3870255183412079524L;

    @Key
    public String id;

    @Key
    public String name;

    @Key
    public Image image;

    public Owner() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: id, name, then image. Changing one side
     * without the other misreads every later field.
     */
    protected Owner(Parcel in) {
        id = in.readString();
        name = in.readString();
        // Image's class loader lets the parcel find and build the nested Image object.
        image = in.readParcelable(Image.class.getClassLoader());
    }

    /**
     * The owner's name as a "by" line; null when there is no name.
     */
    public String getNameWithBy() {
        // An empty name counts as no name, so "" gives null rather than a bare "by ".
        return TextUtils.isEmpty(name) ? null : "by " + name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeParcelable(image, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Owner> CREATOR = new Creator<Owner>() {
        @Override
        public Owner createFromParcel(Parcel in) {
            return new Owner(in);
        }

        @Override
        public Owner[] newArray(int size) {
            return new Owner[size];
        }
    };

    @Override
    public String toString() {
        return "Owner{id='" + id + "', name='" + name + "', image=" + image + '}';
    }
}
