/*
 * Model with one string value, filled through @Key or a constructor and sent as a Parcelable by
 * writing just that string.
 */
package com.linecorp.linemusic.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.api.client.util.Key;

public class SimpleValue extends BaseModel implements Parcelable {
    private static final long serialVersionUID = 7632431303574509448L;

    @Key
    public String value;

    public static final Creator<SimpleValue> CREATOR = new Creator<SimpleValue>() {
        @Override
        public SimpleValue createFromParcel(Parcel in) {
            return new SimpleValue(in);
        }

        @Override
        public SimpleValue[] newArray(int size) {
            return new SimpleValue[size];
        }
    };

    public SimpleValue() {

    }

    public SimpleValue(String value) {
        this.value = value;
    }

    public SimpleValue(Parcel in) {
        // Reads the one string that writeToParcel writes; adding fields needs the same order on
        // both sides.
        value = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
    }

    @Override
    public String toString() {
        return "SimpleValue{" +
                "value='" + value + '\'' +
                '}';
    }
}
