/*
 * Carries one memory request, made of a key, a mode and an optional value; MemoryAccess chooses
 * its action by the mode. It can be flattened to a Parcel or through Java serialization, and
 * Builder is the public way to create one, checking the key before construction.
 */
package com.linecorp.linemusic.android.io.memory;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.linecorp.linemusic.android.io.DataParam;

import java.io.Serializable;

public class MemoryParam<T extends Serializable> implements Parcelable, DataParam, Serializable {

    private static final long serialVersionUID = -7704376696687509087L;

    //
    // public static
    //

    public static final int MODE_READ = 0;
    /**
     * These values are the cases MemoryAccess switches on; nothing here checks that a given mode
     * is one of them.
     */
    public static final int MODE_WRITE = 1;
    public static final int MODE_DELETE = 2;

    //
    // public member fields
    //

    public final String key;
    public final int mode;
    /**
     * Null unless Builder.setObject was called; for a write it is the value that is stored and
     * also handed back as the result.
     */
    public final T object;

    //
    // private (constructor)
    //

    private MemoryParam(final String key,
                        final int mode,
                        final T object) {

        this.key = key;
        this.mode = mode;
        this.object = object;
    }

    public MemoryParam(Parcel parcel) {

        // Reads fields in the exact order writeToParcel writes them: key, mode, then object;
        // changing one side without the other would misread the parcel.
        this.key = parcel.readString();
        this.mode = parcel.readInt();
        //noinspection unchecked
        this.object = (T) parcel.readSerializable();
    }

    //
    // Override methods (Object)
    //

    @Override
    public String toString() {

        StringBuffer b = new StringBuffer("MemoryParam{");

        b.append("key='").append(key).append('\'');
        b.append(", mode=").append(mode);
        b.append(", object=").append(object);
        b.append('}');

        return b.toString();
    }

    //
    // Override methods (Parcelable)
    //

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(key);
        dest.writeInt(mode);
        dest.writeSerializable(object);
    }

    /**
     * createFromParcel and newArray just forward to createParam and createParamArray.
     */
    public static final Creator<MemoryParam> CREATOR = new Creator<MemoryParam>() {

        public MemoryParam createParam(Parcel parcel) {

            return new MemoryParam(parcel);
        }

        public MemoryParam[] createParamArray(int size) {

            return new MemoryParam[size];
        }

        @Override
        public MemoryParam createFromParcel(Parcel parcel) {

            return createParam(parcel);
        }

        @Override
        public MemoryParam[] newArray(int size) {

            return createParamArray(size);
        }
    };

    //
    // public static (inner classes)
    //

    // Builder
    public static class Builder {

        private final String key;
        private final int mode;
        private Serializable object;

        public Builder(String key,
                       int mode) {

            this.key = key;
            this.mode = mode;
        }

        public Builder setObject(Serializable object) {

            this.object = object;

            return this;
        }

        public MemoryParam build() {

            // TextUtils.isEmpty is true for both null and an empty string, so either key fails
            // here; mode is passed through without any check.
            if (TextUtils.isEmpty(key)) {

                throw new IllegalArgumentException("key is empty");
            }

            return new MemoryParam<>(key, mode, object);
        }

    }
}
