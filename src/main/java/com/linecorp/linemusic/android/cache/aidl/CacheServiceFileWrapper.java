/*
 * Wraps a File so it can travel through a Binder call as a Parcelable; the command interfaces use
 * it to pass results and command payloads. Only the File object is serialized, which carries its
 * path but not the file's bytes, so the receiving process must be able to open that path itself.
 */
package com.linecorp.linemusic.android.cache.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class CacheServiceFileWrapper implements Parcelable
{
    public static final Creator<CacheServiceFileWrapper> CREATOR;
    public final File file;
    
    static {
        CREATOR = new Parcelable.Creator() {
            @Override
            public Object createFromParcel(final Parcel parcel) {
                return readFromParcel(parcel);
            }
            
            @Override
            public Object[] newArray(final int n) {
                return createArray(n);
            }
            
            public CacheServiceFileWrapper[] createArray(final int n) {
                return new CacheServiceFileWrapper[n];
            }
            
            public CacheServiceFileWrapper readFromParcel(final Parcel parcel) {
                return new CacheServiceFileWrapper(parcel);
            }
        };
    }
    
    public CacheServiceFileWrapper(final File file) {
        this.file = file;
    }
    
    public CacheServiceFileWrapper(final Parcel parcel) {
        // Mirrors writeToParcel, which writes nothing but the serialized File; the read yields a
        // new File with the same path.
        this.file = (File)parcel.readSerializable();
    }
    
    public int describeContents() {
        return 0;
    }
    
    public void writeToParcel(final Parcel parcel, final int n) {
        parcel.writeSerializable(this.file);
    }
    
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder("CacheServiceFileWrapper{");
        builder.append("file=").append(this.file);
        return builder.append('}').toString();
    }
}
