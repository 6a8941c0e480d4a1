/*
 * Maps two-letter search item codes to enum values through a SparseArray keyed by each code's
 * hashCode, filled once at class load.
 */
package com.linecorp.linemusic.android.model.search;

import android.util.SparseArray;

public enum SearchItemType {
	NONE		(""),
	TRACK		("mt"),
	PLAYLIST	("up"),
	ALBUM		("mb"),
	ARTIST		("mi");
	
	public final String code;

	private static final SparseArray<SearchItemType> sLookup = new SparseArray<SearchItemType>();
	static {
		for (SearchItemType type : SearchItemType.values()) {
			sLookup.append(type.code.hashCode(), type);
		}
	}

	private SearchItemType(String code) {
        this.code = code;
    }

	public static SearchItemType typeOf(String code) {
		// Null or empty input returns NONE before any lookup, while an unknown code gets null from
		// SparseArray.get.
		if (code == null || code.length() == 0) {
			return NONE;
		}
		return sLookup.get(code.hashCode());
	}
}
