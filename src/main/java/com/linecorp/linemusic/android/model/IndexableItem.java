/*
 * Contract for items that produce an index string by a chosen IndexType.
 */
package com.linecorp.linemusic.android.model;

public interface IndexableItem {
    enum IndexType {NONE, TITLE, ARTIST_NAME}

    void setIndexType(IndexType type);
    String extractIndex();
}
