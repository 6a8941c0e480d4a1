/*
 * Holds a response made of a string map and two string lists, filled by the Google HTTP client's
 * @Key mapping. Each field may be null. Parcel support is empty: writeToParcel writes nothing and
 * the Parcel constructor reads nothing. A copy passed through a Parcel therefore comes back with
 * all three fields null, while Java serialization keeps them.
 */
package com.linecorp.linemusic.android.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.google.api.client.util.Key;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class SimpleValues extends BaseModel implements Parcelable, Serializable {
    private static final long serialVersionUID = -6644722612394904471L;

    @Key
    @Nullable
    private ArrayList<String> noValues;

    @Key
    @Nullable
    private ArrayList<String> notFound;

    @Key
    @Nullable
    private HashMap<String, String> values;

    /**
     * Every instance built from a Parcel is empty, whatever was written.
     */
    public static final Parcelable.Creator<SimpleValues> CREATOR = new Parcelable.Creator<SimpleValues>() {
        public SimpleValues createFromParcel(Parcel in) {
            return new SimpleValues(in);
        }

        public SimpleValues[] newArray(int size) {
            return new SimpleValues[size];
        }
    };

    public SimpleValues() {
    }

    protected SimpleValues(Parcel in) {
    }

    /**
     * Each getter returns the stored reference directly, which may be null.
     */
    public HashMap<String, String> getValues() {
        return values;
    }

    public ArrayList<String> getNotFound() {
        return notFound;
    }

    public ArrayList<String> getNoValues() {
        return noValues;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
