/*
 * Carries an exception and a title across a Binder call as a Parcelable. The exception is written
 * with Java serialization and the title as a string, and the Parcel constructor reads them back in
 * that same order. The static CREATOR builds instances from a parcel and sizes arrays, logging
 * each call with its argument.
 */
package com.linecorp.linemusic.android.cache.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.linecorp.linemusic.android.util.JavaUtils;

public class CacheServiceExceptionWrapper implements Parcelable
{
    public static final Creator<CacheServiceExceptionWrapper> CREATOR;
    public final Exception exception;
    public final String title;
    
    static {
        CREATOR = new Parcelable.Creator() {
            @Override
            public Object createFromParcel(final Parcel parcel) {
                return readFromParcel(parcel);
            }
            
            @Override
            public Object[] newArray(final int i) {
                return createArray(i);
            }
            
            public CacheServiceExceptionWrapper[] createArray(final int i) {
                JavaUtils.log("Parcelable.Creator", "newArray() - com.linecorp.linemusic.android.cache.aidl.CacheServiceExceptionWrapper[], arg: {0}", i);
                return new CacheServiceExceptionWrapper[i];
            }
            
            public CacheServiceExceptionWrapper readFromParcel(final Parcel parcel) {
                JavaUtils.log("Parcelable.Creator", "createFromParcel() - com.linecorp.linemusic.android.cache.aidl.CacheServiceExceptionWrapper, arg: {0}", parcel);
                return new CacheServiceExceptionWrapper(parcel);
            }
        };
    }
    
    public CacheServiceExceptionWrapper(final Exception exception, final String s) {
        this.exception = exception;
        this.title = s;
    }
    
    public CacheServiceExceptionWrapper(final Parcel parcel) {
        // Reads must mirror writeToParcel, exception first and then title; swapping the order on
        // either side misreads the parcel.
        this.exception = (Exception)parcel.readSerializable();
        this.title = parcel.readString();
    }
    
    public int describeContents() {
        return 0;
    }
    
    public void writeToParcel(final Parcel parcel, final int n) {
        // Serialization needs the exception and everything it references, such as its cause, to be
        // serializable, or the write fails.
        parcel.writeSerializable(this.exception);
        parcel.writeString(this.title);
    }
    
    @Override
    public String toString() {
        // For example, an exception printed as java.io.IOException: disk full with title Save
        // gives CacheServiceExceptionWrapper{exception=java.io.IOException: disk full,
        // title='Save'}.
        final StringBuilder builder = new StringBuilder("CacheServiceExceptionWrapper{");
        builder.append("exception=").append(this.exception);
        builder.append(", title='").append(this.title).append('\'');
        return builder.append('}').toString();
    }
}
