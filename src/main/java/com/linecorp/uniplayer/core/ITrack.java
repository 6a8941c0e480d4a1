/*
 * Describes a playable item: a read-only id and title plus mutable uri, uid, action and one-shot
 * flag; it extends Serializable, so implementations must keep their fields serialisable.
 */
package com.linecorp.uniplayer.core;

import java.io.Serializable;

public interface ITrack extends Serializable {
    String getId();
    String getTitle();

    String getUri();
    void setUri(String uri);

    long getUid();
    void setUid(long uid);

    String getAction();
    void setAction(String action);

    boolean isOneshot();
    void setOneshot(boolean mIsOneshot);
}
