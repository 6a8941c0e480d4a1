/*
 * Flat model of three JSON-mapped fields, a string id, a ShareUnit for the friend and a ShareLog,
 * holding no logic.
 */
package com.linecorp.linemusic.android.model.share;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;

import java.io.Serializable;

public class ShareTopFriend extends BaseModel implements Serializable {
	private static final long serialVersionUID = 7507939425776344831L;

	@Key
	public String id;
	
	@Key
	public ShareUnit myFriend;

	@Key
	public ShareLog shareLog;
}
