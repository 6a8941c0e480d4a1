/*
 * Wraps the keyed friendList field, an ArrayList of LineFriendEx entries, as one model object.
 */
package com.linecorp.linemusic.android.model.friend;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;

import java.util.ArrayList;

public class LineFriendExList extends BaseModel {
	private static final long serialVersionUID = 2285374703920865124L;

	@Key
	public ArrayList<LineFriendEx> friendList;
}
