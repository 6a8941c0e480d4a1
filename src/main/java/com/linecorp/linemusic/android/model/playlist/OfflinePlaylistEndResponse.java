/*
 * Response envelope whose payload type is OfflinePlaylistEnd; it adds nothing beyond fixing that
 * type parameter.
 */
package com.linecorp.linemusic.android.model.playlist;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class OfflinePlaylistEndResponse extends Response<OfflinePlaylistEnd> implements Serializable {
	private static final long serialVersionUID = 3279878657294702125L;
}
