/*
 * Wraps a single search string in a serializable model; the field has no @Key, so it is set only
 * through the constructor or by direct assignment.
 */
package com.linecorp.linemusic.android.model.search;

import com.linecorp.linemusic.android.model.BaseModel;

import java.io.Serializable;

public class Search extends BaseModel implements Serializable {

	private static final long serialVersionUID = -2428845066662448118L;

	public String searchStr;

	public Search(String searchStr) {
		this.searchStr = searchStr;
	}

}
