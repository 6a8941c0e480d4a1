/*
 * Enum of place types, each with a one-letter code; typeOf finds a type through a SparseArray
 * keyed by the String hashCode of each code, and returns Unknown for null, empty or unmatched
 * codes.
 */
package com.linecorp.linemusic.android.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;

public enum PlaceType {
    Unknown(""),
    LineMusic("A"),
    LineChatRoom("C"),
    LineChatRoomBGM("B"),
    LineTimeline("T"),
    LineProfile("P"),
    LineTimelineHome("H"),
    ClovaSDK("O");

    private static final SparseArray<PlaceType> sLookup = new SparseArray<>();

    static {
        for (PlaceType placeType : values()) {
            sLookup.append(placeType.code.hashCode(), placeType);
        }
    }

    public final String code;

    PlaceType(String code) {
        this.code = code;
    }

    @NonNull
    public static PlaceType typeOf(String code) {
        // Empty codes skip the lookup, so Unknown, whose code is "", is only ever returned as the
        // fallback.
        PlaceType type = TextUtils.isEmpty(code) ? null : sLookup.get(code.hashCode());
        return (type == null) ? PlaceType.Unknown : type;
    }
}
