/*
 * Maps the short owner codes stored on a playlist to enum values. A static table keyed by each
 * code's hashCode is built once at class load, and typeOf looks incoming codes up by the same
 * hash.
 */
package com.linecorp.linemusic.android.model.playlist;

import android.support.annotation.NonNull;
import android.util.SparseArray;

public enum OwnerType {
	NONE(""),
    MINE("m"),
    OTHER("t"),
	OFFICIAL("o"),
	ARTIST("a");

    private static final SparseArray<OwnerType> sLookup = new SparseArray<>();
    static {
        OwnerType[] vals = OwnerType.values();
        for(OwnerType val : vals) {
            sLookup.append(val.code.hashCode(), val);
        }
    }

    @NonNull
    public static OwnerType typeOf(String code) {
        // A null code gives NONE. An unknown code also gives NONE.
        return code == null ? NONE : sLookup.get(code.hashCode(), NONE);
    }

    public final String code;

    OwnerType(String code) {
        this.code = code;
    }
}
