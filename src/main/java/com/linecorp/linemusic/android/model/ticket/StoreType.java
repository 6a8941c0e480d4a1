/*
 * Maps the one-letter store type codes and the store name codes to enum constants, using two
 * tables filled once in the static block. typeOf looks up by letter and typeFromStoreCode by name,
 * and each returns NONE for null or empty input.
 */
package com.linecorp.linemusic.android.model.ticket;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public enum StoreType {
	/**
	 * Purchase from Google Play Store
	 */
	GOOGLE('a', "GOOGLE"),

	/**
	 * Purchase from Apple App Store
	 */
	APPLE('i', "APPLE"),

	/**
	 * Purchase from LINE Store web-site
	 */
	WEB_STORE('w', "WEB_STORE"),

	/**
	 * Purchase from web-site without LINE Store
	 */
	SBPS('p', "SBPS"),

	/**
	 * CMS for medium
	 */
	CMS('c', "CMS"),

	EVENT('e', "EVENT"),

	SPONSOR('s', "SPONSOR"),
	
	/**
	 * LINE mobile ticket
	 */
	LINEMOBILE('l', "LINEMOBILE"),

	NONE('n', "NONE");

	private static final SparseArray<StoreType> sLookup;
	private static final Map<String, StoreType> sLookupStoreCode;

	static {
		sLookup = new SparseArray<>();
		sLookupStoreCode = new HashMap<>();

		for (StoreType type: StoreType.values()) {
			// A one-character string hashes to its char value, so this key is the char code. For
			// example, WEB_STORE is stored under 119, the value of 'w'.
			sLookup.append(type.type.hashCode(), type);

			sLookupStoreCode.put(type.appStoreCode, type);
		}
	}

  public final String type;
	public final String appStoreCode;

	StoreType(char type, String appStoreCode) {
		// Kept as a String so that typeOf can hash the incoming code the same way.
		this.type = String.valueOf(type);
		this.appStoreCode = appStoreCode;
	}

	@NonNull
	public static StoreType typeOf(String type) {
		if (TextUtils.isEmpty(type)) {
			return NONE;
		}
		return sLookup.get(type.hashCode());
	}

	public static StoreType typeFromStoreCode(String appStoreCode) {
		if (TextUtils.isEmpty(appStoreCode)) {
			return NONE;
		}

		return sLookupStoreCode.get(appStoreCode);

	}

	@Override
	public String toString() {
		return "StoreType{" +
				"type='" + type + '\'' +
				", appStoreCode='" + appStoreCode + '\'' +
				'}';
	}
}
