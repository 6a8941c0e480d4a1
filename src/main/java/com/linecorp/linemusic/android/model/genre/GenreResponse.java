/*
 * Response type carrying a MoreList of Genre entries, declared Serializable; it adds no other
 * members.
 */
package com.linecorp.linemusic.android.model.genre;

import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class GenreResponse extends Response<MoreList<Genre>> implements Serializable {
	private static final long serialVersionUID = -4393054522124938922L;
}
