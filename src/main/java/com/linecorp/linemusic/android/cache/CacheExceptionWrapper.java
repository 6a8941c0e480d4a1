/*
 * Pairs an exception with a title so both can be sent in a Parcel. The exception is written with
 * writeSerializable, read back and cast to Exception, and the title follows it in the same order.
 */
package com.linecorp.linemusic.android.cache;

import android.os.Parcel;
import android.os.Parcelable;

public class CacheExceptionWrapper implements Parcelable {

    public static final Creator<CacheExceptionWrapper> CREATOR = new Creator<CacheExceptionWrapper>() {
        public CacheExceptionWrapper createFromParcel(Parcel in) {
            return new CacheExceptionWrapper(in);
        }

        public CacheExceptionWrapper[] newArray(int size) {
            return new CacheExceptionWrapper[size];
        }
    };

    public final Exception exception;
    public final String title;

    public CacheExceptionWrapper(Exception exception, String title) {
        this.exception = exception;
        this.title = title;
    }

    public CacheExceptionWrapper(Parcel in) {
        // Reading must keep this order, exception first and title second, to match writeToParcel;
        // the cast is needed because readSerializable returns a Serializable.
        this.exception = (Exception) in.readSerializable();
        this.title = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.exception);
        dest.writeString(this.title);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CacheExceptionWrapper{");
        sb.append("exception=").append(this.exception);
        sb.append(", title='").append(this.title).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
