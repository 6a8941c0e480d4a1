/*
 * Maps short codes to time-of-day values through a SparseArray keyed by each code string's
 * hashCode, built once when the enum class loads.
 */
package com.linecorp.linemusic.android.model.recommend;

import android.util.SparseArray;

public enum TimelyType {
	MORNING		("m"),
	BEFORENOON	("b"),
	AFTERNOON	("a"),
	EVENING		("e"),
	NIGHT		("n"),
	DAWN		("d");

	public final String code;

	private static final SparseArray<TimelyType> sLookup = new SparseArray<TimelyType>();
	static {
		for (TimelyType type : TimelyType.values()) {
			sLookup.append(type.code.hashCode(), type);
		}
	}

	private TimelyType(String code) {
        this.code = code;
    }

	public static TimelyType typeOf(String code) {
		// A null code falls back to AFTERNOON, while an unmatched code gets null from
		// SparseArray.get.
		if (code == null) {
			return AFTERNOON;
		}
		return sLookup.get(code.hashCode());
	}
}
