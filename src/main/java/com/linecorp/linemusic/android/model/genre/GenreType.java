/*
 * Maps the genre type codes "a" and "e" to NORMAL and THEME through a SparseArray keyed by the
 * hash of each code.
 */
package com.linecorp.linemusic.android.model.genre;

import android.util.SparseArray;

public enum GenreType {
	NORMAL("a"),
	THEME("e");

	private final static SparseArray<GenreType> sLookup;
	static {
		sLookup = new SparseArray<GenreType>();
		for (GenreType genreUiModel : GenreType.values()) {
			sLookup.append(genreUiModel.code.hashCode(), genreUiModel);
		}
	}

	public final String code;

	GenreType(String code) {
		this.code = code;
	}

	public static GenreType typeOf(String code) {
		// A null code defaults to NORMAL. A non-null code matching neither constant returns null
		// rather than a default.
		return code ==  null ? NORMAL : sLookup.get(code.hashCode());
	}
}
