/*
 * Models one friend activity entry: who acted, their profile image, the track involved and a raw
 * activity type code. getType turns that code into a Type constant on first use and caches it.
 * getParameterMap exposes the track id for AnalysisManager. Equality and hashing compare the raw
 * code, name, image and track, never the cached constant.
 */
package com.linecorp.linemusic.android.model.friend;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.track.Track;

import java.io.Serializable;
import java.util.HashMap;

public class FriendsActivity extends BaseModel implements Serializable, AnalysisManager.ParameterModel {
	private static final long serialVersionUID = -3604124432292794442L;

	@Key
	public String friendName;

	@Key
	private String friendActivityType;

	/**
	 * Cache for getType. It is transient, so after Java deserialization it is null and is
	 * recomputed on the next call.
	 */
	private transient Type mType;

	@Key
	public Image friendProfileImage;

	@Key
	public Track track;

	@NonNull
	public Type getType() {
		// Computed only once, so if friendActivityType changes after the first call, the earlier
		// constant is still returned.
		if (mType == null) {
			mType = Type.codeOf(friendActivityType);
		}
		return mType;
	}

	@Nullable
	@Override
	public HashMap<String, String> getParameterMap() {
		// With no track there is nothing to report, so null is returned instead of an empty map.
		if (track == null) {
			return null;
		}
		HashMap<String, String> map = new HashMap<>();
		map.put("trackId", track.id);
		return map;
	}

	public enum Type {
		/**
		 * None
		 */
		NA("na"),

		BG("BG"),

		RT("RT"),

		BT("BT");

		private final static SparseArray<Type> sLookup;

		static {
			// Indexes each constant by the String hash of its code, so codeOf needs only one
			// SparseArray lookup.
			sLookup = new SparseArray<Type>();
			for (Type s : Type.values()) {
				sLookup.append(s.code.hashCode(), s);
			}
		}

		public final String code;

		Type(String code) {
			this.code = code;
		}

		@NonNull
		public static Type codeOf(String code) {
			// A null or empty code gives NA. An unregistered code such as "xx" also falls back to
			// NA, while "RT" gives RT.
			if (TextUtils.isEmpty(code)) {
				return NA;
			} else {
				return sLookup.get(code.hashCode(), NA);
			}
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof FriendsActivity)) return false;

		FriendsActivity friendsActivity = (FriendsActivity) o;

		if (friendActivityType != null ? !friendActivityType.equals(friendsActivity.friendActivityType) : friendsActivity.friendActivityType != null)
			return false;
		if (friendName != null ? !friendName.equals(friendsActivity.friendName) : friendsActivity.friendName != null)
			return false;
		if (friendProfileImage != null ? !friendProfileImage.equals(friendsActivity.friendProfileImage) : friendsActivity.friendProfileImage != null)
			return false;
		return !(track != null ? !track.equals(friendsActivity.track) : friendsActivity.track != null);

	}

	@Override
	public int hashCode() {
		int result = friendActivityType != null ? friendActivityType.hashCode() : 0;
		result = 31 * result + (friendName != null ? friendName.hashCode() : 0);
		result = 31 * result + (friendProfileImage != null ? friendProfileImage.hashCode() : 0);
		result = 31 * result + (track != null ? track.hashCode() : 0);
		return result;
	}
}
