/*
 * Marker type for request parameters; listener callbacks may receive null.
 */
package com.linecorp.linemusic.android.io;

public interface DataParam {
}
