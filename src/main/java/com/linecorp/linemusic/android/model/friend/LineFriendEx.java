package com.linecorp.linemusic.android.model.friend;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.SelectableItem;

/**
 * A LINE friend with the app's user id and a normalized name for searching; selectable in the
 * friend pickers.
 */
public class LineFriendEx extends LineFriend implements SelectableItem {

	private static final long serialVersionUID = -1739206312861302537L;

	@Key
	public String id;

	@Key
	public String normalizeName;

	private transient boolean mSelect;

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
		mSelect = select;
	}

	@Override
	public int getEffectiveIndex() {
		return -1;
	}
}
