/*
 * Common accessor for the request time kept by play-info models.
 */
package com.linecorp.linemusic.android.model.playinfo;

public interface ReceivedTime {
    long getReceivedTime();
}
