/*
 * Keyed model of a single friend, made of mid and name strings plus an Image, filled through @Key
 * field mapping.
 */
package com.linecorp.linemusic.android.model.friend;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Image;

import java.io.Serializable;

public class LineFriend extends BaseModel implements Serializable {
	private static final long serialVersionUID = 4696314455803679806L;

	@Key
	public String mid;

	@Key
	public String name;

	@Key
	public Image image;
}
