/*
 * Maps the one-letter download codes "O" and "P" to DownloadType through a table keyed by each
 * code's hashCode.
 */
package com.linecorp.linemusic.android.model;

import android.support.annotation.Nullable;
import android.util.SparseArray;

public enum DownloadType {
    /** offline **/
    OFFLINE("O"),
    /** purchase **/
    PURCHASE("P");

    private static final SparseArray<DownloadType> sLookup = new SparseArray<DownloadType>();

    static {
        DownloadType[] types = values();
        for (DownloadType type : types) {
            sLookup.append(type.type.hashCode(), type);
        }
    }

    public String type;

    DownloadType(String type) {
        this.type = type;
    }

    /**
     * A null or any other code returns null. "O".hashCode() is 79, so typeOf("O") finds OFFLINE.
     */
    @Nullable
    public static DownloadType typeOf(String type) {
        if (type == null) return null;
        final DownloadType displayType = sLookup.get(type.hashCode());
        return displayType;
    }
}
