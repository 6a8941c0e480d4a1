/*
 * Binds the generic Response type to a MoreList of TopicEndAlbum entries, giving a concrete class
 * to parse topic album lists into.
 */
package com.linecorp.linemusic.android.model.topic;

import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class TopicAlbumResponse extends Response<MoreList<TopicEndAlbum>> implements Serializable {

    private static final long serialVersionUID = -4243120596146944364L;

}
