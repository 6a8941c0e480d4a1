/*
 * Binds the generic Response type to a MoreList of Track objects, giving a concrete class for
 * parsing favorite track lists.
 */
package com.linecorp.linemusic.android.model.track;

import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class FavoriteTracksResponse extends Response<MoreList<Track>> implements Serializable {

    private static final long serialVersionUID = 768065273169347396L;

}
