/*
 * Concrete ITrack whose id, title and uri are @Key-mapped fields, while uid, action and the
 * one-shot flag are plain fields set through the setters.
 */
package com.linecorp.uniplayer.core;

import com.google.api.client.util.Key;

public class Track implements ITrack {
	/**
	 * Caps how much of the uri toString prints.
	 */
	public static final int MAX_URI_LEN		= 30;
	
	@Key
	public String id;

	@Key
	public String title;
	
	@Key
	public String uri;

	private long uid;
	private String action;

	private boolean oneshot = false;

	@Override
	public String toString() {
		String shortUri = "";
		if (uri != null) {
			// Example: a 45-character uri prints its first 30 characters; a 10-character uri
			// prints whole.
			int endIndex = uri.length() <= MAX_URI_LEN? uri.length() : MAX_URI_LEN;
			shortUri = uri.substring(0, endIndex);
		}

	    // action and oneshot are left out of the text.
	    return "Track{id='" + id + "', title='" + title + "', uri='" + shortUri + "', uid=" + uid + "}";
	}

	@Override
	public String getId() {
		return this.id;
	}

	@Override
    public String getTitle() {
	    return this.title;
    }

	@Override
	public String getUri() {
		return this.uri;
	}

    @Override
    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
	public long getUid() {return this.uid;}

	@Override
	public void setUid(long uid) {this.uid = uid;}
	
	@Override
	public String getAction() {return this.action;}

	@Override
	public void setAction(String action) {this.action = action;	}
	public boolean isOneshot() {return oneshot;}

	public void setOneshot(boolean mIsOneshot) {this.oneshot = mIsOneshot;}
}
