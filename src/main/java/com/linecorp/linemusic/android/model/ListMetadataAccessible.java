/*
 * Serializable contract that supplies a list's name and its ID as strings.
 */
package com.linecorp.linemusic.android.model;

import java.io.Serializable;

/**
 * Interface : ListMetadataAccessible
 */
public interface ListMetadataAccessible extends Serializable {
	public String getListName();
	public String getListId();
}
