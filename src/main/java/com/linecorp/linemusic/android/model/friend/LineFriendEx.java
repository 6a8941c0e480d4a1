/*
 * Adds selection state and a search key to a LINE friend; both live only in memory.
 */
package com.linecorp.linemusic.android.model.friend;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.SearchableItem;
import com.linecorp.linemusic.android.model.SelectableItem;
import com.linecorp.linemusic.android.util.MessageUtils;

/**
 * A LINE friend with the app's user id and a normalized name for searching; selectable in the
 * friend pickers.
 */
public class LineFriendEx extends LineFriend implements SelectableItem, SearchableItem {

	private static final long serialVersionUID = -1739206312861302537L;

	@Key
	public String id;

	@Key
	public String normalizeName;

	/**
	 * Transient, so after deserialization the friend is unselected.
	 */
	private transient boolean mSelect;

	/**
	 * Null until generateNormalizedStr runs, and transient, so it must be generated again after
	 * deserialization before getNormalizedStr is used.
	 */
	private transient String mNormalizedStr;

	@Override
	public boolean isSelected() {
		return mSelect;
	}

	@Override
	public void setSelect(boolean select) {
		mSelect = select;
	}

	@Override
	public void setSelect(boolean select, int effectiveIndex) {
		// The index is ignored; this item keeps no position, and getEffectiveIndex always answers
		// -1.
		mSelect = select;
	}

	@Override
	public int getEffectiveIndex() {
		return -1;
	}

	@Override
	public void generateNormalizedStr() {
		// Built from the name inherited from LineFriend, so it goes stale if that name changes.
		mNormalizedStr = MessageUtils.normalizeJp(name, true, true);
	}

	@Override
	public String getNormalizedStr() {
		return mNormalizedStr;
	}
}
