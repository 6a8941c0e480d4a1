/*
 * Maps two-letter entity codes to EntityType constants through a SparseArray keyed by each code's
 * hashCode.
 */
package com.linecorp.linemusic.android.model;

import android.util.SparseArray;

/**
 * Entity types
 */
public enum EntityType {
    /**music track**/
    TRACK("mt"),
    /**User playlist**/
    PLAYLIST("up"),
    /**Music album**/
    ALBUM("mb"),
    /**Community topic**/
    TOPIC("ct"),
    /**Music artist**/
    ARTIST("mi"),
    /**cm event **/
    EVENT("cm");

    /**
     * For two letters the key is 31 times the first character plus the second. "mt" gives
     * 109*31+116 = 3495, the slot for TRACK.
     */
    private static final SparseArray<EntityType> sLookup = new SparseArray<EntityType>();

    static {
        EntityType[] types = values();
        for (EntityType type : types) {
            sLookup.append(type.type.hashCode(), type);
        }
    }


    public String type;

    EntityType(String type) {
        this.type = type;
    }

    /**
     * Null or unmatched codes return null, so callers must check the result.
     */
    public static EntityType typeOf(String type) {
        if (type == null) {
            return null;
        }

        final EntityType entityType = sLookup.get(type.hashCode());
        return entityType;
    }
}
