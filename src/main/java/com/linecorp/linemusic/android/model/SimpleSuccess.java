/*
 * Model with a single success flag, filled through @Key or a constructor and sent as a Parcelable
 * that takes one byte.
 */
package com.linecorp.linemusic.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.api.client.util.Key;

import java.io.Serializable;

public class SimpleSuccess extends BaseModel implements Parcelable, Serializable {
    private static final long serialVersionUID = -5284102644475807096L;

    @Key
    public boolean success;

    public static final Creator<SimpleSuccess> CREATOR = new Creator<SimpleSuccess>() {
        @Override
        public SimpleSuccess createFromParcel(Parcel in) {
            return new SimpleSuccess(in);
        }

        @Override
        public SimpleSuccess[] newArray(int size) {
            return new SimpleSuccess[size];
        }
    };

    /**
     * No-argument constructor that leaves success false.
     */
    public SimpleSuccess() {

    }

    public SimpleSuccess(boolean success) {
        this.success = success;
    }

    public SimpleSuccess(Parcel in) {
        // Reads the byte written by writeToParcel; only 1 becomes true, and any other value reads
        // as false.
        success = in.readByte() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 1 or 0 as a single byte, which must stay in step with the Parcel constructor's
        // read.
        dest.writeByte((byte) (success ? 1 : 0));
    }

    @Override
    public String toString() {
        return "SimpleSuccess{" +
                "success=" + success +
                '}';
    }
}
