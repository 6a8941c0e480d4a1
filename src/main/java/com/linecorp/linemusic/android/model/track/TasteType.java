/*
 * Enum of taste codes with a reverse lookup from a code string back to its constant.
 */
package com.linecorp.linemusic.android.model.track;

import android.util.SparseArray;

public enum TasteType {

    NONE("N"),
    @Deprecated
    LIKE("L"),
    DISLIKE("D");

    private final static SparseArray<TasteType> sLookup = new SparseArray<>();

    static {
        for (TasteType type : values()) {
            sLookup.append(type.code.hashCode(), type);
        }
    }

    public final String code;

    TasteType(String code) {
        this.code = code;
    }

    public static TasteType typeOf(String code) {
        // Null maps to NONE, while a code with no entry gets null back from the lookup.
        if (code == null) {
            return NONE;
        }
        return sLookup.get(code.hashCode());
    }

}
