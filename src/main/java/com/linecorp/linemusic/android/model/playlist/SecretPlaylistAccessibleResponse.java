/*
 * Response envelope typed to SecretPlaylistAccessible; it adds only the type parameter and a
 * serialization identifier.
 */
package com.linecorp.linemusic.android.model.playlist;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class SecretPlaylistAccessibleResponse extends Response<SecretPlaylistAccessible> implements Serializable {
	private static final long serialVersionUID = 2898780471578512235L;
}
