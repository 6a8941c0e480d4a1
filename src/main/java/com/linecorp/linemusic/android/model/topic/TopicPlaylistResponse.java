/*
 * Binds the generic Response type to a MoreList of TopicEndPlaylist entries, giving a concrete
 * class to parse topic playlist lists into.
 */
package com.linecorp.linemusic.android.model.topic;

import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class TopicPlaylistResponse extends Response<MoreList<TopicEndPlaylist>> implements Serializable {

    private static final long serialVersionUID = 4626640087873951040L;

}
