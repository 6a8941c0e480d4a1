/*
 * Response envelope typed to SecretPlaylistInfo, adding no fields or behaviour of its own.
 */
package com.linecorp.linemusic.android.model.playlist;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class SecretPlaylistInfoResponse extends Response<SecretPlaylistInfo> implements Serializable {
	private static final long serialVersionUID = -6091966643214563209L;
}
