/*
 * Maps a consumption code string to one of two enum values, and falls back to TIMED when the code
 * is null, empty or unknown.
 */
package com.linecorp.linemusic.android.model.ticket;

import android.text.TextUtils;
import android.util.SparseArray;

import javax.annotation.Nullable;

public enum ConsumptionType {
    TIMED("t"),
    UNLIMITED("u");

    private static final SparseArray<ConsumptionType> sLookup = new SparseArray<>();

    static {
        for (ConsumptionType type : ConsumptionType.values()) {
            // Each key is the code's String hashCode, so a lookup compares hashes rather than the
            // strings themselves.
            sLookup.append(type.code.hashCode(), type);
        }
    }

    public final String code;

    ConsumptionType(String code) {
        this.code = code;
    }

    public static ConsumptionType typeOf(@Nullable String consumptionCode) {
        if (TextUtils.isEmpty(consumptionCode)) {
            return ConsumptionType.TIMED;
        }

        // Example: "u" finds the UNLIMITED entry and returns it, while "x" finds nothing and falls
        // back to TIMED.
        ConsumptionType type = sLookup.get(consumptionCode.hashCode());
        return null != type ? type : ConsumptionType.TIMED;
    }
}
