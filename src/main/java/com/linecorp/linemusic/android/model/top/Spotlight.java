/*
 * Holds one spotlight entry in @Key-mapped fields and decodes its two raw code strings, entityType
 * and type, into enums. Each enum keeps a SparseArray keyed by the code's hashCode. The getters
 * resolve the code once and keep the result in a field. Equality and hashCode use only id and
 * entityId, so two entries with the same pair compare equal whatever their other fields hold.
 */
package com.linecorp.linemusic.android.model.top;

import android.text.TextUtils;
import android.util.SparseArray;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.track.Track;

import java.io.Serializable;
import java.util.ArrayList;

public class Spotlight extends BaseModel implements Serializable {

	private static final long serialVersionUID = -640246205115500325L;

	@Key
	public String id;
	@Key
	public String title;
	@Key
	public String description;
	@Key
	public Image image;
	@Key
	public String entityId;
	@Key
	private String entityType;
	@Key
	public long created;
	@Key
	private String type;
	@Key
	public String url;
	@Key
	public ArrayList<Track> trackList;
	@Key
	public int representativeTrackIndex;

	public enum EntityType {
		NONE("na"),
		ALBUM("mb"),
		ARTIST("mi"),
		PLAYLIST("up"),
		CUSTOM_SONG("cv"),
		EXTERNAL_URL("eu");

		private static final SparseArray<EntityType> sLookup;

		static {
			sLookup = new SparseArray<>();

			for (EntityType type: EntityType.values()) {
				sLookup.append(type.code.hashCode(), type);
			}
		}

		public final String code;

		EntityType(String code) {
			this.code = code;
		}

		public static EntityType codeOf(String code) {
			if (TextUtils.isEmpty(code)) {
				return NONE;
			}
			// An empty or unmatched code falls back to NONE. For example, "mb" resolves to ALBUM.
			return sLookup.get(code.hashCode(), NONE);
		}
	}

	public enum Type {
		REPRESENTATIVE_TRACK("rt"),
		IMAGE_ONLY("io");

		private static final SparseArray<Type> sLookup;

		static {
			sLookup = new SparseArray<>();

			for (Type type : Type.values()) {
				sLookup.append(type.code.hashCode(), type);
			}
		}

		public final String code;

		Type(String code) {
			this.code = code;
		}

		public static Type codeOf(String code) {
			if (TextUtils.isEmpty(code)) {
				// Empty or unmatched codes fall back to IMAGE_ONLY, because this enum has no NONE
				// constant.
				return IMAGE_ONLY;
			}
			return sLookup.get(code.hashCode(), IMAGE_ONLY);
		}
	}

	/**
	 * Resolved once from entityType, so later changes to the raw string are not picked up. It is
	 * not transient, so it is serialized with the object.
	 */
	private EntityType mEntityType;

	public EntityType getEntityType() {
		if (mEntityType == null) {
			mEntityType = EntityType.codeOf(entityType);
		}
		return mEntityType;
	}

	private Type mType;

	public Type getType() {
		if (mType == null) {
			mType = Type.codeOf(type);
		}
		return mType;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Spotlight)) return false;

		final Spotlight spotlight = (Spotlight) o;

		if (entityId != null ? !entityId.equals(spotlight.entityId) : spotlight.entityId != null) return false;
		return id != null ? id.equals(spotlight.id) : spotlight.id == null;
	}

	@Override
	public int hashCode() {
		int result = entityId != null ? entityId.hashCode() : 0;
		result = 31 * result + (id != null ? id.hashCode() : 0);
		return result;
	}
}
