/*
 * Marker for list metadata that adds no members of its own to ListMetadataAccessible.
 */
package com.linecorp.linemusic.android.model;


public interface ListMetadata extends ListMetadataAccessible {
}
