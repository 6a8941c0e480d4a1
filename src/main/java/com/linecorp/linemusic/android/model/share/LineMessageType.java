/*
 * Enumerates two LINE message kinds, each paired with a fixed integer request code, 8007 or 8010.
 */
package com.linecorp.linemusic.android.model.share;

public enum LineMessageType {
    TIME_LINE(8007),
    FAMILY_PLAN(8010);

    public final int requestCode;

    LineMessageType(final int requestCode) {
        this.requestCode = requestCode;
    }
}
