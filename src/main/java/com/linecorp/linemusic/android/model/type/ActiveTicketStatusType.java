/*
 * Maps integer status codes for the active ticket onto enum constants through a SparseArray index
 * built once when the enum is loaded.
 */
package com.linecorp.linemusic.android.model.type;

import android.util.SparseArray;

public enum ActiveTicketStatusType {
    UNKNOWN(-1),
    NONE(0),
    PAID(1),
    EXPIRED(2),
    CLEAR_CACHE(3)
    // END OF ENUM
    ;

    /**
     * Declared before the static block that fills it, because static initializers run in source
     * order.
     */
    private static final SparseArray<ActiveTicketStatusType> sLookup = new SparseArray<ActiveTicketStatusType>();

    public final int typeCode;

    static {
        for (ActiveTicketStatusType type : ActiveTicketStatusType.values()) {
            sLookup.append(type.typeCode, type);
        }
    }

    ActiveTicketStatusType(int typeCode) {
        this.typeCode = typeCode;
    }

    /**
     * Overloads the built-in valueOf(String) with an integer lookup. Any code without a constant
     * maps to UNKNOWN: valueOf(2) gives EXPIRED, while valueOf(9) gives UNKNOWN.
     */
    public static ActiveTicketStatusType valueOf(int typeCode) {
        ActiveTicketStatusType type = sLookup.get(typeCode);
        return type == null ? UNKNOWN : type;
    }
}
