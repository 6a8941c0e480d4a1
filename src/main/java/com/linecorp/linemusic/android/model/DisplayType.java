/*
 * Maps one-letter display codes to DisplayType constants through a SparseArray keyed by each
 * code's hashCode.
 */
package com.linecorp.linemusic.android.model;

import android.support.annotation.Nullable;
import android.util.SparseArray;

public enum DisplayType {
    /** none **/
    NONE("n"),
    /** streaming only **/
    STREAMING_ONLY("s"),
    /** download only **/
    DOWNLOAD_ONLY("d"),
    /** both streaming and download **/
    BOTH_ST_DL("b"),
    /** unknown type **/
    UNKNOWN("u");

    private static final SparseArray<DisplayType> sLookup = new SparseArray<DisplayType>();

    static {
        DisplayType[] types = values();
        for (DisplayType type : types) {
            sLookup.append(type.type.hashCode(), type);
        }
    }

    public String type;

    DisplayType(String type) {
        this.type = type;
    }

    /**
     * Returns null for a null or unmatched code, so UNKNOWN is returned only for "u". Example: "b"
     * hashes to 98 and yields BOTH_ST_DL.
     */
    @Nullable
    public static DisplayType typeOf(String type) {
        if (type == null) {
            return null;
        }
        final DisplayType displayType = sLookup.get(type.hashCode());
        return displayType;
    }
}
