package com.linecorp.linemusic.android.model;

import java.io.Serializable;

/**
 * Name and id of the list an item came from.
 */
public interface ListMetadata extends Serializable {
    String getListName();
    String getListId();
}
